package com.valtetor.filter;

/**
 * Softens and whitens the picture. The shader does the work, with no texture or uniforms;
 * the CPU path passes frames through.
 */
public class FreshWhiteningFilter extends BaseFilterTool {
	public FreshWhiteningFilter() {
		super("FreshWhiteningFilter");
		glsl_programID = new int[]{GLSLRender.FILTER_FRESH_WHITENING};
	}

	@Override
	public void ApplyFilter(QImage src_image, QImage dst_image) {
		FilterAlgorithm.nativeLENS(src_image, dst_image);
	}
}
