/*
 * Shows one bitmap as a movable item on an editing canvas and turns touch input into changes of a
 * single Matrix. doInit sets up the bitmaps, corner arrays and paints, and must run before any
 * drawing or touch. onTouchEvent hit-tests the touch, getOperationType classifies it, and
 * doTranslate or rotate plus doScale post-concatenate onto the matrix. After each change,
 * setMatrixTypeAndDoEffect remaps the corners and bounding box that the drawing and hit tests
 * read. Deletion, tap and selection events go to the owner only as Handler messages carrying this
 * view's uuid.
 */
package com.tencent.qqpicshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.ItemImageMsg;
import com.tencent.qqpicshow.util.BitmapUtil;

public class NewItemImageView extends View{
	// 控制点上操作的scale因子
	private float deltaX = 0, deltaY = 0, scale = 1.0f;
	/**
	 * preDegree is the finger's current angle around the centre and lastDegree the angle already
	 * applied, so each rotate step turns by their difference.
	 */
	private float lastDegree, preDegree;
	/**
	 * Kept between events so that an ACTION_MOVE that matches no case keeps the ongoing operation.
	 */
	public int lastOperateType = OPERATE_TYPE_DEFAULT;
	public static final int OPERATE_TYPE_DEFAULT = -1;
	public static final int OPERATE_TYPE_SCALE = 1;
	public static final int OPERATE_TYPE_ROTATE = 2;
	public static final int OPERATE_TYPE_TRANSLATE = 0;
	public static final int OPERATE_TYPE_SELECT_IMG = 3;
	public static final int OPERATE_TYPE_UP = 4;
	// 分别对应控制点上不同的操作behavior
	public static final int CONTROL_POINT_DEFALUT = -1;
	public static final int CONTROL_POINT_LEFT_TOP = 0;
	public static final int CONTROL_POINT_RIGHT_TOP = 1;
	public static final int CONTROL_POINT_RIGHT_BOTTOM = 2;
	public static final int CONTROL_POINT_LEFT_BOTTOM = 3;
	public static final int CONTROL_POINT_MID = 4;
	public static final String UUID_FRAME = "uuid_frame";
	private Point prePivot, lastPivot, lastPoint;
	private Point currentPoint = new Point();
	private Bitmap mainBmp, controlBmp, delBmp;
	/**
	 * Both hold x,y pairs: indices 0-7 are the corners clockwise from top-left and 8-9 the centre.
	 * The original array is in bitmap space and the real one in view space.
	 */
	private float[] originalPosArray, realOperatePosArray;
	public int itemid;
	private int mainBmpWidth, mainBmpHeight, controlPointWidth,
			controlPointHeight;
	/**
	 * Size limits for doScale: half and four times the bitmap width, compared against the larger
	 * side of dstRect.
	 */
	private float mMinWidth, mMaxWidth;
	/**
	 * srcRect is the untransformed bitmap bounds; dstRect is their axis-aligned bounding box after
	 * the matrix.
	 */
	private RectF srcRect, dstRect;
	private Matrix matrix;
	private Paint paint, rectPiant, borderFrameRect;
	private short curSelectedPointIndex;
	private boolean edittextShow;
	/**
	 * true until the first rotate step after a finger-up.
	 */
	private boolean initial = true; // 为true时下一次旋转只做校正，不改变角度
	private Rect touchEffectRegionRect = new Rect();
	private boolean isSelected = true; // 用于判断该picture是否被选中
	private boolean needSendOperateHistory = true;// 是否需要添加操作步骤

	private String TAG = "newitemimg";
	private Context context;
	// 边框范围，图片完全移出后会被删除
	int fLeft;
	int fTop = 0;
	int fRight = 480;
	int fBottom = 600;
	/**
	 * Time of the accepted ACTION_DOWN, or 0 when no tap is pending; ACTION_UP uses it to detect a
	 * tap.
	 */
	private long press_start;
	private Handler handler;// 接收图片操作消息的handler
	private ItemImageMsg itemImageMsg;

	private String uuid;// 每个图片包含一个uuid值，来标识自己

