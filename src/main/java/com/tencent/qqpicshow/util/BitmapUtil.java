package com.tencent.qqpicshow.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.http.FileDownloadResult;
import com.tencent.qqpicshow.http.ReqHelper;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Bitmap helpers: creating without throwing on low memory (null instead), decoding local files
 * and cached url resources within a size, saving, and loading url images into views.
 * The purgeable flag of the decoders marks bitmaps that are only displayed.
 */
public class BitmapUtil {

	public interface SetBitmapFromNetListener {
		void onSuccess(View v, Bitmap bitmap, String url);

		void onFail(View v);
	}

	/** The url last requested for each view, so a late download never replaces a newer one. */
	private static Map<ImageView, String> sViewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		try {
			return Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			TSLog.e("create bitmap out of memory");
			return null;
		}
	}

	public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height) {
		try {
			return Bitmap.createBitmap(source, x, y, width, height);
		} catch (OutOfMemoryError e) {
			TSLog.e("create bitmap out of memory");
			return null;
		}
	}

	public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m,
			boolean filter) {
		try {
			return Bitmap.createBitmap(source, x, y, width, height, m, filter);
		} catch (OutOfMemoryError e) {
			TSLog.e("create bitmap out of memory");
			return null;
		}
	}

	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
		try {
			return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
		} catch (OutOfMemoryError e) {
			TSLog.e("scale bitmap out of memory");
			return null;
		}
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
		try {
			return BitmapFactory.decodeByteArray(data, offset, length);
		} catch (OutOfMemoryError e) {
			TSLog.e("decode bitmap out of memory");
			return null;
		}
	}

	/**
	 * Opens the file, or the url's resource (assets first, then the download cache).
	 */
	private static Bitmap decode(File file, String url, BitmapFactory.Options opts) {
		InputStream in = null;
		try {
			in = file != null ? new FileInputStream(file) : URLMapper.open(url);
			return in == null ? null : BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			TSLog.e("decode bitmap fail:" + e);
		} catch (OutOfMemoryError e) {
			TSLog.e("decode bitmap out of memory");
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Decodes subsampled by a power of 2 so that both sides fit within maxWidth x maxHeight.
	 */
	private static Bitmap decode(File file, String url, int maxWidth, int maxHeight, boolean purgeable) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(file, url, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / sample > maxWidth || opts.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		opts.inMutable = true;
		opts.inPurgeable = purgeable;
		opts.inInputShareable = purgeable;
		return decode(file, url, opts);
	}

	/**
	 * Decodes scaled to a height of heightDp density-independent pixels, keeping the aspect.
	 */
	private static Bitmap decodeToHeight(String url, float heightDp, boolean purgeable) {
		int height = Math.max(1, Util.dip2px(Configuration.getApplication(), heightDp));
		Bitmap bm = decode(null, url, Integer.MAX_VALUE, height * 2 - 1, purgeable);
		if (bm == null || bm.getHeight() == height) {
			return bm;
		}
		int width = Math.max(1, bm.getWidth() * height / bm.getHeight());
		Bitmap scaled = createScaledBitmap(bm, width, height, true);
		if (scaled != bm) {
			bm.recycle();
		}
		return scaled;
	}

	public static Bitmap getBitmapFromFile(File file, int maxWidth, int maxHeight, boolean purgeable) {
		return decode(file, null, maxWidth, maxHeight, purgeable);
	}

	public static Bitmap getBitmapFromFileForDisplay(String path) {
		int max = Configuration.getMaxBitmapSizeForDisplay();
		return decode(new File(path), null, max, max, true);
	}

	public static Bitmap getBitmapFromLocalWithUrl(String url, boolean purgeable) {
		return decode(null, url, Integer.MAX_VALUE, Integer.MAX_VALUE, purgeable);
	}

	public static Bitmap getBitmapFromLocalWithUrl(String url, float heightDp) {
		return decodeToHeight(url, heightDp, false);
	}

	public static Bitmap getBitmapFromLocalWithUrl(String url, float heightDp, boolean purgeable) {
		return decodeToHeight(url, heightDp, purgeable);
	}

	public static Bitmap getBitmapFromLocalWithUrl(String url, int maxWidth, int maxHeight) {
		return decode(null, url, maxWidth, maxHeight, false);
	}

	public static Bitmap getBitmapFromLocalWithUrl(String url, int maxWidth, int maxHeight,
			boolean purgeable) {
		return decode(null, url, maxWidth, maxHeight, purgeable);
	}

	public static Bitmap getBitmapFromLocalFile(String url, float heightDp) {
		return decodeToHeight(url, heightDp, false);
	}

	public static Bitmap getBitmapFromLocalFile(String url, float heightDp, boolean purgeable) {
		return decodeToHeight(url, heightDp, purgeable);
	}

	public static boolean existUrlImg(String url) {
		return ResourceHelpManager.getInstance().existLocalUrl(url);
	}

	/**
	 * Writes the bitmap as JPEG for a .jpg/.jpeg path, as PNG otherwise.
	 */
	public static boolean saveBitmap(Bitmap bitmap, File file) {
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		String name = file.getName().toLowerCase();
		boolean jpeg = name.endsWith(".jpg") || name.endsWith(".jpeg");
		OutputStream out = null;
		try {
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			return bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
		} catch (Exception e) {
			TSLog.e("save bitmap fail:" + e);
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	public static boolean saveBitmap(Bitmap bitmap, String path) {
		return saveBitmap(bitmap, new File(path));
	}

	/**
	 * Saves a work as a JPEG in the storage home (the works list) and tells the media scanner;
	 * returns its path, or null when it could not be written.
	 */
	public static String savePicToStore(Context context, Bitmap bitmap) {
		String name = "picshow_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg";
		File file = new File(Configuration.getInstance().getStorageHome(), name);
		if (!saveBitmap(bitmap, file)) {
			return null;
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		return file.getAbsolutePath();
	}

	public static String savePicToStore(Bitmap bitmap) {
		return savePicToStore(Configuration.getApplication(), bitmap);
	}

	/**
	 * Saves a working picture to the app's files directory, replacing the previous one.
	 */
	public static String saveTempPicToFilesDir(Context context, Bitmap bitmap) {
		File file = new File(context.getFilesDir(), "temp_picture.jpg");
		return saveBitmap(bitmap, file) ? file.getAbsolutePath() : null;
	}

	/**
	 * Saves a cloud text picture as a new PNG in the directory; returns its path or null.
	 */
	public static String saveTempCloudTextBmpToFileDir(Bitmap bitmap, String dir) {
		File file = new File(dir, "cloudtext_" + System.currentTimeMillis() + ".png");
		return saveBitmap(bitmap, file) ? file.getAbsolutePath() : null;
	}

	/**
	 * A new mutable bitmap with the drawable drawn at its intrinsic size.
	 */
	public static Bitmap drawable2Bitmap(Drawable drawable) {
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = createBitmap(w, h, Bitmap.Config.ARGB_8888);
		if (bitmap != null) {
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Drops the last column of an odd-width bitmap (the filters need an even width).
	 */
	public static Bitmap makeEvenWidthBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.getWidth() % 2 == 0 || bitmap.getWidth() < 2) {
			return bitmap;
		}
		return createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight());
	}

	/**
	 * A copy of the bitmap with corners rounded by the radius.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
		Bitmap output = createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		if (output == null) {
			return null;
		}
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Clears the corners of a mutable bitmap outside a rounded rect of the radius, in place.
	 */
	public static void drawRoundRectToBitmap(Bitmap bitmap, int radius) {
		if (bitmap == null || !bitmap.isMutable()) {
			return;
		}
		Path corners = new Path();
		corners.addRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius,
				Path.Direction.CW);
		corners.setFillType(Path.FillType.INVERSE_WINDING);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		new Canvas(bitmap).drawPath(corners, paint);
	}

	public static void setBitmapWithURL(ImageView view, String url, int width, int height, int type,
			int recycle) {
		setBitmapWithURL(view, url, width, height, type, recycle, null);
	}

	/**
	 * Downloads the url into the cache, decodes it within width x height (rounded corners when
	 * bit 2 of type is set) and shows it in the view; a nonzero recycle frees the bitmap the view
	 * showed before. The listener is called on the download thread.
	 */
	public static void setBitmapWithURL(final ImageView view, final String url, final int width,
			final int height, final int type, final int recycle, final SetBitmapFromNetListener listener) {
		sViewUrls.put(view, url);
		ReqHelper.getInstance().requestResource(url, new Listener<FileDownloadResult>() {
			@Override
			public void onUpdate(FileDownloadResult d) {
				Bitmap bm = d.success ? getBitmapFromLocalWithUrl(url, width, height, true) : null;
				if (bm != null && (type & 2) != 0) {
					Bitmap round = toRoundCorner(bm, 10);
					bm.recycle();
					bm = round;
				}
				final Bitmap result = bm;
				view.post(new Runnable() {
					@Override
					public void run() {
						if (result == null || !url.equals(sViewUrls.get(view))) {
							return;
						}
						sViewUrls.remove(view);
						Drawable old = view.getDrawable();
						view.setImageBitmap(result);
						if (recycle != 0 && old instanceof BitmapDrawable
								&& ((BitmapDrawable) old).getBitmap() != result) {
							((BitmapDrawable) old).getBitmap().recycle();
						}
					}
				});
				if (listener != null) {
					if (result != null) {
						listener.onSuccess(view, result, url);
					} else {
						listener.onFail(view);
					}
				}
			}
		});
	}
}
