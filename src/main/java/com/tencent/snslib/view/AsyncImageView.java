/*
 * Keeps at most one download per view. setImage drops the previous task, shows a cached file at
 * once, or else downloads to the cache file and shows the decoded bitmap when the task finishes.
 * The file path comes from HashCacheStorage keyed by the URL, so the next call finds the file.
 */
package com.tencent.snslib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.connectivity.http.HttpDownloadTask;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.task.TaskManager;

import java.io.File;

import org.apache.http.HttpResponse;

/**
 * An ImageView that shows a picture from a URL, downloaded once into the hash cache.
 */
public class AsyncImageView extends ImageView {

	/**
	 * The pending download, or null when none is running.
	 */
	private HttpDownloadTask<Bitmap> task;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the picture at url: from the cache at once, else when its download ends. */
	public void setImage(final String url) {
		if (task != null) {
			// Listeners go first, so a late result for the old URL cannot replace the new image.
			task.removeAllTaskListeners();
			task.cancel();
			task = null;
		}
		final File file = new HashCacheStorage(url).getFile();
		if (file.exists()) {
			// decodeFile gives null for an unreadable file, which clears the view.
			setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			return;
		}
		task = new HttpDownloadTask<Bitmap>() {
			{
				// An anonymous class has no constructor, so the instance initializer sets the URL
				// and target file.
				init(url, file);
			}

			@Override
			protected Bitmap processResponse(HttpResponse response) {
				// The body is already in the download file, so the bitmap is decoded from disk.
				return BitmapFactory.decodeFile(getDownloadFile().getPath());
			}
		};
		task.addTaskListener(new TaskListener<Bitmap>() {
			@Override
			public void onTaskStart() {
			}

			@Override
			public void onTaskProgressUpdated(int totalSize, int currentSize) {
			}

			@Override
			public void onTaskFinished(Bitmap result) {
				// A null result means decoding failed, and the current image is kept.
				if (result != null)
					setImageBitmap(result);
			}

			@Override
			public void onTaskCancelled(Bitmap result) {
			}

			@Override
			public void onTaskFailed(Bitmap result, TaskException e) {
			}
		});
		TaskManager.push(task);
	}
}