	/**
	 * Posts message code 7 with this view's uuid; the handler must be set before any touch reaches
	 * this.
	 */
	private void sendDeleteImgViewMsg() {
		Message msg = handler.obtainMessage();
		msg.what = 7;
		ItemImageMsg itemMsg = new ItemImageMsg();
		itemMsg.uuid = uuid;
		msg.obj = itemMsg;
		handler.sendMessage(msg);
	}

	private boolean isOnPic(int x, int y) {
		return dstRect.contains(x, y);
	}

	/**
	 * On DOWN, a hit on the top-left (delete) control posts a delete and returns the previous type
	 * unchanged. A hit on the other control or on the image gives SELECT_IMG. On MOVE, a corner
	 * control gives SCALE, and a drag that follows SELECT_IMG gives TRANSLATE. UP always gives UP
	 * and posts a click when the press lasted under 200 ms.
	 */
	private int getOperationType(MotionEvent event) {
		int evX = (int) event.getX();
		int evY = (int) event.getY();
		 // Defaults to the previous type, so after the first drag move returns TRANSLATE, later
		 // moves stay TRANSLATE even though lastOperateType is no longer SELECT_IMG.
		 int curOper = lastOperateType;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			current_ctr = getTouchControlPointIndex(evX, evY);
			if (current_ctr == CONTROL_POINT_LEFT_TOP) {
				sendDeleteImgViewMsg();
				return curOper;
			}
			if (current_ctr == CONTROL_POINT_DEFALUT) {
				if (isOnPic(evX, evY))
					curOper = OPERATE_TYPE_SELECT_IMG;
			} else {
				curOper = OPERATE_TYPE_SELECT_IMG;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (current_ctr > CONTROL_POINT_DEFALUT
					&& current_ctr < CONTROL_POINT_MID) {
				curOper = OPERATE_TYPE_SCALE;
			} else if (current_ctr == CONTROL_POINT_MID) {
				curOper = OPERATE_TYPE_TRANSLATE;
			} else if (lastOperateType == OPERATE_TYPE_SELECT_IMG) {
				curOper = OPERATE_TYPE_TRANSLATE;
			}
			break;
		case MotionEvent.ACTION_UP:
			curOper = OPERATE_TYPE_UP;
			if (press_start != 0) {
				if (System.currentTimeMillis() - press_start < 200) {
					sendImageClick();
					isSelected = true;
				}
				press_start = 0;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			curOper = OPERATE_TYPE_UP;
			press_start = 0;
			break;
		}

		return curOper;
	}

	/**
	 * Posts message code 8 with this view's uuid; it is sent for a press shorter than 200 ms.
	 */
	private void sendImageClick() {
		Message msg = handler.obtainMessage();
		msg.what = 8;
		ItemImageMsg itemMsg = new ItemImageMsg();
		itemMsg = new ItemImageMsg();
		itemMsg.uuid = uuid;
		msg.obj = itemMsg;
		handler.sendMessage(msg);
	}

	/**
	 * Builds a box the size of the control bitmap around the touch. It returns RIGHT_BOTTOM if
	 * that box holds the bottom-right corner (checked first), LEFT_TOP if it holds the top-left
	 * corner, and otherwise DEFALUT.
	 */
	private int getTouchControlPointIndex(int evx, int evy) {
		Rect rect = new Rect(evx - controlPointWidth / 2, evy
				- controlPointHeight / 2, evx + controlPointWidth / 2, evy
				+ controlPointHeight / 2);
		int point_index = CONTROL_POINT_LEFT_TOP;
		if (rect.contains((int) realOperatePosArray[4],
				(int) realOperatePosArray[5])) {
			point_index = CONTROL_POINT_RIGHT_BOTTOM;
		} else if (!rect.contains((int) realOperatePosArray[0],
				(int) realOperatePosArray[1])) {
			point_index++;
			point_index = CONTROL_POINT_DEFALUT;
		}
		return point_index;
	}

	public int current_ctr = CONTROL_POINT_DEFALUT;

	public NewItemImageView(Context context) {
		super(context);
		this.context = context;
	}

	public void updateEdittextShowState(boolean show) {
		edittextShow = show;
	}

	/**
	 * mainBmp is the bitmap given to doInit or setTextBitmap, so the caller's bitmap is recycled
	 * too; the view must not be drawn afterwards.
	 */
	public void doRecycle() {
		if (mainBmp != null && !mainBmp.isRecycled()) {
			mainBmp.recycle();
			mainBmp = null;
		}
		if (controlBmp != null && !controlBmp.isRecycled()) {
			controlBmp.recycle();
			controlBmp = null;
		}
		if (delBmp != null && !delBmp.isRecycled()) {
			delBmp.recycle();
			delBmp = null;
		}
		System.gc();
	}

	/**
	 * Requires setUUID to have been called, since uuid is dereferenced directly.
	 */
	public boolean isFrame() {
		return uuid.equals(UUID_FRAME);
	}

	public void setUnSelected() {
		isSelected = false;
	}

	public void setSelected() {
		isSelected = true;
	}

	public boolean getSelectState() {
		return isSelected;
	}

	public void setSelectState() {
		isSelected = !isSelected;
	}

	public String getUUID() {
		return uuid;
	}

	/*
	 * params (in)Matrix m 用传入的Matrix重置变换
	 */
	public void doReset(Matrix m) {
		matrix.set(m);
		m.mapPoints(realOperatePosArray, originalPosArray);
		invalidate();
	}

	/**
	 * Returns a fresh message holding the current bounding box edges in view coordinates.
	 */
	public ItemImageMsg getItemImageMsg() {
		itemImageMsg = new ItemImageMsg();
		itemImageMsg.left_margin = dstRect.left;
		itemImageMsg.top_margin = dstRect.top;
		itemImageMsg.right_margin = dstRect.right;
		itemImageMsg.bottom_margin = dstRect.bottom;
		return itemImageMsg;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void resetMatrix(Matrix matrix) {
		this.matrix.set(matrix);
		this.matrix.mapPoints(realOperatePosArray, originalPosArray);
		this.matrix.mapRect(dstRect, srcRect);
		this.invalidate();
	}

	public Bitmap getMainBmp() {
		return mainBmp;
	}

	/**
	 * Must run before onDraw or onTouchEvent, because it creates the matrix, arrays and paints
	 * they use. The final call with -1 applies no operation and only fills realOperatePosArray and
	 * dstRect from the identity matrix.
	 */
	public void doInit(Bitmap bitmap) {
		mainBmp = bitmap;
		controlBmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.pic_control_bar_hover);
		delBmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.pic_del_hover);
		mainBmpWidth = mainBmp.getWidth();
		mainBmpHeight = mainBmp.getHeight();
		mMinWidth = mainBmpWidth / 2.0f;
		mMaxWidth = mainBmpWidth * 4;
		controlPointWidth = controlBmp.getWidth();
		controlPointHeight = controlBmp.getHeight();
		originalPosArray = new float[] { 0, 0, mainBmpWidth, 0, mainBmpWidth,
				mainBmpHeight, 0, mainBmpHeight, mainBmpWidth / 2,
				mainBmpHeight / 2 };
		realOperatePosArray = originalPosArray.clone();
		srcRect = new RectF(0, 0, mainBmpWidth, mainBmpHeight);
		dstRect = new RectF();
		matrix = new Matrix();
		prePivot = new Point(mainBmpWidth / 2, mainBmpHeight / 2);
		lastPivot = new Point(mainBmpWidth / 2, mainBmpHeight / 2);
		lastPoint = new Point(0, 0);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setSubpixelText(true);
		paint.setDither(true);
		rectPiant = new Paint();
		// Colour 0 is fully transparent, so the background rectangle drawn in drawPicBgRegion is
		// invisible.
		rectPiant.setColor(0);
		rectPiant.setAntiAlias(true);
		rectPiant.setFilterBitmap(true);
		rectPiant.setSubpixelText(true);
		rectPiant.setDither(true);
		borderFrameRect = new Paint();
		borderFrameRect.setColor(0xffffffff);
		borderFrameRect.setAntiAlias(true);
		borderFrameRect.setFilterBitmap(true);
		borderFrameRect.setSubpixelText(true);
		borderFrameRect.setDither(true);
		setMatrixTypeAndDoEffect(-1);
	}

