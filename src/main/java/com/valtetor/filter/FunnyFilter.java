/*
 * Groups the fun effects under one class: each factory method returns a FunnyFilter built from a
 * display name and one shader id from GLSLRender. Every instance shares the same ApplyFilter, so
 * the effects differ only in the shader chosen by the factory.
 */
package com.valtetor.filter;

/**
 * Fun distortions and false colours. Each one is its own shader, with no texture or uniforms;
 * the CPU path passes frames through.
 */
public class FunnyFilter extends BaseFilterTool {
	public FunnyFilter(String name, int shaderId) {
		super(name);
		// One entry only: the shader id the factory passed in.
		glsl_programID = new int[]{shaderId};
	}

	@Override
	public void ApplyFilter(QImage src_image, QImage dst_image) {
		// nativeLENS first reallocates dst_image when its size differs from src_image, then copies
		// every pixel.
		FilterAlgorithm.nativeLENS(src_image, dst_image);
	}

	public static BaseFilterTool createFisheyeFilter() {
		return new FunnyFilter("Fisheye", GLSLRender.FILTER_FISHEYE);
	}

	public static BaseFilterTool createMirroVFilter() {
		return new FunnyFilter("MirroV", GLSLRender.FILTER_MIRROR_V);
	}

	public static BaseFilterTool createMirroHFilter() {
		return new FunnyFilter("MirroH", GLSLRender.FILTER_MIRROR_H);
	}

	public static BaseFilterTool createFlexFilter() {
		return new FunnyFilter("Flex", GLSLRender.FILTER_FLEX);
	}

	public static BaseFilterTool createTwirlFilter() {
		return new FunnyFilter("Twirl", GLSLRender.FILTER_TWIRL);
	}

	public static BaseFilterTool createKaleidoscopeFilter() {
		return new FunnyFilter("Kaleidoscope", GLSLRender.FILTER_KALEIDOSCOPE);
	}

	public static BaseFilterTool createTimechannelFilter() {
		return new FunnyFilter("Timechannel", GLSLRender.FILTER_TIMECHANNEL);
	}

	public static BaseFilterTool createXrayFilter() {
		return new FunnyFilter("Xray", GLSLRender.FILTER_XRAY);
	}

	public static BaseFilterTool createThermalimageFilter() {
		return new FunnyFilter("Thermalimage", GLSLRender.FILTER_THERMAL);
	}
}
