package com.valtetor.filter;

/**
 * Paints the picture in flat strokes: smoothed, then fewer colour levels. The shader does the
 * work, with no texture or uniforms; the CPU path passes frames through.
 */
public class PaintFilter extends BaseFilterTool {
	public PaintFilter() {
		super("PaintFilter");
		glsl_programID = new int[]{GLSLRender.FILTER_PAINT};
	}

	@Override
	public void ApplyFilter(QImage src_image, QImage dst_image) {
		FilterAlgorithm.nativeLENS(src_image, dst_image);
	}
}