	public Matrix getMyMatrix() {
		return matrix;
	}

	/**
	 * Passes mainBmp and the current matrix to BitmapUtil.createBitmap and returns the bitmap it
	 * yields.
	 */
	public Bitmap getEffectBitmap() {
		Bitmap b = BitmapUtil.createBitmap(mainBmp, 0, 0, mainBmp.getWidth(),
				mainBmp.getHeight(), matrix, true);
		return b;
	}

	public void doScale(float mScale) {
		scale = mScale;
		setMatrixTypeAndDoEffect(OPERATE_TYPE_SCALE);
	}

	public void doRotate(float rotateAngel) {
		preDegree = rotateAngel;
		setMatrixTypeAndDoEffect(OPERATE_TYPE_ROTATE);
	}

	/**
	 * Applies one post-operation: translate by deltaX/deltaY, scale about currentPoint, or rotate
	 * about the mapped centre. It then always remaps the corners and dstRect; any other type, such
	 * as -1, only refreshes them.
	 */
	private void setMatrixTypeAndDoEffect(int operationType) {
		switch (operationType) {
		case OPERATE_TYPE_TRANSLATE:
			matrix.postTranslate(deltaX, deltaY);
			break;
		case OPERATE_TYPE_SCALE:
			matrix.postScale(scale, scale, currentPoint.x, currentPoint.y);
			break;
		case OPERATE_TYPE_ROTATE:
			// On the first step after a finger-up, rotates by 0 and clears initial. The caller
			// then stores the finger's angle in lastDegree, so the next step turns only by the
			// change in angle instead of jumping to the absolute angle.
			if (initial && lastDegree == 0) {
				// 仅在初次旋转时用于校正
				matrix.postRotate(0, realOperatePosArray[8],
						realOperatePosArray[9]);
				lastDegree = 0;
				initial = false;
			} else
				matrix.postRotate(preDegree - lastDegree,
						realOperatePosArray[8], realOperatePosArray[9]);
			break;
		}
		matrix.mapPoints(realOperatePosArray, originalPosArray);
		matrix.mapRect(dstRect, srcRect);
	}

