/*
 * Hosts a head ImageView and a body ImageView inflated from single_model. setHeadBitmap crops the
 * Head region (looked up by mask id in HeadManager) out of the given bitmap on a worker thread and
 * scales it to the head view's measured height. It then posts MSG_CODE_HEAD_IMG_PREPARED to
 * mHandler, which shows the result, marks the status as ADDED_HEAD and fires the callback. Head
 * clicks are forwarded with the current status while clickable, and isDataReady needs both a live
 * head bitmap and an outline.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.listener.OnModelHeadClickedListener;
import com.tencent.qqpicshow.model.Head;
import com.tencent.qqpicshow.model.HeadManager;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;

/**
 * 简单模特的自定义view 包括： 服饰、头像两张图
 */
public class SingleModelView extends LinearLayout implements View.OnClickListener {

	/**
	 * interface to deliver Head-Image created event
	 */
	public static interface OnHeadBitmapCreatedListener {
		public void onHeadBitmapCreated();
	}

	public static final int SINGLE_MODEL_STATUS_ADDED_HEAD = 1;
	public static final int SINGLE_MODEL_STATUS_NO_HEAD = 2;
	/**
	 * Starts as NO_HEAD and is switched to ADDED_HEAD only by mHandler; onClick passes it to the
	 * head-click listener.
	 */
	private int mStatus = SINGLE_MODEL_STATUS_NO_HEAD;

	/**
	 * The unscaled bitmap handed to setHeadBitmap, kept for getBitmap and isDataReady; recycle()
	 * does not touch it.
	 */
	private Bitmap mHeadBitmap;
	/**
	 * Assigned on the worker thread in setHeadBitmap and read by mHandler; null when scaling
	 * produced nothing.
	 */
	private Bitmap mScaledBitmap = null;

	private float[] mOutline;
	private OnHeadBitmapCreatedListener mCallback;
	private Context mCtx;
	private LayoutInflater mInflater;
	private ImageView mModelHeadImageView;
	private ImageView mModelBodyImageView;

	public static final int MSG_CODE_HEAD_IMG_PREPARED = 0x101;
	/**
	 * Created without an explicit Looper, so it handles messages on the thread that constructed
	 * the view, which is where the ImageView is updated.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == MSG_CODE_HEAD_IMG_PREPARED) {
				// A null result means getScaledBitmap failed, so the previous image and status are
				// kept and the callback is not fired.
				if (mScaledBitmap != null) {
					mModelHeadImageView.setImageBitmap(mScaledBitmap);
					mStatus = SINGLE_MODEL_STATUS_ADDED_HEAD;
					if (mCallback != null) {
						mCallback.onHeadBitmapCreated();
					}
				}
			}
		}

	};

	private OnModelHeadClickedListener mHeadClickedListener;

	/**
	 * When false, onClick returns at once and head taps are not forwarded.
	 */
	private boolean mIsClickable = true;

	public void setIsClickable(boolean isClickable) {
		this.mIsClickable = isClickable;
	}

	public void setOnModelHeadClickedListener(OnModelHeadClickedListener listener) {
		mHeadClickedListener = listener;
	}

	public void setLeftMargin() {
		if (mModelHeadImageView != null) {
			LayoutParams headParams = (LayoutParams) mModelHeadImageView.getLayoutParams();
			headParams.leftMargin = 4;
		}
	}

