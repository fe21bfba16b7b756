package com.tencent.qqpicshow.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.service.PollService;

import java.io.File;
import java.util.Map;

/**
 * Small helpers shared by the screens and models.
 */
public class Util {
	private static final float EPSILON = 0.000001f;

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isFloatEqual(float a, float b) {
		return Math.abs(a - b) < EPSILON;
	}

	public static boolean isDoubleEqual(double a, double b) {
		return Math.abs(a - b) < EPSILON;
	}

	public static float getDistance(PointF a, PointF b) {
		return (float) Math.hypot(a.x - b.x, a.y - b.y);
	}

	public static float getDistance(Point a, Point b) {
		return (float) Math.hypot(a.x - b.x, a.y - b.y);
	}

	/**
	 * Deletes a file, or a directory with everything under it.
	 */
	public static void deleteFile(File f) {
		if (f == null || !f.exists()) {
			return;
		}
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteFile(c);
			}
		}
		f.delete();
	}

	/**
	 * Sets the alpha of the view's background, e.g. 0.5f to show it disabled.
	 */
	public static void setViewBgAlpha(View v, float alpha) {
		Drawable bg = v.getBackground();
		if (bg != null) {
			bg.mutate().setAlpha((int) (alpha * 255));
		}
	}

	/**
	 * Makes the image view a square as wide as the screen.
	 */
	public static void adjustSize(ImageView v) {
		int width = v.getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, width);
		}
		lp.width = width;
		lp.height = width;
		v.setLayoutParams(lp);
	}

	/**
	 * Height of the status bar above the activity's window.
	 */
	public static int getStatusHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		if (frame.top > 0) {
			return frame.top;
		}
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * The file path of a picture uri: a file uri's path, or the media store's data column.
	 */
	public static String getImagePath(Activity activity, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Starts the poll service now and then every hour for suite package pushes.
	 */
	public static void setRepeatingAlarm(Context context) {
		Intent intent = new Intent(context, PollService.class);
		intent.setAction(PollService.ACTION_POLL);
		PendingIntent pi = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
				AlarmManager.INTERVAL_HOUR, pi);
	}

	/**
	 * Parts of an emoji gif's name: gif_type_theme_id_flag.gif (built) or
	 * picshow_type_date_time_theme_id.gif (saved); null for other files.
	 */
	private static String[] gifNameParts(String path) {
		if (path == null) {
			return null;
		}
		String name = new File(path).getName();
		if (!name.toLowerCase().endsWith(".gif")) {
			return null;
		}
		String[] p = name.substring(0, name.length() - 4).split("_");
		if (p[0].equals("gif") && p.length >= 5) {
			return new String[] { p[1], p[2], p[3] };
		}
		if (p[0].equals("picshow") && p.length >= 6) {
			return new String[] { p[1], p[4], p[5] };
		}
		return null;
	}

	/**
	 * Whether the gif is a one-person emoji (not an interactive one).
	 */
	public static boolean isDemojiType(String path) {
		String[] p = gifNameParts(path);
		return p != null && String.valueOf(DEmojiItem.TYPE_COMM_DEMOJI).equals(p[0]);
	}

	/**
	 * Puts the emoji gif's theme id as key and item id as value; false when the file is no
	 * emoji gif.
	 */
	public static boolean addGifIdInfo(String path, Map<String, String> data) {
		String[] p = gifNameParts(path);
		if (p == null) {
			return false;
		}
		data.put(p[1], p[2]);
		return true;
	}
}
