/*
 * Adds named dark-corner looks that reuse the curve setup and differ only in shader.
 */
package com.valtetor.filter;

/**
 * Tone curves as in Curve2DFilter, with the corners darkened by the shader.
 */
public class DarkCornerCurveFilter extends Curve2DFilter {
	/**
	 * Only the shader id differs; the points are packed and uploaded as in Curve2DFilter.
	 */
	protected DarkCornerCurveFilter(String name, int... points) {
		super(name, GLSLRender.FILTER_DARK_CORNER_CURVE, points);
	}

	public static BaseFilterTool CreateAnselFilter() {
		return new DarkCornerCurveFilter("Ansel", 30, 140, 240, 25, 128, 230, 15, 110, 205);
	}

	public static BaseFilterTool CreateCountryFilter() {
		return new DarkCornerCurveFilter("Country", 35, 145, 245, 30, 135, 230, 20, 110, 200);
	}

	public static BaseFilterTool CreateDianaFilter() {
		return new DarkCornerCurveFilter("Diana", 20, 135, 245, 20, 130, 245, 35, 130, 240);
	}

	public static BaseFilterTool CreateInstantFilter() {
		return new DarkCornerCurveFilter("Instant", 30, 145, 250, 25, 135, 240, 20, 120, 225);
	}

	public static BaseFilterTool CreateLakeFilter() {
		return new DarkCornerCurveFilter("Lake", 0, 110, 230, 20, 135, 245, 50, 160, 255);
	}

	public static BaseFilterTool CreateLomoFilter() {
		return new DarkCornerCurveFilter("Lomo", 0, 140, 255, 0, 135, 255, 10, 120, 240);
	}

	public static BaseFilterTool CreateProFilter() {
		// Blue 0, 128, 255 is the identity: 64 gives 64*128/128 = 64 and 200 gives 128 +
		// 127*72/127 = 200, so only the dark corners change blue.
		return new DarkCornerCurveFilter("Pro", 0, 138, 255, 0, 133, 255, 0, 128, 255);
	}
}
