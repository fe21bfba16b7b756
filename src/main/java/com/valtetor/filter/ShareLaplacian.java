package com.valtetor.filter;

/**
 * Old photographic plate: grey, with edges sharpened by a Laplacian. The shader does the work,
 * with no texture or uniforms; the CPU path passes frames through.
 */
public class ShareLaplacian extends BaseFilterTool {
	public ShareLaplacian() {
		super("ShareLaplacian");
		glsl_programID = new int[]{GLSLRender.FILTER_LAPLACIAN};
	}

	@Override
	public void ApplyFilter(QImage src_image, QImage dst_image) {
		FilterAlgorithm.nativeLENS(src_image, dst_image);
	}
}
