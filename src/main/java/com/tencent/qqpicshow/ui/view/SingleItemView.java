/*
 * An ImageView item that shows a default icon, asks a shared picture loader for its image, and
 * forwards clicks to its parent container with its item id. Setters return the view itself for
 * chaining. setPicLoader and setImageSize must come before setImageUrl, because the load request
 * is built from the loader and the layout size when the URL is set. doRelease drops the loader and
 * parent, after which clicks and new loads do nothing.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.listener.IViewReleaseCallback;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.activity.BatchItemActivity;
import com.tencent.snslib.statistics.TSLog;

import org.apache.http.util.TextUtils;

public class SingleItemView extends ImageView implements
		ResLoadPicThread.LoadPicData.CallBack, IViewReleaseCallback, View.OnClickListener {
	private ItemsContainerView mParentView;
	private ResLoadPicThread mPicLoader;
	private String mUrl;
	private int mItemId;

	public SingleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// WRAP_CONTENT for both sides until setImageSize overrides it.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setOnClickListener(this);
		setImageResource(R.drawable.default_icon_small);
	}

	public SingleItemView setPicLoader(BatchItemActivity activity) {
		// The loader is taken from the activity and may be shared with other items.
		mPicLoader = activity.getLoader();
		return this;
	}

	public SingleItemView setParent(ItemsContainerView parent) {
		mParentView = parent;
		return this;
	}

	public SingleItemView setItemId(int id) {
		mItemId = id;
		return this;
	}

	public SingleItemView setImageUrl(String url) {
	    TSLog.v("url:"+url);
		// A null or empty URL is ignored, and the previous URL and image stay.
		if (!TextUtils.isEmpty(url)) {
			mUrl = url;
			loadSinglePicTask(mUrl);
		}
		return this;
	}

	public SingleItemView setImageSize(int width, int height) {
		// This works only because the constructor installed layout params; changing the size does
		// not affect a request already made.
		getLayoutParams().width = width;
		getLayoutParams().height = height;
		return this;
	}

	private void loadSinglePicTask(String url) {
		TSLog.v("url:"+url+",w:"+getWidth()+",h:"+getHeight());
		// Without a loader the request is dropped with an error log, not queued.
		if (mPicLoader == null) {
		    TSLog.e("err, loader is null.");
			return;
		}
		ResLoadPicThread.LoadPicData data = new ResLoadPicThread.LoadPicData();
		data.url = url;
		data.view = this;
		// The view is tagged with its URL, and both go into the request.
		data.view.setTag(data.url);
		data.type = 1;
		// The size comes from layout params, not the measured size, so a load requested before
		// layout still has a target; with WRAP_CONTENT the negative constant is passed.
		data.w = getLayoutParams().width;
		data.h = getLayoutParams().height;
		data.handler = this;
		mPicLoader.produce(data);
	}

	/**
	 * Both callbacks only log; nothing in this class sets the bitmap on the view.
	 */
	@Override
	public void onSuccess(View view, Bitmap bitmap, String url) {
		TSLog.v("onSucess");
	}



	@Override
	public void onFail(View view) {
		TSLog.w("onFail");
	}

	@Override
	public void doRelease() {
		mPicLoader = null;
		mParentView = null;
	}

	@Override
	public void onClick(View v) {
		// After doRelease the parent is null, so the click is ignored.
		if (mParentView != null) {
			mParentView.clickItem(mItemId);
		}
	}
}