	/**
	 * Returns null if the mask id has no Head, the source is null or recycled, or
	 * BitmapUtil.createBitmap returns null. As a side effect it sets the head view's bottom
	 * margin.
	 */
	private Bitmap getScaledBitmap(Bitmap orgBitmap, int maskId, int viewH) {
		Bitmap bmp = null;

		Head head = HeadManager.getInstance().getHeadById(maskId);
		if (head != null) {

			Rect srcRect = new Rect(head.rectLeft, head.rectTop, head.rectRight, head.rectBottom);
			int dstH = viewH;
			int dstW = 0;
			// Both branches compute the same width: srcWidth * viewH / srcHeight. For example, a
			// 100x200 region with viewH 300 gives scale 1.5 and a 150x300 target.
			if (srcRect.height() < viewH) {
				float scale = viewH / (srcRect.height() * 1f);
				dstW = (int) (srcRect.width() * scale);
			} else {
				float dstAspectRatio = dstH / (srcRect.height() * 1f);
				dstW = (int) (srcRect.width() * dstAspectRatio);
			}
			Rect dsrRect = new Rect(0, 0, dstW, dstH);
			if (orgBitmap != null && !orgBitmap.isRecycled()) {
				bmp = BitmapUtil.createBitmap(dsrRect.width(), dsrRect.height(), Bitmap.Config.ARGB_8888);
				if (bmp != null) {
					Canvas canvas = new Canvas(bmp);
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					canvas.drawBitmap(orgBitmap, srcRect, dsrRect, paint);
					// The bottom margin is made negative by the head's chinY scaled at the same
					// rate, e.g. chinY 180 at rate 1.5 gives -270.
					LayoutParams headParams = (LayoutParams) mModelHeadImageView.getLayoutParams();
					float rate = dstH * 1f / srcRect.height();
					TSLog.d("chinY:" + head.chinY);
					headParams.bottomMargin = (int) (-1 * head.chinY * rate);
				}
			}
		}

		return bmp;
	}

	/**
	 * 替换头像：在后台线程中缩放头像，完成后显示并回调
	 * 
	 * @param bitmap
	 *            不锁定，由应用管理
	 * @param lis
	 */
	public void setHeadBitmap(Bitmap bitmap, final int maskId, OnHeadBitmapCreatedListener lis) {
		// The listener is replaced before validation, so it changes even when the method returns
		// early.
		mCallback = lis;
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		TSLog.d("width:" + bitmap.getWidth() + ",height:" + bitmap.getHeight());
		if (mModelHeadImageView == null) {
			return;
		}
		mHeadBitmap = bitmap;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The measured height is read when the thread runs, so the head view should
				// already be measured for a non-zero target height.
				mScaledBitmap = getScaledBitmap(bitmap, maskId,
						mModelHeadImageView.getMeasuredHeight());
				mHandler.obtainMessage(MSG_CODE_HEAD_IMG_PREPARED).sendToTarget();
			}
		}).start();
	}

	public Bitmap getBitmap() {
		return mHeadBitmap;
	}

	public SingleModelView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mCtx = ctx;
		initUI();
	}

	public void setHeadImage(int resid) {
		mModelHeadImageView.setImageResource(resid);
	}

	public void setBodyImage(int resid) {
		mModelBodyImageView.setBackgroundResource(resid);

	}

	public void setOutline(float[] outline) {
		mOutline = outline;
	}

	public float[] getOutline() {
		return mOutline;
	}

	public boolean isDataReady() {
		return mHeadBitmap != null && !mHeadBitmap.isRecycled() && mOutline != null;
	}

	@Override
	public void onClick(View v) {
		if (!mIsClickable) {
			return;
		}
		switch (v.getId()) {
			case R.id.single_model_head_iv:
				if (mHeadClickedListener != null) {
					mHeadClickedListener.onModelHeadClicked(mStatus, SingleModelView.this);
				}
				break;
		}
	}

	private void initUI() {
		mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.single_model, this);

		/**
		 * 1. 初始化头像 imageview 2. 注册点击回调 3. 初始化服饰 imageview
		 */
		mModelHeadImageView = (ImageView) findViewById(R.id.single_model_head_iv);
		mModelHeadImageView.setOnClickListener(this);
		mModelBodyImageView = (ImageView) findViewById(R.id.single_model_body_iv);

	}

	/**
	 * 释放缩放后的头像内存
	 */
	public void recycle() {
		// Only the scaled copy is released; the bitmap passed to setHeadBitmap stays owned by the
		// caller.
		if (mScaledBitmap != null && !mScaledBitmap.isRecycled()) {
			mScaledBitmap.recycle();
		}
	}

}
