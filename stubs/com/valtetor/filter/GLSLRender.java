// Stands in for the filter library's native GL renderer (GLSLRender). No GL here: each shader id
// runs as a plain operation on the pixels of the device stand-in's textures (ShadowGLTextures),
// reading lookup and overlay textures from the units the filters bound them to.
package com.valtetor.filter;

import android.graphics.Bitmap;

public class GLSLRender {
	public static final int FILTER_NONE = 0;
	public static final int FILTER_CURVE = 1;
	public static final int FILTER_CURVE_BW = 2;
	public static final int FILTER_DARK_CORNER_CURVE = 3;
	public static final int FILTER_SHADER_BEAUTY = 4;
	public static final int FILTER_PORTRAIT_BEAUTY = 5;
	public static final int FILTER_FACEBEAUTY = 6;
	public static final int FILTER_LITTLE_SUN_SHINE = 7;
	public static final int FILTER_NATURAL_BEAUTY = 8;
	public static final int FILTER_MIC_DRYINK = 9;
	public static final int FILTER_MARK = 10;
	public static final int FILTER_MARK_COLOR = 11;
	public static final int FILTER_MARK_THOSE_YEAR = 12;
	public static final int FILTER_SHADER_SKETCH = 13;
	public static final int FILTER_MY_SKETCH = 14;
	public static final int FILTER_FRESH_WHITENING = 15;
	public static final int FILTER_PAINT = 16;
	public static final int FILTER_FILM = 17;
	public static final int FILTER_LAPLACIAN = 18;
	public static final int FILTER_XRAY = 19;
	public static final int FILTER_THERMAL = 20;
	public static final int FILTER_FISHEYE = 21;
	public static final int FILTER_MIRROR_H = 22;
	public static final int FILTER_MIRROR_V = 23;
	public static final int FILTER_KALEIDOSCOPE = 24;
	public static final int FILTER_FLEX = 25;
	public static final int FILTER_TWIRL = 26;
	public static final int FILTER_TIMECHANNEL = 27;

	private static final int[] NO_TURN = new int[3];

	private static int[] sProgramIds;
	private static int sTarget;
	private static ShadowGLTextures.Tex sScreen;
	/** Rotation in degrees, flip x, flip y. */
	private static int[] sRotationAndFlip = new int[3];
	private static int[] sSaved = new int[3];

	public static void nativeRenderInit() {
		sProgramIds = null;
	}

	public static void nativeCleanUp() {
		sProgramIds = null;
		sScreen = null;
	}

	/** The shader ids become the current programs, run in order. */
	public static void nativeUseFilter(int[] programIds, boolean isSurfaceTexture,
			boolean isPreviewFilter, boolean isUseMatrix) {
		sProgramIds = programIds.clone();
	}

	public static int[] nativeGetCurrentProgramID() {
		return sProgramIds;
	}

	public static void nativeSetRotationAndFlip(int rotation, int flipX, int flipY) {
		sRotationAndFlip = new int[] { rotation, flipX, flipY };
	}

	public static void nativeSaveRotationAndFlip() {
		sSaved = sRotationAndFlip.clone();
	}

	public static void nativeRestoreRotationAndFlip() {
		sRotationAndFlip = sSaved.clone();
	}

	/** Renders texture in, scaled to width x height, through the current programs into out. */
	public static void nativeRenderTexture(int in, int width, int height, int out) {
		ShadowGLTextures.Tex src = ShadowGLTextures.texture(in);
		if (src == null) {
			return;
		}
		int[] px = draw(src, width, height, NO_TURN);
		if (sProgramIds != null) {
			for (int id : sProgramIds) {
				px = shade(id, px, width, height);
			}
		}
		ShadowGLTextures.put(out, new ShadowGLTextures.Tex(width, height, px));
		sTarget = out;
	}

	/** Copies the last rendered picture into bitmap, scaled to its size. */
	public static void nativeCopyPixelToBitmap(Bitmap bitmap) {
		copy(ShadowGLTextures.texture(sTarget), bitmap);
	}

