package com.valtetor.filter;

/**
 * The filters' CPU algorithms, in plain Java. They keep no state between calls, so there is
 * nothing to set up or free.
 */
public class FilterAlgorithm {
	public static void nativeInitialize() {
	}

	public static void nativeUnInitialize() {
	}

	/**
	 * The plain lens: out becomes a copy of in.
	 */
	public static void nativeLENS(QImage in, QImage out) {
		if (out.mPixels == null || out.getWidth() != in.getWidth()
				|| out.getHeight() != in.getHeight()) {
			out.CreateImage(in.getWidth(), in.getHeight(), 4);
		}
		System.arraycopy(in.mPixels, 0, out.mPixels, 0, in.mPixels.length);
	}
}