	private boolean matrixCheck() {
		return true;
	}

	private boolean touchon;

	/**
	 * Rejects all touches while the text editor is shown or for the frame item, deselecting it. At
	 * the start of a gesture the touch must also fall inside the selectable area, otherwise the
	 * item is deselected and false lets other views take the event. When the finger lifts, the
	 * gesture state resets and an item left wholly outside the frame is deleted.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (edittextShow) {
			touchon = false;
			isSelected = false;
			invalidate();
			return false;
		}
		//frame 不准缩放平移 选中
		if(uuid != null && uuid.equals(UUID_FRAME))
		{
			isSelected = false;
			touchon = false;
			invalidate();
			return false;
		}
		int evX = (int) event.getX();
		int evY = (int) event.getY();
		if (!touchon) {
			// A selected item accepts touches within one control-bitmap size outside its bounding
			// box, so the corner controls stay reachable; an unselected item needs a hit inside
			// dstRect.
			touchEffectRegionRect.set((int) (dstRect.left - this.controlPointWidth),
					(int) (dstRect.top - this.controlPointHeight),
					(int) (dstRect.right + this.controlPointWidth),
					(int) (dstRect.bottom + this.controlPointHeight));
			if (isSelected) {
				if (!touchEffectRegionRect.contains(evX, evY)) {
					touchon = false;
					isSelected = false;
					invalidate();
					return false;
				}else if(getTouchControlPointIndex(evX, evY) == CONTROL_POINT_DEFALUT && !isTouchInRegion(
						new Point((int) this.realOperatePosArray[0], (int) this.realOperatePosArray[1]),
						new Point((int) this.realOperatePosArray[2], (int) this.realOperatePosArray[3]),
						new Point((int) this.realOperatePosArray[4], (int) this.realOperatePosArray[5]),
						new Point((int) this.realOperatePosArray[6], (int) this.realOperatePosArray[7]),
						new Point(evX, evY)))
				{
					touchon = false;
					isSelected = false;
					invalidate();
					return false;
				}
			} else if (!dstRect.contains(evX, evY)) {
				touchon = false;
				isSelected = false;
				invalidate();
				return false;
			}else if(getTouchControlPointIndex(evX, evY) == CONTROL_POINT_DEFALUT && !isTouchInRegion(
					new Point((int) this.realOperatePosArray[0], (int) this.realOperatePosArray[1]),
					new Point((int) this.realOperatePosArray[2], (int) this.realOperatePosArray[3]),
					new Point((int) this.realOperatePosArray[4], (int) this.realOperatePosArray[5]),
					new Point((int) this.realOperatePosArray[6], (int) this.realOperatePosArray[7]),
					new Point(evX, evY)))
			{
				touchon = false;
				isSelected = false;
				invalidate();
				return false;
			}
			press_start = System.currentTimeMillis();
		}
		if (needSendOperateHistory) {
			sendOperateHistory();
			needSendOperateHistory = false;
		}
		touchon = true;
		int operType = getOperationType(event);
		switch (operType) {
		case OPERATE_TYPE_TRANSLATE:
			doTranslate(evX, evY);
			// The selected-state message (code 6) is posted only for moves of more than 6 px on
			// either axis since the previous event, so jitter during a tap does not trigger it.
			if (Math.abs(evX - lastPoint.x) > 6 || Math.abs(evY - lastPoint.y) > 6)
				sendImgSelectedStateMsg();
			break;
		case OPERATE_TYPE_SCALE:
			// Dragging a corner control rotates and scales in the same step, both about the image
			// centre.
			rotate(event);
			doScale(event);
			sendImgSelectedStateMsg();
			break;
		case OPERATE_TYPE_SELECT_IMG:
			break;
		}
		// Updated on every event including DOWN, so the first move's translate delta is measured
		// from the press point.
		lastPoint.x = evX;
		lastPoint.y = evY;
		lastOperateType = operType;
		if (operType == OPERATE_TYPE_UP) {
			initial = true;
			lastDegree = 0;
			touchon = false;
			needSendOperateHistory = true;
			if (checkItemFrame())
				sendDeleteImgViewMsg();
		}
		invalidate();
		return true;
	}

	public void setFrameData(int fLeft, int fTop, int fRight, int fBottom) {
		this.fLeft = fLeft;
		this.fTop = fTop;
		this.fRight = fRight;
		this.fBottom = fBottom;
	}

	/**
	 * Returns true only when the bounding box lies wholly beyond one frame edge. For example, with
	 * fRight 480 and dstRect.left 500, right_out is true; partial overlap never counts.
	 */
	private boolean checkItemFrame() {
		float left_x = dstRect.left;
		float top_y = dstRect.top;
		float right_x = dstRect.right;
		float bottom_y = dstRect.bottom;
		boolean left_out, right_out, top_out, bottom_out;
		left_out = right_x < fLeft ? true : false;
		right_out = left_x > fRight ? true : false;
		top_out = bottom_y < fTop ? true : false;
		bottom_out = top_y > fBottom ? true : false;
		return left_out || right_out || top_out || bottom_out ? true : false;
	}

