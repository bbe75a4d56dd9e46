// Stand-in for the image library's controller builder: here the controller is the requested URI,
// which SimpleDraweeView shows.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

public final class PipelineDraweeControllerBuilder {
	/** A setting that the callers turn off; this stand-in has no behaviour behind it. */
	public boolean d_3;
	private Uri request;

	public PipelineDraweeControllerBuilder setImageRequest(Uri request) {
		this.request = request;
		return this;
	}

	public PipelineDraweeControllerBuilder setOldController(Uri oldController) {
		// The old controller is ignored here, while Fresco reuses it when it can.
		return this;
	}

	public Uri build() {
		return request;
	}
}
