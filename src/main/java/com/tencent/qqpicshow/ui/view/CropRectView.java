/*
 * Draws a crop frame over an image: everything outside a rectangle is dimmed, and a white
 * one-pixel border is drawn just outside it. The rectangle comes from a CropViewConfiguration on
 * each draw, or from updateRect when none is set. After the first draw with a handler supplied by
 * setScaleData, it reports the smallest and largest allowed zoom to the crop activity through that
 * handler. updateView rearms that report. The getView accessors expose the rectangle's edges.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qqpicshow.ui.activity.CropBaseActivity;

public class CropRectView extends View {
	private int top = 0;
	private int left = 0;
	private int right = 0;
	private int bottom = 0;
	/**
	 * Set once the zoom limits have been sent, so onDraw reports them only once until updateView
	 * clears it.
	 */
	private boolean initFlag = false;
	private int imgWidth;
	private int imgHeight;
	/**
	 * The screen size bounds the dimmed area; until setScaleData supplies it, both values are zero
	 * and the dim bands stay empty.
	 */
	private int screenWidth;
	private int screenHeight;
	private Handler handler;
	private CropViewConfiguration mConfig;
	private String mCropMode;

	public CropRectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CropRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CropRectView(Context context) {
		super(context);
	}

	/**
	 * 设置缩放时的相关数据
	 * 
	 * @param handler
	 * @param imgWidth
	 * @param imgHeight
	 * @param screenWidth
	 * @param screenHeight
	 */
	public void setScaleData(Handler handler, int imgWidth, int imgHeight,
			int screenWidth, int screenHeight) {
		this.handler = handler;
		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	/**
	 * 获取矩形的距屏幕顶端Y坐标
	 * 
	 * @return Y坐标
	 */
	public int getViewTop() {

		return top;
	}
	
	public String toString(){
		return "CropRectView{" +
				"top=" + top +
				", left=" + left +
				", right=" + right +
				", bottom=" + bottom +
				", getTop:" + getTop() + 
				", getBottom:" + getBottom() + 
				", getLeft:" + getLeft() + 
				", getRight:" + getRight() + "}"; 
	}

	/**
	 * 获取矩形左边的X坐标
	 * 
	 * @return X坐标
	 */
	public int getViewLeft() {
		return left;
	}

	/**
	 * 获取矩形右边的X坐标
	 * 
	 * @return X坐标
	 */
	public int getViewRight() {
		return right;
	}

	/**
	 * 获取矩形底边的Y坐标
	 * 
	 * @return Y坐标
	 */
	public int getViewBottom() {
		return bottom;
	}

	/**
	 * 设置模式
	 * 
	 * @param mode
	 *            模式
	 */
	public void setCropMode(String mode) {
		mCropMode = mode;
	}

	/**
	 * 设置剪切矩阵配置
	 * @param computor
	 */
	public void setmConfig(CropViewConfiguration computor) {
		this.mConfig = computor;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(0xB0000000);

		if (mConfig != null) {
			int width = this.getWidth();
			int height = this.getHeight();
			// When a configuration is set, the rectangle is recomputed from the view's current
			// size on every draw, replacing any value given to updateRect.
			Rect r = mConfig.computeCropRect(width, height);
			updateRect(r);
		}
		
		// The four dim bands lie above, left of, right of and below the rectangle; right and
		// bottom are treated as inclusive edges, hence the +1.
		canvas.drawRect(0, 0, screenWidth, top, paint);
		canvas.drawRect(0, top, left, bottom + 1, paint);
		canvas.drawRect(right + 1, top, screenWidth, bottom + 1, paint);
		canvas.drawRect(0, bottom + 1, screenWidth, screenHeight, paint);

		// 画出边框
		paint.setColor(0xFFFFFFFF);
		paint.setAntiAlias(true);
		canvas.drawLine(left - 1, top - 1, right + 1, top - 1, paint);
		canvas.drawLine(left - 1, top - 1, left - 1, bottom + 1, paint);
		canvas.drawLine(left - 1, bottom + 1, right + 1, bottom + 1, paint);
		canvas.drawLine(right + 1, bottom + 1, right + 1, top - 1, paint);
		
		if (!initFlag && handler != null) {
			Message message = handler.obtainMessage();
			message.what = CropBaseActivity.CALCULATE_MIN_SCALE;
			// The minimum zoom is a quarter of the fitting scale and travels as a float in obj.
			// arg1 holds only an int, so the maximum is sent in thousandths; for example, 0.503
			// becomes 503.
			message.obj = (float) (calculateScale() * 0.25);
			message.arg1 = (int) (calculateMaxScale() * 1000);
			initFlag = true;
			handler.sendMessage(message);
		}
	}

	/**
	 * 更新剪切区域
	 * @param rect
	 */
	public void updateRect(Rect rect) {
		left = rect.left;
		top = rect.top;
		right = rect.right;
		bottom = rect.bottom;
	}

	/**
	 * 位置变换时调用，保证重绘
	 */
	public void updateView() {
		// Clearing the flag makes the next onDraw resend the zoom limits for the current
		// rectangle.
		initFlag = false;
		invalidate();

		Message msg = handler.obtainMessage();
		msg.what = CropBaseActivity.UPDATE_VIEW_RESET_POS;
		handler.sendMessage(msg);

	}

	/**
	 * 计算缩放比例
	 * @return
	 */
	private float calculateScale() {
		// The rectangle's width and height plus two pixels are divided by the image size; for
		// example, left 10, right 309 and an image 600 wide give 302/600 ≈ 0.503. The smaller
		// ratio fits the whole image inside the frame. The larger one, used when useMaxScale is
		// true, makes the image cover the frame.
		float width_scale = (float) (right - left + 2) / imgWidth;
		float height_scale = (float) (bottom - top + 2) / imgHeight;
		if ((mConfig != null) && mConfig.useMaxScale()) {
			return Math.max(width_scale, height_scale);
		}
		return Math.min(width_scale, height_scale);
	}

	/**
	 * 获取缩放的最大值
	 * @return
	 */
	private float calculateMaxScale(){
		// Always the larger ratio, the scale at which the image just covers the crop frame in both
		// directions.
		float width_scale = (float) (right - left + 2) / imgWidth;
		float height_scale = (float) (bottom - top + 2) / imgHeight;
		return Math.max(width_scale, height_scale);
	}

	/**
	 * 描述剪切区域的接口
	 */
	public interface CropViewConfiguration {
		/**
		 * Receives the view's width and height; onDraw treats the returned right and bottom as
		 * inclusive edges.
		 */
		Rect computeCropRect(int width, int height);

		/**
		 * When true, calculateScale picks the larger of the two ratios instead of the smaller.
		 */
		boolean useMaxScale();

	}

}