	/**
	 * Swaps in a new bitmap and rebuilds the corner data for its size. It sets the matrix's
	 * MSCALE_X/MSCALE_Y entries to 1 while keeping its translation and skew entries, and needs
	 * doInit to have run first for controlBmp and matrix.
	 */
	public void setTextBitmap(Bitmap b) {
		mainBmp = b;
		mainBmpWidth = mainBmp.getWidth();
		mainBmpHeight = mainBmp.getHeight();
		controlPointWidth = controlBmp.getWidth();
		controlPointHeight = controlBmp.getHeight();
		originalPosArray = new float[] { 0, 0, mainBmpWidth, 0, mainBmpWidth,
				mainBmpHeight, 0, mainBmpHeight, mainBmpWidth / 2,
				mainBmpHeight / 2 };
		realOperatePosArray = originalPosArray.clone();
		srcRect = new RectF(0, 0, mainBmpWidth, mainBmpHeight);
		dstRect = new RectF();
		prePivot = new Point(mainBmpWidth / 2, mainBmpHeight / 2);
		lastPivot = new Point(mainBmpWidth / 2, mainBmpHeight / 2);
		lastPoint = new Point(0, 0);
		float[] v = new float[9];
		matrix.getValues(v);
		v[Matrix.MSCALE_X] = 1;
		v[Matrix.MSCALE_Y] = 1;
		Matrix m = new Matrix();
		m.setValues(v);
		matrix.set(m);
		setMatrixTypeAndDoEffect(-1);

	}

