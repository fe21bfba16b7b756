/*
 * Reads MediaStore external images to list albums (buckets) with cover, date and picture count,
 * and keeps shared static state such as a list scroll position and size constants. queryBuckets
 * runs one grouped query for buckets, newest first, and keeps the first row seen per bucket as its
 * cover. It then runs one count query per bucket through queryNumEntries. Query failures are
 * logged, not thrown: queryBuckets returns what it collected and queryNumEntries returns 0.
 */
package com.tencent.qqpicshow.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Thumbnails;

import com.tencent.qqpicshow.model.QQAlbumInfo;
import com.tencent.snslib.statistics.TSLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumUtil {

	public static final int PHOTO_WIDTH = 170;
	public static final int PHOTO_HEIGHT = 170;

	/**
	 * 缓存图片的大小范围
	 */
	private static final int MAX_PHOTO_WIDTH_OF_CACHE = 65535;
	private static final int MAX_PHOTO_HEIGHT_OF_CACHE = 65535;

	/**
	 * 记录搜索到的最大条数
	 */
	private static final int MAX_SEARCH_RECORD_NUM = 600;

	public static final String[] PROJECTION_THUMB = { Thumbnails.DATA };

	private static final String TAG = AlbumUtil.class.getSimpleName();

	/**
	 * The pattern is applied in the static block below, so the shared formatter has it once the
	 * class is initialized.
	 */
	public static SimpleDateFormat dateFormatter = new SimpleDateFormat();
	static {
		dateFormatter.applyPattern("yyyy-MM-dd:HH:mm:ss:SSS");
	}
	/**
	 * 相册列表的相册item第一个可见的index
	 */
	public static int albumListFirstVisiblePos = 0;

	/**
	 * 相册列表的相册item的图片列表第一个可见的index
	 */
	private static Map<String, Integer> albumPhotoListFirstPosMap = new HashMap<String, Integer>();

	/**
	 * 图片路径和宽高的对应键值对
	 */
	private static Map<String, Integer> pathWHMap = new HashMap<String, Integer>();

	private static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	// 闭合 WHERE 的括号以插入 GROUP BY，即 _size>0) GROUP BY (1
	private static final String BUCKET_SELECTION = ImageColumns.SIZE + ">0) GROUP BY (1";

	/**
	 * The MAX(date_modified) column is aliased back to date_modified, so each group reports its
	 * newest date, and the DESC sort orders buckets by that date.
	 */
	private static final String[] PROJECTION_BUCKET = { ImageColumns.BUCKET_ID,
			ImageColumns.BUCKET_DISPLAY_NAME,
			"MAX(" + ImageColumns.DATE_MODIFIED + ") as "
					+ ImageColumns.DATE_MODIFIED, ImageColumns.DATA,
			ImageColumns._ID };

	/**
	 * 相册分类
	 */
	public static List<QQAlbumInfo> queryBuckets(Context context,
			int albumType) {
		Cursor cursor = null;
		List<QQAlbumInfo> buckets = new ArrayList<QQAlbumInfo>();
		try {
		    long beginTime = System.currentTimeMillis();
			cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					PROJECTION_BUCKET, BUCKET_SELECTION, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");

			long deltaTime = System.currentTimeMillis() - beginTime;
			TSLog.d(TAG, "queryBuckets(),obtainCursorCostTime is:"
					+ deltaTime);

			long beginReadDataTime = System.currentTimeMillis();
			if (cursor != null) {
				beginTime = System.currentTimeMillis();
				while (cursor.moveToNext()) {
					String bucketID = cursor.getString(cursor
							.getColumnIndex(ImageColumns.BUCKET_ID));// 图片文件夹ID
					String bucketName = cursor
							.getString(cursor
									.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));// 图片文件夹名

					// Rows without a bucket id or name are skipped, so they never form an album.
					if (isEmpty(bucketID) || isEmpty(bucketName)) {
						continue;
					}

					QQAlbumInfo bucket = new QQAlbumInfo(bucketID, bucketName);
					// Duplicates are judged by QQAlbumInfo equality; only the first row for a
					// bucket, the newest under the DESC order, sets its cover path, date and id.
					if (!buckets.contains(bucket)) {
						String bucketCover = cursor.getString(cursor
								.getColumnIndex(ImageColumns.DATA));// 封面图片路径

						long coverDate = cursor.getLong(cursor
								.getColumnIndex(ImageColumns.DATE_MODIFIED));

						long coverID = cursor.getLong(cursor
								.getColumnIndex(ImageColumns._ID));

						bucket.setCoverDate(coverDate);
						bucket.setCover(bucketCover);
						bucket.setCoverId(coverID);
						buckets.add(bucket);
					}
				}
				deltaTime = System.currentTimeMillis() - beginTime;
				TSLog.d(TAG, "queryBuckets(),readCoverCostTime is:"
						+ deltaTime);

				beginTime = System.currentTimeMillis();
				// One extra query runs per bucket: ten buckets cost ten count queries after the
				// main one, each logged with its time.
				for (QQAlbumInfo bucket : buckets) {
				    long beginQueryTime = System.currentTimeMillis();

					// Counts are limited to the given bucket id and to images whose size is above
					// 0, matching the size filter of the bucket query.
					String selection = ImageColumns.BUCKET_ID + "=? and " + IMAGE_WHERE;
					int count = queryNumEntries(context,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							PROJECTION_BUCKET_COUNT, selection,
							new String[] { bucket.getBuketID() });
					long queryDeltaTime = System.currentTimeMillis() - beginQueryTime;
					TSLog.d(TAG, "queryBuckets(),queryOneNumCostTime is:"
							+ queryDeltaTime);
					bucket.setImageCount(count);
				}
								
				deltaTime = System.currentTimeMillis() - beginTime;
				TSLog.d(TAG, "queryBuckets(),queryNumCostTime is:"
						+ deltaTime);
			}

			deltaTime = System.currentTimeMillis() - beginReadDataTime;
			TSLog.d(TAG, "queryBuckets(),readDataCostTime is:"
					+ deltaTime);

		} catch (Exception ex) {
			// A failure part way leaves the buckets already added in the list, so callers get a
			// partial list rather than an exception; the finally block closes the cursor either
			// way.
			TSLog.d(TAG, "queryBuckets(),query failed",  ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return buckets;
	}

	public static int queryNumEntries(Context context, Uri uri,
			String[] projection, String selection) {
		return queryNumEntries(context, uri, projection, selection, null);
	}

	public static int queryNumEntries(Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			// The count is read from column 0, the single count column of PROJECTION_BUCKET_COUNT.
			// A null cursor throws inside the try and ends as 0 through the catch.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} catch (Throwable e) {
			TSLog.d(TAG, "queryNumEntries,query failed",  e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	private static final String IMAGE_WHERE = ImageColumns.SIZE + ">0";
	private static final String IMAGE_ORDER_BY = ImageColumns.DATE_MODIFIED
			+ " DESC";

	private static final String BUCKET_ORDER_BY = ImageColumns.DATE_MODIFIED
			+ " DESC";
	private static final String BUCKET_COUNT_WHERE = IMAGE_WHERE;
	/**
	 * count(_data) counts the rows whose data path is not null, returned under the name count.
	 */
	private static final String[] PROJECTION_BUCKET_COUNT = { "count( " + ImageColumns.DATA + ") as count" };

}
