/*
 * Shows one movable picture item. It can be dragged with one finger, pinched to scale and rotate
 * with two, or scaled and rotated through a DragControlImageView handle. Each gesture rebuilds
 * matrix1 from the snapshot savedMatrix, and matrixCheck then turns matrix1 into the transformed
 * bounding box (bitmapMargin*, bitmapWidth/Height, midX/midY, rotateAngel) used for hit testing
 * and layout. Progress goes out through the Handler: messages with what 1 while moving and what 4
 * when a gesture ends; setItemImageMatrix replays such a record. doInit must run before drawing or
 * setDragControlImageView, and setImageBitmap, setHandler and setDragControlImageView must run
 * before touch events arrive.
 */
package com.tencent.qqpicshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.ItemImageMsg;
import com.tencent.qqpicshow.util.BitmapUtil;

public class ItemImageView extends ImageView {
	private static final String TAG = "ItemImageView";
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private Bitmap controlBitmap;
	private Bitmap backgroudBitmap;
	/**
	 * Size of the bitmap that createPhoto renders; set by doInit.
	 */
	int widthScreen;
	int heightScreen;
	/**
	 * First touch point at ACTION_DOWN, or the handle point passed to initActionDown; drag offsets
	 * are measured from it.
	 */
	float x_down = 0;
	float y_down = 0;
	PointF start = new PointF();
	/**
	 * Pivot for scaling and rotation: the midpoint of two fingers, or the centre of the item
	 * bounds when the handle drives the change.
	 */
	PointF mid = new PointF();
	/**
	 * Finger distance and angle at gesture start; every move compares against these, not against
	 * the previous move.
	 */
	float oldDist = 1f;
	float oldRotation = 0;
	Bitmap itemBitmap;
	/**
	 * matrix holds the last accepted transform, matrix1 is the working one that onDraw paints, and
	 * savedMatrix is the snapshot a gesture starts from. Because matrixCheck returns false every
	 * time, matrix ends up equal to matrix1 after each move.
	 */
	Matrix matrix = new Matrix();
	Matrix matrix1 = new Matrix();
	Matrix savedMatrix = new Matrix();
	/**
	 * Receives a copy of matrix1 when a record is sent; doInit points it at the object returned by
	 * getImageMatrix.
	 */
	private Matrix historyMatrix = new Matrix();

	private Drawable drawable;
	private String uuid;
	public static final String UUID_FRAME = "uuid_frame";

	public String getUUID() {
		return uuid;
	}

	private Context ctx;

	/**
	 * Transformed bounding box written by matrixCheck: the margins are the top-left corner plus 5
	 * px, while bitmapWidth and bitmapHeight hold the right and bottom edges (extent plus margin),
	 * not the extent itself.
	 */
	private int bitmapMarginLeft;
	private int bitmapWidth;
	private int bitmapHeight;
	private int bitmapMarginTop;

	public float midX;
	public float midY;
	public float rotateAngel;
	private float myScale;

	/**
	 * Throws NullPointerException if doInit has not set uuid yet; onDraw calls this on every draw.
	 */
	public boolean isFrame() {
		return uuid.equals(UUID_FRAME);
	}

	private DragControlImageView mDragControlImageView;

	/**
	 * Needs doInit first, since the handle shows controlBitmap.
	 */
	public void setDragControlImageView(
			DragControlImageView dragControlImageView) {
		mDragControlImageView = dragControlImageView;
		mDragControlImageView.setImageBitmap(controlBitmap);
	}