	/**
	 * Returns MSCALE_X, which equals the user scale only while no rotation is applied.
	 */
	public float getScaleValue() {
		float[] v = new float[9];
		matrix.getValues(v);
		return v[0];
	}

	public NewItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Measures the finger angle around the mapped centre, applies the difference from lastDegree,
	 * then stores it so the next move is incremental.
	 */
	private void rotate(MotionEvent event) {
		preDegree = calculateRotateAngel(
				new Point((int) event.getX(), (int) event.getY()), new Point(
						(int) realOperatePosArray[8],
						(int) realOperatePosArray[9]));
		setMatrixTypeAndDoEffect(OPERATE_TYPE_ROTATE);
		lastDegree = preDegree;
	}

	/**
	 * prePivot accumulates the finger movement and lastPivot trails it by one event, so the delta
	 * is the finger movement since the last event. For example, lastPoint (100,100) and a move to
	 * (105,98) translate by (5,-2).
	 */
	public void doTranslate(int evx, int evy) {
		prePivot.x += evx - lastPoint.x;
		prePivot.y += evy - lastPoint.y;
		deltaX = prePivot.x - lastPivot.x;
		deltaY = prePivot.y - lastPivot.y;
		lastPivot.x = prePivot.x;
		lastPivot.y = prePivot.y;
		setMatrixTypeAndDoEffect(OPERATE_TYPE_TRANSLATE);
	}

	/**
	 * The scale factor is the finger's distance from the centre divided by the dragged corner's
	 * distance from it, applied about the centre. For example, a corner 100 px from the centre
	 * dragged to 110 px gives 1.1.
	 */
	private void doScale(MotionEvent event) {
		int pointIndex = current_ctr * 2;
		// Guards against current_ctr being DEFALUT (index -2) or pointing past the last full pair.
		if (pointIndex < 0 || pointIndex >= realOperatePosArray.length - 1)
			return;
		float px = realOperatePosArray[pointIndex];
		float py = realOperatePosArray[pointIndex + 1];
		float evx = event.getX();
		float evy = event.getY();
		float oppositeX = 0;
		float oppositeY = 0;
		if (current_ctr < CONTROL_POINT_MID && current_ctr >= CONTROL_POINT_LEFT_TOP) {
			oppositeX = realOperatePosArray[8]; // 中点的像素坐标
			oppositeY = realOperatePosArray[9];
		} else if (current_ctr >= CONTROL_POINT_MID) {
			oppositeX = realOperatePosArray[8];
			oppositeY = realOperatePosArray[9];
		}
		
		float tmpDis1 = calculateDisByPosData(px, py,
				oppositeX, oppositeY);
		float tmpDis2 = calculateDisByPosData(evx, evy,
				oppositeX, oppositeY);
		scale = tmpDis2 / tmpDis1;
		currentPoint.x = (int) oppositeX;
		currentPoint.y = (int) oppositeY;
		// The size limits are checked before the step is applied, so one step may end slightly
		// past mMaxWidth or mMinWidth, and further steps in that direction are then ignored.
		if (Math.abs(scale) > 1) {
			if (Math.max(dstRect.width(), dstRect.height()) < mMaxWidth) {
				setMatrixTypeAndDoEffect(OPERATE_TYPE_SCALE);
			}
		} else {
			if (Math.max(dstRect.width(), dstRect.height()) > mMinWidth) {
				setMatrixTypeAndDoEffect(OPERATE_TYPE_SCALE);
			}
		}
	}

