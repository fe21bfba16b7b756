/*
 * Abstract base for anything that can be downloaded: it holds a progress state and pushes
 * DownloadMsg updates to registered listeners. Subclasses change the state through
 * setDownloadState, which stores the value and then calls updateProgress. updateProgress builds a
 * message and hands it to notifyDownloadMsg, which delivers it to every listener. The listener
 * list is created lazily and is locked on itself for each add, remove, clear and broadcast.
 */
package com.tencent.qqpicshow.model.downloadable;

import com.tencent.qqpicshow.resource.Listener;
import com.tencent.snslib.statistics.TSLog;

import java.util.LinkedList;
import java.util.List;

/**
 *         (下载)
 */
public abstract class Downloadable {
	public static final int ADD_TO_DOWNLOAD_STATE = 1;
	public static final int START_DOWNLOAD_STATE = 2;

	/**
	 * Sentinel far above DOWNLOAD_FINISHED (100), so a failed download is never mistaken for a
	 * progress value.
	 */
	public static final int DOWNLOAD_FAIL = Integer.MAX_VALUE;
	public static final int DOWNLOAD_FINISHED = 100;
	public static final int UNDOWNLOAD_STATE = 0;

	public boolean downloadSarted = false;

	/**
	 * Volatile so that a value written on a download thread is seen by readers on other threads
	 * without locking.
	 */
	protected volatile int mState = UNDOWNLOAD_STATE;

	protected List<Listener<DownloadMsg>> mStateListener = null;

	protected void updateProgress() {
		TSLog.v("updateProgress");
		notifyDownloadMsg(DownloadMsg.createProgressMsg(mState));
	}

	protected void notifyDownloadMsg(DownloadMsg msg) {
		if (mStateListener != null) {
			synchronized (mStateListener) {
				TSLog.v("mStateListener.size:" + mStateListener.size());
				// Each listener is called while the list lock is held, and exceptions are caught
				// per listener, so one throwing listener does not stop the others from being
				// notified.
				for (int i = 0; i < mStateListener.size(); i++) {
					try {
						Listener<DownloadMsg> v = mStateListener.get(i);
						if (v != null) {
							TSLog.v("notify ui");
							v.onUpdate(msg);
						}
					} catch (Exception e) {
						TSLog.e("update downloadable error:" + e.toString());
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void setDownloadState(int state) {
		mState = state;
		updateProgress();
	}

	public int getDownloadState() {
		return mState;
	}

	/**
	 * Resets the state without calling updateProgress, so listeners are not told about the reset.
	 */
	public void recoverDownloadState() {
		mState = UNDOWNLOAD_STATE;
	}

	public void addStateListener(Listener<DownloadMsg> l) {
		// Locking on this makes the lazy creation happen once, even when two threads add listeners
		// at the same time.
		synchronized (this) {
			if (mStateListener == null)
				mStateListener = new LinkedList<Listener<DownloadMsg>>();
		}

		synchronized (mStateListener) {
			// Duplicates are dropped by equals, so adding the same listener twice still gives only
			// one notification per message.
			if (!mStateListener.contains(l)) {
				mStateListener.add(l);
			}
		}
	}

	public void removeStateListener(Listener<DownloadMsg> l) {
		if (mStateListener != null) {
			synchronized (mStateListener) {
				mStateListener.remove(l);
			}
		}
	}

	public void removeViewListener() {
		if (mStateListener != null) {
			synchronized (mStateListener) {
				mStateListener.clear();
			}
		}
	}

	public abstract void startDownload();

	public abstract void stopDownload();
}
