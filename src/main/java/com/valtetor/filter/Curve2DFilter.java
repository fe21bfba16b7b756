/*
 * Builds tone-curve filters. The constructor samples the three curves into 256 packed colours.
 * ApplyGLSLFilter uploads them as a texture on unit 1 and finds the sampler uniform,
 * OnSetParameters points that uniform at unit 1, and ClearGLSL deletes the texture. The static
 * factories fix each look's nine control values and pick the colour or the grey shader.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Tone-curve filters. Each channel has its own curve, given by its outputs for the inputs 0, 128
 * and 255 and straight in between. The shader reads the curves from a 256x1 lookup texture on
 * unit 1: texel i holds the outputs of the three curves for input i.
 */
public class Curve2DFilter extends BaseFilterTool {
	/**
	 * Entry i is opaque alpha, then the red, green and blue outputs for input i. This is the int
	 * layout that ARGB_8888 reads.
	 */
	private final int[] mCurve = new int[256];
	/**
	 * A one-element array because glGenTextures and glDeleteTextures take arrays; 0 means no
	 * texture is held.
	 */
	private int[] curveTextureID = new int[]{0};
	/**
	 * Found in ApplyGLSLFilter and used in OnSetParameters, so that call order is needed.
	 */
	int inputImageTexture2Handle;

	/**
	 * points holds r0, r128, r255, g0, g128, g255, b0, b128, b255.
	 */
	protected Curve2DFilter(String name, int shaderId, int... points) {
		super(name);
		glsl_programID = new int[]{shaderId};
		for (int i = 0; i < 256; i++) {
			// Each output must be 0 to 255, or it spills into a neighbouring channel's bits. Fewer
			// than nine points throws in level.
			mCurve[i] = 0xff000000 | (level(points, 0, i) << 16) | (level(points, 3, i) << 8)
					| level(points, 6, i);
		}
	}

	/**
	 * c is 0, 3 or 6 for red, green or blue. Below 128 the output runs from p[c] to p[c+1] over
	 * 128 steps; above, from p[c+1] to p[c+2] over 127, with truncating division. E.g. red 10,
	 * 120, 245 maps 64 to 10 + 110*64/128 = 65.
	 */
	private static int level(int[] p, int c, int i) {
		return i < 128 ? p[c] + (p[c + 1] - p[c]) * i / 128
				: p[c + 1] + (p[c + 2] - p[c + 1]) * (i - 128) / 127;
	}

	/**
	 * Frames are filtered by the shader; the CPU path passes them through.
	 */
	@Override
	public void ApplyFilter(QImage src_image, QImage dst_image) {
		FilterAlgorithm.nativeLENS(src_image, dst_image);
	}

	@Override
	public void ClearGLSL() {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glDeleteTextures(1, curveTextureID, 0);
		// Reset so the id no longer names the deleted texture.
		curveTextureID[0] = 0;
	}

	@Override
	protected void ApplyGLSLFilter() {
		inputImageTexture2Handle = GLES20.glGetUniformLocation(mProgramIds[mProgramIds.length - 1], "inputImageTexture2");
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glGenTextures(1, curveTextureID, 0);
		// Bound on unit 1, made active just above, which OnSetParameters assigns to the sampler.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTextureID[0]);
		// Nearest filtering reads one texel per input, so neighbouring levels are not blended.
		// Clamping keeps reads at the ends from wrapping.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		Bitmap bitmap = Bitmap.createBitmap(mCurve, 256, 1, Bitmap.Config.ARGB_8888);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// texImage2D has copied the pixels into GL, so the bitmap can be freed at once.
		bitmap.recycle();
	}

	@Override
	public void OnSetParameters(int stamp) {
		// 1 is the unit, GL_TEXTURE1, that holds the curve texture.
		GLES20.glUniform1i(inputImageTexture2Handle, 1);
	}

	private static BaseFilterTool curve(String name, int... points) {
		return new Curve2DFilter(name, GLSLRender.FILTER_CURVE, points);
	}

	/**
	 * Black and white: the shader takes the grey level first, then applies the curves.
	 */
	private static BaseFilterTool grey(String name, int... points) {
		return new Curve2DFilter(name, GLSLRender.FILTER_CURVE_BW, points);
	}

	public static BaseFilterTool CreateQQTonnychurch() {
		// Values run red, green, blue, each as the outputs for inputs 0, 128 and 255.
		return curve("QQTonnychurch", 10, 120, 245, 5, 128, 250, 20, 140, 255);
	}

