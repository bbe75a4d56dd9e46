// Stand-in for the image library's Fresco entry point.
package com.facebook.drawee.backends.pipeline;

public final class Fresco {
	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		// No Fresco.initialize() call is needed first here, unlike Fresco, where asking for a
		// builder before initializing fails.
		return new PipelineDraweeControllerBuilder();
	}
}