	// 计算两点之间距离
	private float calculateDis(Point p1, Point p2) {
		return (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x)
				+ (p1.y - p2.y) * (p1.y - p2.y));
	}

	// 计算两点之间距离
	private float calculateDisByPosData(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	// 计算p1相对p2的旋转角度
	public float calculateRotateAngel(Point p1, Point p2) {
		float tran_x = p1.x - p2.x;
		float tran_y = p1.y - p2.y;
		float degree = 0;
		float angle = (float) (Math.asin(tran_x
				/ Math.sqrt(tran_x * tran_x + tran_y * tran_y)) * 180 / Math.PI);
		if (!Float.isNaN(angle)) {
			if (tran_x >= 0 && tran_y <= 0) {
				degree = angle;
			} else if (tran_x <= 0 && tran_y <= 0) {
				degree = angle;
			} else if (tran_x <= 0 && tran_y >= 0) {
				degree = -180 - angle;
			} else if (tran_x >= 0 && tran_y >= 0) {
				degree = 180 - angle;
			}
		}
		return degree;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(mainBmp, matrix, paint);
		// Selection decorations are drawn only for non-frame items, and uuid must be set before
		// the first draw.
		if (isSelected && !uuid.equals(UUID_FRAME)) {
			drawPicBgRegion(canvas);
			drawPicBorder(canvas);
			drawControlPoints(canvas);
		}
	}

	private void drawPicBgRegion(Canvas canvas) {
		canvas.drawRect(dstRect, rectPiant);
	}

	/**
	 * 绘制图片边框
	 * @param canvas 
	 */
	private void drawPicBorder(Canvas canvas) {
		canvas.drawLine(realOperatePosArray[0], realOperatePosArray[1],
				realOperatePosArray[2], realOperatePosArray[3], borderFrameRect);
		canvas.drawLine(realOperatePosArray[2], realOperatePosArray[3],
				realOperatePosArray[4], realOperatePosArray[5], borderFrameRect);
		canvas.drawLine(realOperatePosArray[4], realOperatePosArray[5],
				realOperatePosArray[6], realOperatePosArray[7], borderFrameRect);
		canvas.drawLine(realOperatePosArray[6], realOperatePosArray[7],
				realOperatePosArray[0], realOperatePosArray[1], borderFrameRect);
	}

	/**
	 * 图画的控制点
	 * @param canvas 
	 */
	private void drawControlPoints(Canvas canvas) {
		// The delete icon is centred on the top-left corner and the control icon on the
		// bottom-right corner, matching the two hit areas in getTouchControlPointIndex.
		canvas.drawBitmap(delBmp, realOperatePosArray[0]
				- controlPointWidth / 2, realOperatePosArray[1]
				- controlPointHeight / 2, paint);
		canvas.drawBitmap(controlBmp, realOperatePosArray[4]
				- controlPointWidth / 2, realOperatePosArray[5]
				- controlPointHeight / 2, paint);

	}

	private void sendOperateHistory() {
	}

	private void sendImgSelectedStateMsg() {
		Message msg = handler.obtainMessage();
		msg.what = 6;
		ItemImageMsg itemMsg = new ItemImageMsg();

		itemMsg.uuid = uuid;
		msg.obj = itemMsg;
		handler.sendMessage(msg);
	}

	/**
	 * The point is inside the convex quadrilateral when the four triangles it forms with the edges
	 * add up to the quadrilateral's area. With integer points every area is a multiple of 0.5, so
	 * the double sums compare exactly.
	 */
	private boolean isTouchInRegion(Point a, Point b, Point c, Point d,
			Point p) {
		double dTriangle = triangleArea(a, b, p) + triangleArea(b, c, p)
				+ triangleArea(c, d, p) + triangleArea(d, a, p);
		double dQuadrangle = triangleArea(a, b, c) + triangleArea(c, d, a);
		if (dTriangle == dQuadrangle) {
			return true;
		}
		return false;
	}

	/**
	 * Half the absolute value of the shoelace cross product of the three points.
	 */
	private static double triangleArea(Point a, Point b, Point c) {
		double result = Math
				.abs((a.x * b.y + b.x * c.y + c.x * a.y - b.x * a.y - c.x * b.y - a.x * c.y) / (double) 2);
		return result;
	}
}