	public static BaseFilterTool CreateAmaroFilter() {
		return curve("Amaro", 40, 150, 255, 30, 135, 240, 50, 125, 220);
	}

	public static BaseFilterTool CreateWeicoFilm() {
		return curve("WeicoFilm", 35, 130, 230, 35, 128, 230, 40, 125, 220);
	}

	public static BaseFilterTool CreateTonnyTwoPass() {
		return curve("TonnyTwoPass", 20, 140, 250, 10, 120, 235, 40, 150, 255);
	}

	public static BaseFilterTool CreateTonnyNostalgic() {
		return curve("TonnyNostalgic", 40, 150, 250, 25, 130, 230, 10, 100, 190);
	}

	public static BaseFilterTool CreateWeicoSilver() {
		return curve("WeicoSilver", 30, 128, 225, 32, 130, 228, 38, 135, 235);
	}

	public static BaseFilterTool CreateEarlybirdFilter() {
		return curve("Earlybird", 45, 155, 245, 30, 135, 225, 20, 110, 190);
	}

	public static BaseFilterTool CreateRiseFilter() {
		return curve("Rise", 30, 150, 255, 20, 138, 245, 15, 120, 225);
	}

	public static BaseFilterTool CreateNashvilleFilter() {
		return curve("Nashville", 40, 150, 250, 20, 128, 235, 50, 130, 210);
	}

	public static BaseFilterTool CreateValenciaFilter() {
		return curve("Valencia", 25, 145, 250, 15, 130, 240, 10, 115, 225);
	}

	public static BaseFilterTool CreateWeicoSun() {
		return curve("WeicoSun", 20, 150, 255, 15, 140, 250, 0, 110, 220);
	}

	public static BaseFilterTool CreateWeicoIndigo() {
		return curve("WeicoIndigo", 0, 110, 230, 10, 125, 240, 40, 150, 255);
	}

	public static BaseFilterTool CreateHefeFilter() {
		return curve("Hefe", 0, 140, 255, 0, 125, 245, 0, 105, 225);
	}

	public static BaseFilterTool CreateWeicoViolet() {
		return curve("WeicoViolet", 20, 135, 245, 0, 110, 225, 40, 150, 255);
	}

	public static BaseFilterTool CreateBrannanFilter() {
		return curve("Brannan", 35, 145, 240, 20, 135, 235, 25, 120, 210);
	}

	public static BaseFilterTool CreateXproFilter() {
		return curve("Xpro", 0, 140, 255, 10, 135, 245, 50, 120, 200);
	}

	public static BaseFilterTool CreateLofiFilter() {
		return curve("Lofi", 0, 140, 255, 0, 132, 250, 0, 120, 240);
	}

	public static BaseFilterTool CreateSutroFilter() {
		return curve("Sutro", 15, 118, 230, 5, 105, 215, 20, 115, 220);
	}

	public static BaseFilterTool CreateWaldenFilter() {
		return curve("Walden", 50, 150, 255, 45, 145, 250, 60, 125, 210);
	}

	public static BaseFilterTool CreateWeicoMoment() {
		return curve("WeicoMoment", 45, 140, 235, 35, 128, 225, 25, 110, 200);
	}

	public static BaseFilterTool CreateWeicoBW() {
		// The three curves are equal, so a grey input stays grey.
		return grey("WeicoBW", 10, 125, 250, 10, 125, 250, 10, 125, 250);
	}

	public static BaseFilterTool CreateQQTonnybw() {
		return grey("QQTonnybw", 0, 140, 255, 0, 140, 255, 0, 140, 255);
	}

	public static BaseFilterTool CreateHudsonFilter() {
		return curve("Hudson", 0, 115, 235, 15, 130, 245, 40, 150, 255);
	}

	public static BaseFilterTool CreateToasterFilter() {
		return curve("Toaster", 60, 165, 255, 20, 125, 230, 0, 100, 200);
	}

	public static BaseFilterTool CreateKelvinFilter() {
		return curve("Kelvin", 40, 160, 255, 30, 145, 245, 0, 105, 200);
	}

	public static BaseFilterTool Create1977Filter() {
		return curve("1977", 60, 155, 255, 30, 125, 235, 50, 135, 240);
	}

	public static BaseFilterTool CreateFooDFilter() {
		return curve("FooD", 10, 145, 255, 5, 132, 245, 0, 115, 230);
	}
}
