// Stand-in for the image library's ImageRequestBuilder: here a request is its source URI.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
	private final Uri source;

	private ImageRequestBuilder(Uri source) {
		this.source = source;
	}

	public static ImageRequestBuilder newBuilderWithSource(Uri source) {
		return new ImageRequestBuilder(source);
	}

	public Uri build() {
		return source;
	}
}
