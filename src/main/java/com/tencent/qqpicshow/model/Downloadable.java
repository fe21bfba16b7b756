/*
 * Base for items that download something: it keeps an integer state and a list of state listeners.
 * setDownloadState stores the state and broadcasts a cached progress message carrying that value
 * through notifyDownloadMsg. Subclasses supply startDownload and stopDownload.
 */
package com.tencent.qqpicshow.model;

import com.tencent.qqpicshow.resource.Listener;
import com.tencent.snslib.statistics.TSLog;

import java.util.LinkedList;
import java.util.List;

public abstract class Downloadable
{
	public static final int UNDOWNLOAD_STATE = 0;
	public static final int ADD_TO_DOWNLOAD_STATE = 1;
	public static final int START_DOWNLOAD_STATE = 2;
	public static final int DOWNLOAD_FINISHED = 100;
	public static final int DOWNLOAD_FAIL = Integer.MAX_VALUE;
	public boolean downloadSarted = false;
	
	protected int mState = UNDOWNLOAD_STATE;
	
	/**
	 * Created lazily by addStateListener; every other method does nothing while it is null.
	 */
	protected List<Listener<DownloadMsg>> mStateListener = null;

	public abstract void startDownload();
	public abstract void stopDownload();
	
	public int getDownloadState()
	{
		return mState;
	}

	public void addStateListener(Listener<DownloadMsg> l)
	{
		// The lock on this guards the lazy creation, and the list's own lock guards the add. A
		// listener that is already present is not added again.
		synchronized (this)
		{
			if (mStateListener == null)
			{
				mStateListener = new LinkedList<Listener<DownloadMsg>>();
			}
		}
		synchronized (mStateListener)
		{
			if (!mStateListener.contains(l))
			{
				mStateListener.add(l);
			}
		}
	}

	public void removeViewListener()
	{
		if (mStateListener != null)
		{
			synchronized (mStateListener)
			{
				for (int i = mStateListener.size() - 1; i > 0; i--)
				{
					mStateListener.remove(i);
				}
			}
		}
	}

	protected void notifyDownloadMsg(DownloadMsg msg)
	{
		if (mStateListener != null)
		{
			synchronized (mStateListener)
			{
				TSLog.v("mStateListener.size:" + mStateListener.size());
				// Listeners are called from last to first; an exception from one is logged and the
				// rest are still notified.
				for (int i = mStateListener.size() - 1; i >= 0; i--)
				{
					try
					{
						Listener<DownloadMsg> l = mStateListener.get(i);
						if (l != null)
						{
							TSLog.v("notify ui");
							l.onUpdate(msg);
						}
					}
					catch (Exception ex)
					{
						TSLog.e("update downloadable error:" + ex.toString());
						ex.printStackTrace();
					}
				}
			}
		}

	}

	protected void updateProgress()
	{
		TSLog.v("updateProgress");
		// createProgressMsg returns a shared message for each state value, so listeners receive
		// the same object for equal states.
		notifyDownloadMsg(DownloadMsg.createProgressMsg(mState));
	}

	public void removeStateListener(Listener<DownloadMsg> l)
	{
		if (mStateListener != null)
		{
			synchronized (mStateListener)
			{
				mStateListener.remove(l);
			}
		}
	}

	public void recoverDownloadState()
	{
		mState = UNDOWNLOAD_STATE;
	}

	public void setDownloadState(int processState)
	{
		mState = processState;
		updateProgress();
	}
}
