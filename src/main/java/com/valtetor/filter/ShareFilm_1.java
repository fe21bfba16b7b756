package com.valtetor.filter;

/**
 * Old film: sepia tones, grain and dark corners. The shader does the work, with no texture or
 * uniforms; the CPU path passes frames through.
 */
public class ShareFilm_1 extends BaseFilterTool {
	public ShareFilm_1() {
		super("ShareFilm_1");
		glsl_programID = new int[]{GLSLRender.FILTER_FILM};
	}

	@Override
	public void ApplyFilter(QImage src_image, QImage dst_image) {
		FilterAlgorithm.nativeLENS(src_image, dst_image);
	}
}
