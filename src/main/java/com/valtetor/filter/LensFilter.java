package com.valtetor.filter;

/**
 * The plain lens, no filter: the shader and the CPU path both pass the picture unchanged.
 */
public class LensFilter extends BaseFilterTool {
	public LensFilter() {
		super("LensFilter");
		glsl_programID = new int[]{GLSLRender.FILTER_NONE};
	}

	@Override
	public void ApplyFilter(QImage src_image, QImage dst_image) {
		FilterAlgorithm.nativeLENS(src_image, dst_image);
	}
}