	/** Shows the last rendered picture on a width x height screen, turned and flipped as set. */
	public static void nativeRender(int width, int height) {
		ShadowGLTextures.Tex src = ShadowGLTextures.texture(sTarget);
		int[] px = src == null ? new int[width * height] : draw(src, width, height, sRotationAndFlip);
		sScreen = new ShadowGLTextures.Tex(width, height, px);
	}

	public static void nativeSnap(Bitmap bitmap) {
		copy(sScreen, bitmap);
	}

	private static void copy(ShadowGLTextures.Tex src, Bitmap bitmap) {
		if (src != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			bitmap.setPixels(draw(src, w, h, NO_TURN), 0, w, 0, 0, w, h);
		}
	}

	/** Samples src onto w x h, nearest pixel, after flipping and turning by quarter turns. */
	private static int[] draw(ShadowGLTextures.Tex src, int w, int h, int[] turn) {
		int[] px = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				float u = (x + 0.5f) / w;
				float v = (y + 0.5f) / h;
				float t;
				if (turn[1] != 0) {
					u = 1 - u;
				}
				if (turn[2] != 0) {
					v = 1 - v;
				}
				switch ((turn[0] / 90) & 3) {
				case 1:
					t = u;
					u = v;
					v = 1 - t;
					break;
				case 2:
					u = 1 - u;
					v = 1 - v;
					break;
				case 3:
					t = u;
					u = 1 - v;
					v = t;
					break;
				}
				px[y * w + x] = src.px[Math.min((int) (v * src.h), src.h - 1) * src.w
						+ Math.min((int) (u * src.w), src.w - 1)];
			}
		}
		return px;
	}

	private static int[] shade(int id, int[] px, int w, int h) {
		switch (id) {
		case FILTER_NONE:
			return px;
		case FILTER_CURVE:
		case FILTER_LITTLE_SUN_SHINE:
			return lookup(px, 1);
		case FILTER_CURVE_BW:
			return lookup(grey(px), 1);
		case FILTER_DARK_CORNER_CURVE:
			return vignette(lookup(px, 1), w, h);
		case FILTER_SHADER_BEAUTY:
		case FILTER_FRESH_WHITENING:
			return whiten(smooth(px, w, h));
		case FILTER_PORTRAIT_BEAUTY:
		case FILTER_NATURAL_BEAUTY:
			return lookup(smooth(px, w, h), 1);
		case FILTER_FACEBEAUTY:
			return lookup(lookup(px, 1), 2);
		case FILTER_MIC_DRYINK:
			return contrast(grey(px));
		case FILTER_MARK:
			return sketch(px, w, h, false);
		case FILTER_MARK_COLOR:
			return sketch(px, w, h, true);
		case FILTER_MARK_THOSE_YEAR:
			return overlay(sepia(px), 1, w, h);
		case FILTER_SHADER_SKETCH:
			return overlay(sketch(px, w, h, false), 1, w, h);
		case FILTER_MY_SKETCH:
			return overlay(lookup(sketch(px, w, h, false), 2), 1, w, h);
		case FILTER_PAINT:
			return posterize(smooth(px, w, h));
		case FILTER_FILM:
			return vignette(grain(sepia(px)), w, h);
		case FILTER_LAPLACIAN:
			return laplacian(grey(px), w, h);
		case FILTER_XRAY:
			return invert(grey(px));
		case FILTER_THERMAL:
			return thermal(grey(px));
		default:
			return warp(id, px, w, h);
		}
	}

	private static int r(int c) {
		return (c >> 16) & 0xff;
	}

	private static int g(int c) {
		return (c >> 8) & 0xff;
	}

	private static int b(int c) {
		return c & 0xff;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	/** Colour with c's alpha. */
	private static int rgb(int c, int r, int g, int b) {
		return (c & 0xff000000) | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
	}

	private static int luma(int c) {
		return (r(c) * 77 + g(c) * 150 + b(c) * 29) >> 8;
	}

	private static int[] grey(int[] px) {
		int[] out = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			int l = luma(px[i]);
			out[i] = rgb(px[i], l, l, l);
		}
		return out;
	}

	/** Each channel through row 0 of the texture on unit: texel x = value * (width - 1) / 255. */
	private static int[] lookup(int[] px, int unit) {
		ShadowGLTextures.Tex t = ShadowGLTextures.bound(unit);
		if (t == null) {
			return px;
		}
		int[] out = new int[px.length];
		int k = t.w - 1;
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			out[i] = rgb(c, r(t.px[r(c) * k / 255]), g(t.px[g(c) * k / 255]), b(t.px[b(c) * k / 255]));
		}
		return out;
	}

	/** Multiplies by the texture on unit, stretched over the picture. */
	private static int[] overlay(int[] px, int unit, int w, int h) {
		ShadowGLTextures.Tex t = ShadowGLTextures.bound(unit);
		if (t == null) {
			return px;
		}
		int[] out = new int[px.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = px[y * w + x];
				int o = t.px[(y * t.h / h) * t.w + x * t.w / w];
				out[y * w + x] = rgb(c, r(c) * r(o) / 255, g(c) * g(o) / 255, b(c) * b(o) / 255);
			}
		}
		return out;
	}

	/** Box blur of radius 2, mixed half and half with the picture. */
	private static int[] smooth(int[] px, int w, int h) {
		int[] out = new int[px.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int sr = 0, sg = 0, sb = 0, n = 0;
				for (int j = Math.max(y - 2, 0); j <= Math.min(y + 2, h - 1); j++) {
					for (int i = Math.max(x - 2, 0); i <= Math.min(x + 2, w - 1); i++) {
						int c = px[j * w + i];
						sr += r(c);
						sg += g(c);
						sb += b(c);
						n++;
					}
				}
				int c = px[y * w + x];
				out[y * w + x] = rgb(c, (r(c) + sr / n) / 2, (g(c) + sg / n) / 2, (b(c) + sb / n) / 2);
			}
		}
		return out;
	}

	/** Lifts each channel a quarter of the way to white. */
	private static int[] whiten(int[] px) {
		int[] out = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			out[i] = rgb(c, r(c) + (255 - r(c)) / 4, g(c) + (255 - g(c)) / 4, b(c) + (255 - b(c)) / 4);
		}
		return out;
	}

	/** An S curve on a grey picture. */
	private static int[] contrast(int[] px) {
		int[] out = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			int v = r(px[i]);
			v = v < 128 ? v * v / 128 : 255 - (255 - v) * (255 - v) / 128;
			out[i] = rgb(px[i], v, v, v);
		}
		return out;
	}

	/** Pencil lines where the grey level differs from its blur; colour keeps the picture's hue. */
	private static int[] sketch(int[] px, int w, int h, boolean colour) {
		int[] grey = grey(px);
		int[] blur = smooth(smooth(grey, w, h), w, h);
		int[] out = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			int v = 255 - Math.min(255, Math.abs(r(grey[i]) - r(blur[i])) * 6);
			int c = px[i];
			out[i] = colour ? rgb(c, r(c) * v / 255, g(c) * v / 255, b(c) * v / 255) : rgb(c, v, v, v);
		}
		return out;
	}

	private static int[] sepia(int[] px) {
		int[] out = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			out[i] = rgb(c, (r(c) * 393 + g(c) * 769 + b(c) * 189) / 1000,
					(r(c) * 349 + g(c) * 686 + b(c) * 168) / 1000,
					(r(c) * 272 + g(c) * 534 + b(c) * 131) / 1000);
		}
		return out;
	}

	/** Film grain: each pixel brightened or darkened by up to 16, from a hash of its index. */
	private static int[] grain(int[] px) {
		int[] out = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			int n = ((i * 1103515245 + 12345) >>> 16 & 31) - 16;
			int c = px[i];
			out[i] = rgb(c, r(c) + n, g(c) + n, b(c) + n);
		}
		return out;
	}

	/** Darkens towards the corners, to 40% at the very corner. */
	private static int[] vignette(int[] px, int w, int h) {
		int[] out = new int[px.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double nx = 2.0 * x / w - 1;
				double ny = 2.0 * y / h - 1;
				double f = 1 - 0.3 * (nx * nx + ny * ny);
				int c = px[y * w + x];
				out[y * w + x] = rgb(c, (int) (r(c) * f), (int) (g(c) * f), (int) (b(c) * f));
			}
		}
		return out;
	}

	/** Six levels a channel. */
	private static int[] posterize(int[] px) {
		int[] out = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			out[i] = rgb(c, r(c) * 5 / 255 * 51, g(c) * 5 / 255 * 51, b(c) * 5 / 255 * 51);
		}
		return out;
	}

	/** Sharpens a grey picture: five times the pixel less its four neighbours. */
	private static int[] laplacian(int[] px, int w, int h) {
		int[] out = new int[px.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = px[y * w + x];
				int v = 5 * r(c) - r(px[y * w + Math.max(x - 1, 0)]) - r(px[y * w + Math.min(x + 1, w - 1)])
						- r(px[Math.max(y - 1, 0) * w + x]) - r(px[Math.min(y + 1, h - 1) * w + x]);
				out[y * w + x] = rgb(c, v, v, v);
			}
		}
		return out;
	}

	private static int[] invert(int[] px) {
		int[] out = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			out[i] = rgb(c, 255 - r(c), 255 - g(c), 255 - b(c));
		}
		return out;
	}

	/** Grey level as heat: blue, cyan, green, yellow, red. */
	private static int[] thermal(int[] px) {
		int[] out = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			int v = r(px[i]);
			int q = (v & 63) * 4;
			switch (v >> 6) {
			case 0:
				out[i] = rgb(px[i], 0, q, 255);
				break;
			case 1:
				out[i] = rgb(px[i], 0, 255, 255 - q);
				break;
			case 2:
				out[i] = rgb(px[i], q, 255, 0);
				break;
			default:
				out[i] = rgb(px[i], 255, 255 - q, 0);
			}
		}
		return out;
	}

	/** The distortions: each output pixel takes the pixel at a moved place, in -1..1 coordinates. */
	private static int[] warp(int id, int[] px, int w, int h) {
		int[] out = new int[px.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double nx = 2.0 * x / w - 1;
				double ny = 2.0 * y / h - 1;
				double d = Math.hypot(nx, ny);
				switch (id) {
				case FILTER_FISHEYE:
					if (d < 1) {
						nx *= d;
						ny *= d;
					}
					break;
				case FILTER_MIRROR_H:
					nx = -Math.abs(nx);
					break;
				case FILTER_MIRROR_V:
					ny = -Math.abs(ny);
					break;
				case FILTER_KALEIDOSCOPE:
					nx = -Math.abs(nx);
					ny = -Math.abs(ny);
					break;
				case FILTER_FLEX:
					nx *= Math.abs(nx);
					break;
				case FILTER_TWIRL:
					if (d < 1) {
						double a = Math.atan2(ny, nx) + 2 * (1 - d);
						nx = d * Math.cos(a);
						ny = d * Math.sin(a);
					}
					break;
				case FILTER_TIMECHANNEL:
					int sr = 0, sg = 0, sb = 0;
					for (int k = 0; k < 4; k++) {
						int c = at(px, w, h, nx * (1 - 0.06 * k), ny * (1 - 0.06 * k));
						sr += r(c);
						sg += g(c);
						sb += b(c);
					}
					out[y * w + x] = rgb(px[y * w + x], sr / 4, sg / 4, sb / 4);
					continue;
				}
				out[y * w + x] = at(px, w, h, nx, ny);
			}
		}
		return out;
	}

	private static int at(int[] px, int w, int h, double nx, double ny) {
		int x = Math.min(Math.max((int) ((nx + 1) * w / 2), 0), w - 1);
		int y = Math.min(Math.max((int) ((ny + 1) * h / 2), 0), h - 1);
		return px[y * w + x];
	}
}