	/**
	 * Restores a recorded state. savedMatrix and matrix1 take msg.matrix. For operate_type 0 with
	 * a non-zero mid point, matrix1 is rebuilt as a pure scale (setScale drops the stored
	 * translation and rotation) and rotated about the mid point. operate_type -2 resets it to
	 * identity.
	 */
	public void setItemImageMatrix(ItemImageMsg msg) {
		savedMatrix.set(msg.matrix);
		matrix1.set(msg.matrix);

		float[] values = new float[9];
		msg.matrix.getValues(values);
		float[] values1 = new float[9];
		matrix1.getValues(values1);

		ViewGroup.LayoutParams lp = getLayoutParams();

		if (msg.operate_type == 0) {
			// A zero mid point means the record carries no scale or rotation data, so msg.matrix
			// is kept as it is.
			if (msg.midX != 0 || msg.midY != 0) {
				if (msg.scale != 0 && !Float.isNaN(msg.scale))
					matrix1.setScale(msg.scale, msg.scale);

				if (msg.rotateAngel != 0 && !Float.isNaN(msg.rotateAngel))
					matrix1.postRotate(msg.rotateAngel, msg.midX, msg.midY);
			}
		} else if (msg.operate_type == -2) {
			matrix1.setScale(1, 1);
			matrix1.postRotate(0);
		}

		// Applied for every operate_type, on top of whatever matrix1 now holds.
		matrix1.postTranslate(msg.left_margin, msg.top_margin);

		float[] values2 = new float[9];
		matrix1.getValues(values2);
		// Recomputes the margins and bounds so the layout size and padding below fit the restored
		// transform.
		matrixCheck();
		matrix.set(matrix1);

		lp.width = bitmapWidth;
		lp.height = bitmapHeight;
		setPadding(bitmapMarginLeft, bitmapMarginTop, 0, 0);

		setLayoutParams(lp);
		// Makes the next ACTION_DOWN or ACTION_POINTER_DOWN keep this restored savedMatrix instead
		// of overwriting it with matrix.
		tmpRevert = true;
		isSelected = false;
	}

	/**
	 * Toggles whether onDraw adds the background and handle.
	 */
	public void setSelectState() {
		isSelected = !isSelected;
	}

	public void setUnSelected() {
		isSelected = false;
	}

	public void setSelected() {
		isSelected = true;
	}

	/**
	 * NONE, DRAG after one finger goes down, ZOOM after a second one.
	 */
	int mode = NONE;
	boolean matrixCheck = false;
	/**
	 * Starts true, so a new item shows its background and handle until setItemImageMatrix or
	 * setUnSelected clears it.
	 */
	private boolean isSelected = true;
	private Handler handler;
	/**
	 * One message body shared by notifyBitmapChange, notifyBitmapPosChange and getItemImageMsg;
	 * each send rewrites the object that earlier messages point to.
	 */
	private ItemImageMsg itemImageMsg = new ItemImageMsg();

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public ItemImageView(Context context) {
		super(context);
		ctx = context;
		this.setScaleType(ScaleType.MATRIX);

	}

