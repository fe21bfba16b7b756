// Stands in for the native face library (libqqface / libqqface_v7): a Robolectric shadow of
// QQFace's natives, each working plainly from the pictures it is given. The face is the largest
// skin-coloured region, with eyes and mouth at set places in its box; the scores come from the
// pixels of that box; emotions are drawn frame by frame from their layers and written as GIFs.
package com.tencent.qqface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(QQFace.class)
public class ShadowQQFace {
	private static final Pattern FRAME = Pattern.compile("(layer2|control)_frame(\\d+)");
	private static final Pattern VALUE = Pattern.compile("(\\w+)=(-?[\\d.]+)");

	/** ARGB pixels with their size. */
	private static final class Img {
		final int w;
		final int h;
		final int[] px;

		Img(int w, int h, int[] px) {
			this.w = w;
			this.h = h;
			this.px = px;
		}

		static Img of(Bitmap bitmap) {
			if (bitmap == null || bitmap.isRecycled()) {
				return null;
			}
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] px = new int[w * h];
			bitmap.getPixels(px, 0, w, 0, 0, w, h);
			return new Img(w, h, px);
		}
	}

	@Implementation
	protected static QQFaceNode[] DetectFace(Bitmap bitmap) {
		return detect(Img.of(bitmap), false);
	}

	@Implementation
	protected static QQFaceNode[] DetectFaceWithEyes(Bitmap bitmap) {
		return detect(Img.of(bitmap), true);
	}

	/**
	 * beauty (0-10000, hundredths of a point) falls as the face's skin gets rougher, expression
	 * (0-100) rises with the contrast around the mouth, as teeth and open lips show; gender 1 is a
	 * wide face.
	 */
	@Implementation
	protected static QQFaceNode[] nativeFaceAttribute(Bitmap bitmap) {
		Img img = Img.of(bitmap);
		QQFaceNode[] nodes = detect(img, true);
		if (nodes == null) {
			return null;
		}
		QQFaceNode face = nodes[0];
		int step = Math.max(1, face.w / 50);
		long diff = 0;
		int n = 0;
		for (int y = face.y; y < face.y + face.h; y += step) {
			for (int x = face.x; x + step < face.x + face.w; x += step) {
				diff += Math.abs(luma(img.px[y * img.w + x]) - luma(img.px[y * img.w + x + step]));
				n++;
			}
		}
		face.beauty = clamp(10000 - (int) (200 * diff / Math.max(n, 1)), 10000);
		long sum = 0;
		long sq = 0;
		n = 0;
		for (int y = face.midMouth.y - face.h / 10; y <= face.midMouth.y + face.h / 10; y++) {
			for (int x = face.midMouth.x - face.w / 4; x <= face.midMouth.x + face.w / 4; x++) {
				if (x >= 0 && y >= 0 && x < img.w && y < img.h) {
					int l = luma(img.px[y * img.w + x]);
					sum += l;
					sq += l * l;
					n++;
				}
			}
		}
		double mean = (double) sum / Math.max(n, 1);
		face.expression = clamp((int) (Math.sqrt(Math.max(0, (double) sq / Math.max(n, 1) - mean * mean)) * 100 / 64), 100);
		face.gender = face.w * 100 / face.h >= 85 ? 1 : 0;
		return nodes;
	}

	/**
	 * Control points still at (-1, -1) are placed along the lower half of an ellipse in the face
	 * box, from the left cheek over the chin to the right. Returns the face outline as x, y
	 * pairs: the control points, then an arc over the forehead back to the first.
	 */
	@Implementation
	protected static int[] GetControlPointsAndCurve(Bitmap bitmap, QQFaceNode node, Point[] points) {
		int n = points.length;
		int cx = node.x + node.w / 2;
		int cy = node.y + node.h * 2 / 5;
		for (int i = 0; i < n; i++) {
			if (points[i].x < 0 || points[i].y < 0) {
				double a = Math.PI * i / Math.max(n - 1, 1);
				points[i].set(cx - (int) (node.w / 2 * Math.cos(a)),
						cy + (int) ((node.h - node.h * 2 / 5) * Math.sin(a)));
			}
		}
		return curve(node, points);
	}

	private static int[] curve(QQFaceNode node, Point[] points) {
		int n = points.length;
		int arc = 16;
		int[] out = new int[(n + arc - 1) * 2];
		for (int i = 0; i < n; i++) {
			out[2 * i] = points[i].x;
			out[2 * i + 1] = points[i].y;
		}
		Point a = points[0];
		Point b = points[n - 1];
		double cx = (a.x + b.x) / 2.0;
		double cy = (a.y + b.y) / 2.0;
		for (int k = 1; k < arc; k++) {
			double t = Math.PI * k / arc;
			out[2 * (n + k - 1)] = (int) (cx + (b.x - a.x) / 2.0 * Math.cos(t));
			out[2 * (n + k - 1) + 1] = (int) (cy - (cy - node.y) * Math.sin(t));
		}
		return out;
	}

	/**
	 * Paints the flag over the face inside its outline (the control points and the forehead arc),
	 * at 35% strength and 12% more for each effect step. arcX and arcY bend the flag sideways and
	 * up and down, in tenths of a percent of the picture. The result goes to resultPath; returns
	 * 1, or 0 when it cannot.
	 */
	@Implementation
	protected static int FaceFlag(Bitmap faceBitmap, Bitmap flagBitmap, String resultPath, QQFaceNode node,
			Point[] points, int arcX, int arcY, int effect) {
		Img face = Img.of(faceBitmap);
		Img flag = Img.of(flagBitmap);
		if (face == null || flag == null) {
			return 0;
		}
		int[] outline = curve(node, points);
		int alpha = 90 + 30 * effect;
		int[] out = face.px.clone();
		for (int y = 0; y < face.h; y++) {
			for (int x = 0; x < face.w; x++) {
				if (inside(outline, x, y)) {
					int fx = x + (int) (arcX * face.w / 1000.0 * Math.sin(Math.PI * y / face.h));
					int fy = y + (int) (arcY * face.h / 1000.0 * Math.sin(Math.PI * x / face.w));
					int c = flag.px[Math.min(Math.max(fy, 0) * flag.h / face.h, flag.h - 1) * flag.w
							+ Math.min(Math.max(fx, 0) * flag.w / face.w, flag.w - 1)];
					out[y * face.w + x] = mix(out[y * face.w + x], c, alpha);
				}
			}
		}
		return writePng(new Img(face.w, face.h, out), resultPath) ? 1 : 0;
	}

	/**
	 * Cuts the face for a head: the photo is moved, turned and scaled so that its eyes' midpoint
	 * and mouth land on the mask's (eyeMouth: eye x, eye y, mouth x, mouth y), or just stretched
	 * to the mask when no face is found; the mask (its alpha, or its grey level when it is all
	 * opaque) is the cut's alpha. Writes it to path and returns the mask's box: left, top, right,
	 * bottom.
	 */
	@Implementation
	protected static float[] GenerateHeaderImage(Bitmap photoBitmap, Bitmap maskBitmap, float[] eyeMouth, String path) {
		Img mask = Img.of(maskBitmap);
		Img photo = Img.of(photoBitmap);
		if (mask == null || photo == null) {
			return null;
		}
		QQFaceNode[] faces = detect(photo, true);
		double s = 0;
		double turn = 0;
		double ex = 0;
		double ey = 0;
		if (faces != null && eyeMouth != null && eyeMouth.length >= 4) {
			QQFaceNode f = faces[0];
			ex = (f.leftEye.x + f.rightEye.x) / 2.0;
			ey = (f.leftEye.y + f.rightEye.y) / 2.0;
			double sx = f.midMouth.x - ex;
			double sy = f.midMouth.y - ey;
			double tx = eyeMouth[2] - eyeMouth[0];
			double ty = eyeMouth[3] - eyeMouth[1];
			s = Math.hypot(sx, sy) / Math.max(Math.hypot(tx, ty), 1);
			turn = Math.atan2(sy, sx) - Math.atan2(ty, tx);
		}
		int left = mask.w;
		int top = mask.h;
		int right = -1;
		int bottom = -1;
		boolean alphaMask = false;
		for (int m : mask.px) {
			alphaMask |= m >>> 24 < 255;
		}
		int[] out = new int[mask.w * mask.h];
		for (int y = 0; y < mask.h; y++) {
			for (int x = 0; x < mask.w; x++) {
				int m = mask.px[y * mask.w + x];
				int weight = alphaMask ? m >>> 24 : luma(m);
				if (weight == 0) {
					continue;
				}
				left = Math.min(left, x);
				top = Math.min(top, y);
				right = Math.max(right, x);
				bottom = Math.max(bottom, y);
				int px;
				int py;
				if (s > 0) {
					double dx = x - eyeMouth[0];
					double dy = y - eyeMouth[1];
					px = (int) (ex + s * (dx * Math.cos(turn) - dy * Math.sin(turn)));
					py = (int) (ey + s * (dx * Math.sin(turn) + dy * Math.cos(turn)));
				} else {
					px = x * photo.w / mask.w;
					py = y * photo.h / mask.h;
				}
				int c = photo.px[Math.min(Math.max(py, 0), photo.h - 1) * photo.w + Math.min(Math.max(px, 0), photo.w - 1)];
				out[y * mask.w + x] = ((c >>> 24) * weight / 255) << 24 | (c & 0xffffff);
			}
		}
		if (right < 0) {
			return null;
		}
		writePng(new Img(mask.w, mask.h, out), path);
		return new float[] { left, top, right, bottom };
	}

	/**
	 * Two-person emotion: as GenerateDynamicEmotion, with faceID in the layout picking the face.
	 */
	@Implementation
	protected static int GenerateDynamicEmotionN(Bitmap[] faces, float[][] outlines, String[] backLayer,
			String layout, String[] frontLayer, String gifPath) {
		return emotion(faces, outlines, backLayer, layout, frontLayer, gifPath, null, null);
	}

	/**
	 * Draws the animated emotion and writes it to gifPath: each frame is its back layer picture,
	 * the face cut to its outline box and placed by the layout ("layer2_frameN x= y= scaleX=
	 * scaleY= rotation="), its front layer picture, and the words whose wordFrames entry is N;
	 * "control_frameN delay10ms=" is the frame's time. Returns 0, or a negative code when there
	 * is nothing to draw or the file cannot be written.
	 */
	@Implementation
	protected static int GenerateDynamicEmotion(Bitmap face, float[] outline, String[] backLayer,
			String layout, String[] frontLayer, String gifPath, int[] wordFrames, Bitmap[] words) {
		return emotion(new Bitmap[] { face }, new float[][] { outline }, backLayer, layout, frontLayer,
				gifPath, wordFrames, words);
	}

	private static int emotion(Bitmap[] faces, float[][] outlines, String[] back, String config,
			String[] front, String path, int[] wordFrames, Bitmap[] words) {
		if (path == null) {
			return -1;
		}
		Map<Integer, List<double[]>> placed = new HashMap<Integer, List<double[]>>();
		Map<Integer, Integer> delays = new HashMap<Integer, Integer>();
		int frames = Math.max(back == null ? 0 : back.length, front == null ? 0 : front.length);
		for (String line : config == null ? new String[0] : config.split("\n")) {
			Matcher m = FRAME.matcher(line);
			if (!m.find()) {
				continue;
			}
			int frame = Integer.parseInt(m.group(2));
			frames = Math.max(frames, frame);
			Map<String, Double> v = new HashMap<String, Double>();
			Matcher vm = VALUE.matcher(line);
			while (vm.find()) {
				v.put(vm.group(1), Double.parseDouble(vm.group(2)));
			}
			if ("control".equals(m.group(1))) {
				delays.put(frame, (int) get(v, "delay10ms", 10));
			} else {
				if (!placed.containsKey(frame)) {
					placed.put(frame, new ArrayList<double[]>());
				}
				placed.get(frame).add(new double[] { get(v, "faceID", 1), get(v, "x", 0), get(v, "y", 0),
						get(v, "scaleX", 1), get(v, "scaleY", 1), get(v, "rotation", 0) });
			}
		}
		if (frames == 0) {
			return -1;
		}

		Img[] cuts = new Img[faces == null ? 0 : faces.length];
		for (int i = 0; i < cuts.length; i++) {
			cuts[i] = cut(Img.of(faces[i]), outlines != null && i < outlines.length ? outlines[i] : null);
		}
		Map<String, Img> layers = new HashMap<String, Img>();
		int width = 0;
		int height = 0;
		for (int f = 1; f <= frames && width == 0; f++) {
			Img layer = layer(layers, back, f);
			layer = layer != null ? layer : layer(layers, front, f);
			if (layer != null) {
				width = layer.w;
				height = layer.h;
			}
		}
		if (width == 0) {
			// No layer pictures: the canvas just holds the placed faces.
			for (List<double[]> list : placed.values()) {
				for (double[] p : list) {
					Img c = face(cuts, p);
					if (c != null) {
						width = Math.max(width, (int) (p[1] + c.w * Math.abs(p[3])));
						height = Math.max(height, (int) (p[2] + c.h * Math.abs(p[4])));
					}
				}
			}
		}
		if (width <= 0 || height <= 0) {
			return -1;
		}

		List<int[]> pictures = new ArrayList<int[]>();
		List<Integer> times = new ArrayList<Integer>();
		for (int f = 1; f <= frames; f++) {
			int[] canvas = new int[width * height];
			Arrays.fill(canvas, 0xffffffff);
			Img layer = layer(layers, back, f);
			if (layer != null) {
				draw(canvas, width, height, layer, 0, 0, (double) width / layer.w, (double) height / layer.h, 0);
			}
			if (placed.containsKey(f)) {
				for (double[] p : placed.get(f)) {
					Img c = face(cuts, p);
					if (c != null) {
						draw(canvas, width, height, c, p[1], p[2], p[3], p[4], p[5]);
					}
				}
			}
			layer = layer(layers, front, f);
			if (layer != null) {
				draw(canvas, width, height, layer, 0, 0, (double) width / layer.w, (double) height / layer.h, 0);
			}
			for (int k = 0; words != null && k < words.length; k++) {
				int on = wordFrames == null ? k + 1 : (k < wordFrames.length ? wordFrames[k] : -1);
				Img word = on == f ? Img.of(words[k]) : null;
				if (word != null) {
					draw(canvas, width, height, word, 0, 0, 1, 1, 0);
				}
			}
			pictures.add(canvas);
			times.add(delays.containsKey(f) ? delays.get(f) : 10);
		}
		try {
			GifWriter.write(path, width, height, pictures, times);
		} catch (IOException e) {
			return -2;
		}
		return 0;
	}

	private static double get(Map<String, Double> values, String key, double otherwise) {
		Double v = values.get(key);
		return v == null ? otherwise : v;
	}

	private static Img face(Img[] cuts, double[] placement) {
		int i = (int) placement[0] - 1;
		return i >= 0 && i < cuts.length ? cuts[i] : null;
	}

	/** The face picture cut to its outline box (left, top, right, bottom), or whole without one. */
	private static Img cut(Img face, float[] outline) {
		if (face == null || outline == null || outline.length < 4) {
			return face;
		}
		int l = Math.max(0, (int) outline[0]);
		int t = Math.max(0, (int) outline[1]);
		int r = Math.min(face.w - 1, (int) outline[2]);
		int b = Math.min(face.h - 1, (int) outline[3]);
		if (r < l || b < t) {
			return face;
		}
		int[] px = new int[(r - l + 1) * (b - t + 1)];
		for (int y = t; y <= b; y++) {
			System.arraycopy(face.px, y * face.w + l, px, (y - t) * (r - l + 1), r - l + 1);
		}
		return new Img(r - l + 1, b - t + 1, px);
	}

	/** Frame f (from 1) of a layer, read once per file; none for a missing or empty name. */
	private static Img layer(Map<String, Img> cache, String[] files, int f) {
		if (files == null || f > files.length || files[f - 1] == null || files[f - 1].length() == 0) {
			return null;
		}
		String file = files[f - 1];
		if (!cache.containsKey(file)) {
			// Read through a plain stream: decodeFile's own close needs java.io opened off the main thread.
			try (FileInputStream in = new FileInputStream(file)) {
				cache.put(file, Img.of(BitmapFactory.decodeStream(in)));
			} catch (IOException e) {
				cache.put(file, null);
			}
		}
		return cache.get(file);
	}

	/**
	 * Draws src over canvas with its top left at (x, y), scaled by sx, sy and turned by rotation
	 * degrees about that corner, blending by src's alpha.
	 */
	private static void draw(int[] canvas, int w, int h, Img src, double x, double y, double sx, double sy,
			double rotation) {
		if (sx == 0 || sy == 0) {
			return;
		}
		double cos = Math.cos(Math.toRadians(rotation));
		double sin = Math.sin(Math.toRadians(rotation));
		double minX = x;
		double maxX = x;
		double minY = y;
		double maxY = y;
		for (int corner = 1; corner < 4; corner++) {
			double u = (corner & 1) * src.w * sx;
			double v = (corner >> 1) * src.h * sy;
			minX = Math.min(minX, x + u * cos - v * sin);
			maxX = Math.max(maxX, x + u * cos - v * sin);
			minY = Math.min(minY, y + u * sin + v * cos);
			maxY = Math.max(maxY, y + u * sin + v * cos);
		}
		for (int py = Math.max(0, (int) minY); py < Math.min(h, (int) Math.ceil(maxY)); py++) {
			for (int px = Math.max(0, (int) minX); px < Math.min(w, (int) Math.ceil(maxX)); px++) {
				double dx = px + 0.5 - x;
				double dy = py + 0.5 - y;
				int u = (int) Math.floor((dx * cos + dy * sin) / sx);
				int v = (int) Math.floor((dy * cos - dx * sin) / sy);
				if (u >= 0 && v >= 0 && u < src.w && v < src.h) {
					int c = src.px[v * src.w + u];
					canvas[py * w + px] = mix(canvas[py * w + px], c, c >>> 24);
				}
			}
		}
	}

	/** The largest skin-coloured region, searched on a grid of about 100 cells a side. */
	private static QQFaceNode[] detect(Img img, boolean withPoints) {
		if (img == null) {
			return null;
		}
		int step = Math.max(1, Math.max(img.w, img.h) / 100);
		int gw = img.w / step;
		int gh = img.h / step;
		boolean[] skin = new boolean[gw * gh];
		for (int i = 0; i < skin.length; i++) {
			skin[i] = isSkin(img.px[(i / gw) * step * img.w + (i % gw) * step]);
		}
		int[] stack = new int[skin.length];
		int best = 0;
		int[] box = null;
		for (int start = 0; start < skin.length; start++) {
			if (!skin[start]) {
				continue;
			}
			skin[start] = false;
			stack[0] = start;
			int top = 1;
			int n = 0;
			int[] b = { gw, gh, -1, -1 };
			while (top > 0) {
				int p = stack[--top];
				int x = p % gw;
				int y = p / gw;
				n++;
				b[0] = Math.min(b[0], x);
				b[1] = Math.min(b[1], y);
				b[2] = Math.max(b[2], x);
				b[3] = Math.max(b[3], y);
				int[] next = { x > 0 ? p - 1 : -1, x < gw - 1 ? p + 1 : -1, y > 0 ? p - gw : -1, y < gh - 1 ? p + gw : -1 };
				for (int q : next) {
					if (q >= 0 && skin[q]) {
						skin[q] = false;
						stack[top++] = q;
					}
				}
			}
			if (n > best) {
				best = n;
				box = b;
			}
		}
		// A region under 1% of the picture is no face.
		if (box == null || best * 100 < skin.length) {
			return null;
		}
		QQFaceNode node = new QQFaceNode();
		node.x = box[0] * step;
		node.y = box[1] * step;
		node.w = (box[2] - box[0] + 1) * step;
		node.h = (box[3] - box[1] + 1) * step;
		if (withPoints) {
			node.leftEye.set(node.x + node.w * 3 / 10, node.y + node.h * 2 / 5);
			node.rightEye.set(node.x + node.w * 7 / 10, node.y + node.h * 2 / 5);
			node.midMouth.set(node.x + node.w / 2, node.y + node.h * 3 / 4);
		}
		return new QQFaceNode[] { node };
	}

	private static boolean isSkin(int c) {
		int r = c >> 16 & 0xff;
		int g = c >> 8 & 0xff;
		int b = c & 0xff;
		return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15 && r - g > 15;
	}

	/** Even-odd test against the polygon of x, y pairs. */
	private static boolean inside(int[] polygon, int x, int y) {
		boolean in = false;
		for (int i = 0, j = polygon.length - 2; i < polygon.length; j = i, i += 2) {
			if ((polygon[i + 1] > y) != (polygon[j + 1] > y) && x < (double) (polygon[j] - polygon[i])
					* (y - polygon[i + 1]) / (polygon[j + 1] - polygon[i + 1]) + polygon[i]) {
				in = !in;
			}
		}
		return in;
	}

	private static int luma(int c) {
		return ((c >> 16 & 0xff) * 77 + (c >> 8 & 0xff) * 150 + (c & 0xff) * 29) >> 8;
	}

	private static int clamp(int v, int max) {
		return v < 0 ? 0 : (v > max ? max : v);
	}

	/** over laid on under at alpha (0-255); the result is opaque where under is. */
	private static int mix(int under, int over, int alpha) {
		int out = under & 0xff000000;
		for (int shift = 0; shift < 24; shift += 8) {
			int u = under >> shift & 0xff;
			int o = over >> shift & 0xff;
			out |= (u + (o - u) * alpha / 255) << shift;
		}
		return out;
	}

	private static boolean writePng(Img img, String path) {
		Bitmap bitmap = Bitmap.createBitmap(img.w, img.h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(img.px, 0, img.w, 0, 0, img.w, img.h);
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		} finally {
			bitmap.recycle();
		}
	}
}
