/*
 * Abstract base for list-cell holders that listen for download messages and keep the adapter they
 * belong to. It offers long toasts built from the application context, so subclasses need no
 * Context of their own.
 */
package com.tencent.qqpicshow.ui.viewholder;

import android.widget.BaseAdapter;
import android.widget.Toast;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.resource.Listener;

public abstract class ViewHolder implements Listener<DownloadMsg>{
	
	protected BaseAdapter mAdapter;
	
	protected abstract void release();
	
	protected void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
	}
	
	protected void showToast(String string) {
		Toast.makeText(Configuration.getApplication(), string, Toast.LENGTH_LONG).show();
	}
	
	protected void showToast(int resId) {
		Toast.makeText(Configuration.getApplication(), resId, Toast.LENGTH_LONG).show();
	}
}