	public ItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		this.setScaleType(ScaleType.MATRIX);
	}

	public ItemImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		this.setScaleType(android.widget.ImageView.ScaleType.MATRIX);
	}

	/*
	 * 初始化bitmap和初始的matrix
	 */
	public void doInit(int widthScreen, int heightScreen, String uuid) {
		// Sets uuid, which isFrame reads, and decodes the background and handle bitmaps used by
		// onDraw and setDragControlImageView.
		this.widthScreen = widthScreen;
		this.heightScreen = heightScreen;
		this.uuid = uuid;
		backgroudBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.item_backgroud);
		controlBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.pic_control_bar_hover);

		matrix = new Matrix();
		historyMatrix = this.getImageMatrix();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Builds a new bitmap rendered through matrix1 on each call, rather than returning the
	 * drawable ImageView holds; itemBitmap must already be set.
	 */
	@Override
	public Drawable getDrawable() {
		Bitmap new_bitmap = BitmapUtil.createBitmap(itemBitmap, 0, 0,
				itemBitmap.getWidth(), itemBitmap.getHeight(), matrix1, true);
		return new BitmapDrawable(new_bitmap);
	}

	@Override
	public void setImageBitmap(final Bitmap bm) {
		// Resets the bounds to the raw bitmap size at the origin; matrixCheck replaces them once a
		// transform is applied.
		itemBitmap = bm;
		super.setImageBitmap(itemBitmap);
		bitmapWidth = itemBitmap.getWidth();
		bitmapHeight = itemBitmap.getHeight();
		bitmapMarginLeft = 0;
		bitmapMarginTop = 0;
	}

	@Override
	// 把item头像的bitmap、背景图片、控制按钮画到画布上，item头像的bitmap的坐标为绝对坐标
	protected void onDraw(final Canvas canvas) {
		// Frames use plain ImageView drawing; other items paint the bitmap directly with matrix1,
		// so the ImageView image matrix plays no part for them.
		if (isFrame()) {
			super.onDraw(canvas);
		} else {
			canvas.save();
			// 如果有图片，绘制在画布上
			if (itemBitmap != null) {
				canvas.drawBitmap(itemBitmap, matrix1, null);
			}
			// The background goes through the same matrix1, so it scales and rotates with the
			// item; the handle view then paints itself into this canvas.
			if (isSelected) {
				// 如果有背景图片，绘制在画布上
				if (backgroudBitmap != null) {
					canvas.drawBitmap(backgroudBitmap, matrix1, null);
				}
				// 如果有控制按钮，绘制在画布上
				if (controlBitmap != null) {
					RectF rectF = new RectF();
					matrix1.mapRect(rectF);
					int left = (int) (rectF.left - controlBitmap.getWidth() / 2);
					int top = (int) (rectF.top - controlBitmap.getHeight() / 2);

					mDragControlImageView.draw(canvas);
				}
			}
			canvas.restore();
		}
	}

	// 添加通知调用更新位置
	private void notifyBitmapChange(float width, float height, float left,
			float top) {
		// what 1 reports the new bounds during a gesture; the matrix field of the shared message
		// is left untouched here.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		itemImageMsg.width = width;
		itemImageMsg.uuid = uuid;
		itemImageMsg.height = height;
		itemImageMsg.left_margin = left;
		itemImageMsg.top_margin = top;
		msg.obj = itemImageMsg;
		handler.sendMessage(msg);
	}

	private void notifyBitmapPosChange(int left, int top) {
		Message msg = handler.obtainMessage();
		// what 2 carries only the top-left position.
		msg.what = 2;
		itemImageMsg.top_margin = top;
		itemImageMsg.left_margin = left;
		itemImageMsg.uuid = uuid;
		msg.obj = itemImageMsg;
		handler.sendMessage(msg);
	}

	/**
	 * 加载背景图片&绘制拖动条
	 * 
	 * @param itemMsg
	 */
	public void doDraw(ItemImageMsg itemMsg) {
		// Takes its width and height from itemMsg. The item is drawn with savedMatrix and the
		// background with itemMsg.matrix, both onto a Canvas created here.
		Canvas canvas = new Canvas();
		bitmapWidth = (int) itemMsg.width;
		bitmapHeight = (int) itemMsg.height;
		canvas.save();
		// 如果有图片，绘制在画布上
		if (itemBitmap != null) {
			canvas.drawBitmap(itemBitmap, savedMatrix, null);
		}

		if (isSelected) {
			// 如果有背景图片，绘制在画布上
			if (backgroudBitmap != null) {
				canvas.drawBitmap(backgroudBitmap, itemMsg.matrix, null);
			}
			// 如果有控制按钮，绘制在画布上
			if (controlBitmap != null) {
				RectF rectF = new RectF();
				matrix1.mapRect(rectF);
				int left = (int) (rectF.left - controlBitmap.getWidth() / 2);
				int top = (int) (rectF.top - controlBitmap.getHeight() / 2);

				mDragControlImageView.draw(canvas);
			}
		}

	}

	/** 是否有点中拖动控制按钮 */
	private boolean isTouchInDragControlView(DragControlImageView v, int x,
			int y) {
		// The hit box is twice the handle's intrinsic size, centred on the top-left of the item
		// bounds. With margins (100, 50) and a 40x40 handle, x from 60 to 140 and y from 10 to 90
		// count as a hit.
		int mapWidth = v.getDrawable().getIntrinsicWidth();
		int mapheight = v.getDrawable().getIntrinsicHeight();

		int mLeft = bitmapMarginLeft;
		int mRight = bitmapMarginLeft + mapWidth;
		int mTop = bitmapMarginTop;
		int mBottom = bitmapMarginTop + mapheight;
		if ((x >= mLeft - mapWidth) && (x <= mRight)
				&& (y >= mTop - mapheight) && (y <= mBottom)) {
			return true;
		}
		return false;
	}

	private boolean tmpRevert = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the handle go entirely to DragControlImageView, starting from savedMatrix
		// with zero offset; this view's own gesture state stays as it was.
		if (isTouchInDragControlView(mDragControlImageView,
				(int) event.getX(), (int) event.getY())) {
			mDragControlImageView.setMatrix(savedMatrix);
			mDragControlImageView.moveDragControlView(0f, 0f);
			return mDragControlImageView.onTouchEvent(event);
		} else {
			mDragControlImageView.invalidate();
		}
		mDragControlImageView.setAdjustViewBounds(true);

		if (isTouchInDragControlView(mDragControlImageView,
				(int) event.getX(), (int) event.getY())) {
			Log.i(TAG, "点中了drag_control");
		}

		/**
		 * 如果点击的点都是透明色，不处理
		 */
		if (!(event.getX() < bitmapMarginLeft)
				&& !(event.getY() < bitmapMarginTop)
				&& ((event.getX() > bitmapMarginLeft
						&& event.getX() < Math.min(bitmapWidth,
								itemBitmap.getWidth())
						&& event.getY() > bitmapMarginTop && event.getY() < Math
							.min(bitmapHeight, itemBitmap.getHeight()))
						|| !(event.getX() < Math.min(bitmapWidth,
								itemBitmap.getWidth()))
						|| !(event.getY() < Math.min(bitmapHeight,
								itemBitmap.getHeight()))
						|| itemBitmap.getPixel((int) event.getX(),
								(int) event.getY()) != Color.TRANSPARENT)) {

			// Reached when the touch lies at or right of bitmapMarginLeft and at or below
			// bitmapMarginTop. Any such point passes one of the first three alternatives, except
			// points exactly on the left or top margin line; only for those is the pixel in
			// itemBitmap sampled.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:// 第一个手指按下事件
				// Snapshot the current transform unless a restored state is pending.
				mode = DRAG;
				x_down = event.getX();
				y_down = event.getY();

				if (!tmpRevert)
					savedMatrix.set(matrix);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:// 第二个手指按下事件
				mode = ZOOM;
				// Zoom starts from the finger distance and angle at this moment and pivots on
				// their midpoint.
				oldDist = spacing(event);
				oldRotation = rotation(event);
				if (!tmpRevert)
					savedMatrix.set(matrix);
				midPoint(mid, event);
				break;
			case MotionEvent.ACTION_UP:

				Log.i(TAG, "ACTION_UP");
				// Only a drag that is still active produces a record; after ACTION_POINTER_UP the
				// mode is already NONE.
				if (mode == DRAG) {
					sendOperateRecord();
				}
				mode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_UP:

				Log.i(TAG, "ACTION_POINTER_UP");

				if (mode == ZOOM) {
					sendOperateRecord();
				}
				// Moves from the remaining finger are ignored until a new ACTION_DOWN.
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:// MOVE事件，旋转缩放或拖动

				if (mode == ZOOM) { // 旋转、缩放
					// Rebuilt from the snapshot on every move, so scale and angle are totals since
					// gesture start, not compounded per event: fingers going from 100 to 150 px
					// apart give scale 1.5.
					matrix1.set(savedMatrix);

					float rotation = rotation(event) - oldRotation;
					float newDist = spacing(event);
					float scale = newDist / oldDist;
					matrix1.postScale(scale, scale, mid.x, mid.y);
					matrix1.postRotate(rotation, mid.x, mid.y);
					matrixCheck = matrixCheck();
					if (matrixCheck == false) {
						// 缩放旋转
						matrix.set(matrix1);
						invalidate();
						Rect invalidate_rect = new Rect();
						getGlobalVisibleRect(invalidate_rect);
					}
					notifyBitmapChange(bitmapWidth, bitmapHeight,
							bitmapMarginLeft, bitmapMarginTop);

				} else if (mode == DRAG) { // 拖动
					// Offset from the first touch, applied to the snapshot; the handle view moves
					// by the same offset.
					matrix1.set(savedMatrix);
					matrix1.postTranslate(event.getX() - x_down, event.getY()
							- y_down);
					mDragControlImageView.setMatrix(savedMatrix);
					mDragControlImageView.moveDragControlView(
							event.getX() - x_down, event.getY() - y_down);

					matrixCheck = matrixCheck();
					if (matrixCheck == false) {
						matrix.set(matrix1);
						invalidate();
					}

					notifyBitmapChange(bitmapWidth, bitmapHeight,
							bitmapMarginLeft, bitmapMarginTop);
				}

				break;
			}
			// Cleared after the first handled event, so only the gesture right after
			// setItemImageMatrix keeps the restored snapshot.
			tmpRevert = false;
			return super.onTouchEvent(event);
		} else {
			// Points above or left of the bounds are not consumed, so views underneath can take
			// them.
			return false;
		}
	}

	/**
	 * Sends what 4 when a drag or pinch ends. The bounds, rotateAngel, midX and midY come from the
	 * last matrixCheck, which ran on this same matrix1 during the gesture.
	 */
	public void sendOperateRecord() {
		// Unlike the notify methods, this builds a fresh message each time, with its own copy of
		// the matrix.
		historyMatrix.set(matrix1);
		float[] f = new float[9];
		historyMatrix.getValues(f);
		// The scale is the length of the first column, whatever the rotation: a scale of 2
		// rotated by 60 degrees reads as 2.
		myScale = (float) Math.hypot(f[0], f[3]);
		Log.i(TAG, "send时的 " + f[0]);

		myScale = (float) Math.hypot(f[0], f[3]);
		Message msg = handler.obtainMessage();
		msg.what = 4;

		ItemImageMsg itemImageMsg = new ItemImageMsg();
		itemImageMsg.width = bitmapWidth;
		itemImageMsg.uuid = uuid;
		itemImageMsg.height = bitmapHeight;
		itemImageMsg.left_margin = bitmapMarginLeft;
		itemImageMsg.top_margin = bitmapMarginTop;
		itemImageMsg.matrix = new Matrix(historyMatrix);
		itemImageMsg.rotateAngel = rotateAngel;
		itemImageMsg.midX = midX;
		itemImageMsg.midY = midY;
		itemImageMsg.scale = myScale;
		msg.obj = itemImageMsg;
		handler.sendMessage(msg);
	}

	/**
	 * Starts a handle gesture. The handle point's distance and angle from this view's origin
	 * become the reference. The pivot is the centre of the item bounds, not the touch point.
	 */
	public void initActionDown(MotionEvent event, float x_down, float y_down) {
		this.x_down = x_down;
		this.y_down = y_down;
		savedMatrix.set(matrix);
		oldDist = controlSpacing(event);
		oldRotation = controlRotation(event);
		savedMatrix.set(matrix);
		controlMidPoint(mid, event);
	}

	public void scaleAndRotateImg(MotionEvent event) {
		matrix1.set(savedMatrix);

		// Each degree the handle turns about the view origin rotates the item 9 degrees.
		float rotation = (controlRotation(event) - oldRotation) * 9;
		float newDist = controlSpacing(event);
		// Inverted ratio: moving the handle away from the origin shrinks the item. For example, a
		// reference of 200 px and a current distance of 250 px give 0.8.
		float scale = oldDist / newDist;
		Log.i(TAG, "rotation = " + rotation);
		matrix1.postScale(scale, scale, mid.x, mid.y);
		matrix1.postRotate(rotation, mid.x, mid.y);
		matrixCheck();
		matrixCheck = matrixCheck();
		if (matrixCheck == false) {
			// 缩放旋转
			matrix.set(matrix1);
			invalidate();
		}
		notifyBitmapChange(bitmapWidth, bitmapHeight, bitmapMarginLeft,
				bitmapMarginTop);

		// The handle takes the new transform and sits at the touch point.
		mDragControlImageView.setMatrix(matrix1);
		mDragControlImageView.resetPos(event.getX(), event.getY());
	}

	private void setHistoryData() {

	}

	/**
	 * Maps the four bitmap corners through matrix1 (x' = f0*x + f1*y + f2, y' = f3*x + f4*y + f5)
	 * into the shared bound fields, then returns false. For an unrotated 100x80 bitmap shifted by
	 * (20, 30), the margins become 25 and 35, bitmapWidth 125, bitmapHeight 115, midX 50 and midY
	 * 40.
	 */
	private boolean matrixCheck() {
		float[] f = new float[9];
		matrix1.getValues(f);
		// 图片4个顶点的坐标
		float x1 = f[0] * 0 + f[1] * 0 + f[2];
		float y1 = f[3] * 0 + f[4] * 0 + f[5];
		float x2 = f[0] * itemBitmap.getWidth() + f[1] * 0 + f[2];
		float y2 = f[3] * itemBitmap.getWidth() + f[4] * 0 + f[5];
		float x3 = f[0] * 0 + f[1] * itemBitmap.getHeight() + f[2];
		float y3 = f[3] * 0 + f[4] * itemBitmap.getHeight() + f[5];
		float x4 = f[0] * itemBitmap.getWidth() + f[1]
				* itemBitmap.getHeight() + f[2];
		float y4 = f[3] * itemBitmap.getWidth() + f[4]
				* itemBitmap.getHeight() + f[5];
		// 多点中左坐标
		// 左上边距
		bitmapMarginLeft = (int) (Math.min(Math.min(x1, x2), Math.min(x3, x4))) + 5;
		bitmapMarginTop = (int) (Math.min(Math.min(y1, y2), Math.min(y3, y4))) + 5;
		// 图片宽度、高度
		double up_width = Math.min(x1, x3);
		double down_width = Math.max(x2, x4);
		double width = down_width - up_width;

		double left_heigth = Math.min(y1, y2);
		double right_height = Math.max(y3, y4);
		double height = right_height - left_heigth;

		bitmapWidth = (int) width + bitmapMarginLeft;

		bitmapHeight = (int) height + bitmapMarginTop;

		// 中心点
		midX = (bitmapWidth - bitmapMarginLeft) / 2;
		midY = (bitmapHeight - bitmapMarginTop) / 2;
		// Angle of the first matrix column, from -180 to 180 degrees. myScale keeps the raw f[0],
		// which is the scale times the cosine of that angle.
		rotateAngel = (float) Math.toDegrees(Math.atan2(f[3], f[0]));
		myScale = f[0];

		return false;
	}

	/**
	 * Same bounds calculation as matrixCheck, but from savedMatrix; midX, midY and rotateAngel are
	 * left as they were.
	 */
	private boolean paramRevert() {
		// 图片的边界
		float[] f = new float[9];
		savedMatrix.getValues(f);
		// 图片4个顶点的坐标
		float x1 = f[0] * 0 + f[1] * 0 + f[2];
		float y1 = f[3] * 0 + f[4] * 0 + f[5];
		float x2 = f[0] * itemBitmap.getWidth() + f[1] * 0 + f[2];
		float y2 = f[3] * itemBitmap.getWidth() + f[4] * 0 + f[5];
		float x3 = f[0] * 0 + f[1] * itemBitmap.getHeight() + f[2];
		float y3 = f[3] * 0 + f[4] * itemBitmap.getHeight() + f[5];
		float x4 = f[0] * itemBitmap.getWidth() + f[1]
				* itemBitmap.getHeight() + f[2];
		float y4 = f[3] * itemBitmap.getWidth() + f[4]
				* itemBitmap.getHeight() + f[5];
		// 多点中左坐标
		// 左上边距
		bitmapMarginLeft = (int) (Math.min(Math.min(x1, x2), Math.min(x3, x4))) + 5;
		bitmapMarginTop = (int) (Math.min(Math.min(y1, y2), Math.min(y3, y4))) + 5;

		// 图片宽度、高度
		double up_width = Math.min(x1, x3);
		double down_width = Math.max(x2, x4);
		double width = down_width - up_width;

		double left_heigth = Math.min(y1, y2);
		double right_height = Math.max(y3, y4);
		double height = right_height - left_heigth;

		bitmapWidth = (int) width + bitmapMarginLeft;

		bitmapHeight = (int) height + bitmapMarginTop;

		return false;
	}

	/** 计算两根手指间距 */
	private float spacing(MotionEvent event) {
		// Distance between pointers 0 and 1, whichever fingers hold those indexes.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** 计算拖动条与原点间距 */
	private float controlSpacing(MotionEvent event) {
		// Measured from this view's top-left corner, not from the item centre.
		float x = event.getX();
		float y = event.getY();
		return FloatMath.sqrt(x * x + y * y);
	}

	/** 计算两根手指中心点 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/** 计算拖动条的中心点 */
	private void controlMidPoint(PointF point, MotionEvent event) {
		// Centre of the item bounds; integer division drops the half pixel before the margin is
		// added.
		float midX = (bitmapWidth - bitmapMarginLeft) / 2 + bitmapMarginLeft;
		float midY = (bitmapHeight - bitmapMarginTop) / 2 + bitmapMarginTop;
		point.set(midX, midY);
	}

	/** 计算两根手指间的旋转角度 */
	private float rotation(MotionEvent event) {
		// Angle of the vector from finger 1 to finger 0, from -180 to 180 degrees. Crossing ±180
		// makes the delta jump by 360, which leaves the same orientation.
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/** 计算拖动条与原点的直线与X轴的角度 */
	private float controlRotation(MotionEvent event) {
		// Angle of the touch point seen from this view's top-left corner.
		double delta_x = event.getX();
		double delta_y = event.getY();
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	public Bitmap createPhoto() {
		// Renders the item alone onto a screen-sized ARGB_8888 bitmap, using matrix, the last
		// accepted transform.
		Bitmap bitmap = BitmapUtil.createBitmap(widthScreen, heightScreen,
				Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(bitmap);
		mCanvas.drawBitmap(itemBitmap, matrix, null);// 注意此处Matrix
		mCanvas.save(Canvas.ALL_SAVE_FLAG);
		mCanvas.restore();

		return bitmap;
	}

	/**
	 * Returns the shared message body that the notify methods keep rewriting.
	 */
	public ItemImageMsg getItemImageMsg() {
		return itemImageMsg;
	}
}
