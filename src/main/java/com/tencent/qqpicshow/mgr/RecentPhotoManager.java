/*
 * Picks the path of the newest known photo and returns it only if that photo was taken no more
 * than 30 seconds ago. It compares one photo recorded by the app through setSelfTakenInfo with the
 * newest image in the device's MediaStore, which is queried on each call. The result is null when
 * the chosen photo is older than the limit.
 */
package com.tencent.qqpicshow.mgr;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tencent.qqpicshow.model.PhotoTakenInfo;
import com.tencent.snslib.statistics.TSLog;

public class RecentPhotoManager {
	/**
	 * Limit in seconds; it is compared with a millisecond difference after integer division by
	 * 1000.
	 */
	public final static long TIME_DIFF_BETWEEN_RECENT_PHOTO_AND_NOW_IN_SEC = 30;
	
	private static RecentPhotoManager mInstance = null;
	/**
	 * Created in the constructor and only updated afterwards, so it is never null when compared.
	 */
	private PhotoTakenInfo mSelfTakenInfo = null;
	protected RecentPhotoManager(){
		mSelfTakenInfo = new PhotoTakenInfo();
	}

	public synchronized static RecentPhotoManager getInstance()
	{
		if(mInstance == null)
			mInstance = new RecentPhotoManager();
		return mInstance;
	}
	
	/**
	 * remember the photo taken by the app itself
	 * @param path
	 * @param time
	 */
	public void setSelfTakenInfo(String path, long time)
	{
		TSLog.d("setSelfTakenInfo, path:"+path+",time:"+time);
		
		// An empty path is ignored, and the previously recorded photo stays in place.
		if(TextUtils.isEmpty(path))
			return;
		mSelfTakenInfo.setFilePath(path);
		mSelfTakenInfo.setTakenTime(time);
	}
	/**
	 * from myself picture, or the phone's gallery
	 * @param ctx
	 * @return
	 */
	public String getRecentPhotoPath(Context ctx) {
		String result = null;
		PhotoTakenInfo recentGalleryPhoto = getRecentImagesFromPhone(ctx);
		PhotoTakenInfo minTimeObj = mSelfTakenInfo;
		// The gallery photo wins only when its taken time is strictly later; on a tie the app's
		// own photo is kept.
		if(recentGalleryPhoto != null &&recentGalleryPhoto.getTakenTime()>mSelfTakenInfo.getTakenTime())
		{
			TSLog.d("from system gallery.");
			minTimeObj = recentGalleryPhoto;
		}

		// Example: a photo taken 30999 ms ago gives 30 after integer division, which is within the
		// limit; one taken 31000 ms ago gives 31 and returns null.
		if(isTimeDiff30Sec(minTimeObj.getTakenTime()))
		{
			TSLog.d("time diff less than 30s");
			result = minTimeObj.getFilePath();
		}
		else
		{
			TSLog.d("time diff more than 30s");
		}
		return result;
	}
	
	/**
	 * time diff between now and t1 <= 30s
	 * @param t1
	 * @return
	 */
	private boolean isTimeDiff30Sec(long t1)
	{
		TSLog.d("time diff:"+(System.currentTimeMillis()-t1)/1000);
		return (System.currentTimeMillis()-t1)/1000 <= TIME_DIFF_BETWEEN_RECENT_PHOTO_AND_NOW_IN_SEC;
	}
	
	private PhotoTakenInfo getRecentImagesFromPhone(Context ctx) {
		PhotoTakenInfo systemPhotoInfo = null;
		if(ctx == null)
		{
			TSLog.e("error, context is null");
		}
		else
		{
			// The column order matters: index 1 is the file path and index 2 is the taken time, as
			// read below.
			String[] projection = { MediaStore.Images.Thumbnails._ID,MediaStore.Images.Thumbnails.DATA,  MediaStore.Images.Media.DATE_TAKEN };

			ContentResolver cr = ctx.getContentResolver();
			// Sorting by DATE_TAKEN descending puts the newest image in the first row, so only
			// that row is read.
			Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							projection, // Which columns to return
							null, // Return all rows
							null, (MediaStore.Images.Media.DATE_TAKEN+" DESC"));
			long delta = 0;
			if (cursor != null && cursor.getCount()>0) {
				int count = cursor.getCount();
				TSLog.d("count:" + count);
				cursor.moveToFirst();
				String path = cursor.getString(1);
				String timeTaken = cursor.getString(2);
				systemPhotoInfo = new PhotoTakenInfo();
				systemPhotoInfo.setFilePath(path);
				// When DATE_TAKEN is empty, the taken time is left at its default and only the
				// path is set.
				if (!TextUtils.isEmpty(timeTaken)) 
				{
					long timeTakenLong = Long.valueOf(timeTaken);
					systemPhotoInfo.setTakenTime(timeTakenLong);
					delta = System.currentTimeMillis()-timeTakenLong;
				}
				TSLog.d("path:" + path + ",timeTaken:" + timeTaken+",delta:"+delta/1000);
			}
			// The cursor is closed whether or not it had rows.
			if (cursor != null) {
				cursor.close();
			}
		}
		return systemPhotoInfo;
	}

}
