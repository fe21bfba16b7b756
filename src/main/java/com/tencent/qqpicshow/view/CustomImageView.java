/*
 * A matrix-driven ImageView that lets the user drag with one finger and pinch-zoom with two. It
 * keeps the image inside, or centered in, an area of mScreenWidth by mScreenHeight. The displayed
 * transform is mMatrix followed by mNewMatrix; mMatrix is private and never modified, so every
 * zoom and move accumulates in mNewMatrix and reaches setImageMatrix through getImgMatrix. Scaling
 * is clamped between mMinScale and mMaxScale and is followed by center(). doBigOrSmallFirst sets
 * the default and minimum scale, so it should precede user zooming. Timed zoom and move variants
 * step through the main-thread Handler until their duration elapses.
 */
package com.tencent.qqpicshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 支持手势拖动和缩放的ImageView
 *
 */
public class CustomImageView extends ImageView 
{
	private static final String TAG = "XLCustomImageView";
	
    static final float SCALE_RATE = 1.25F;
    
	//控制手势变量
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private float mScale;
	protected int mWidth = -1;
    protected int mHeight = -1;
    public float mMaxScale = 4.0F;
    /**
     * Zero until doBigOrSmallFirst sets it, so until then any positive scale passes the lower
     * clamp.
     */
    private float mMinScale;
    private float mDefaultScale;
    private boolean mIsDefault;
    
    private float mWFloat;
    private float mHFloat;
    private boolean isTallPic;
    private boolean isTallAndNotScale;
    
    protected Bitmap mBitmap;
    private float[] mValueArray = new float[9];
    private Matrix mMatrix = new Matrix();
    private Matrix mNewMatrix = new Matrix();
    private Matrix mDisMatrix = new Matrix();
    private Handler mHandler = new Handler();
    float tmp_float=0.0f;
    /**
     * Distance already applied by the running timed move. postTranDuration, postTranslateAverage
     * and postTranslateAverageX all share these fields, so only one of them should run at a time.
     */
    float post_tran_tmp_y = 0;
    float post_tran_tmp_x = 0;
    
    /**
     * True after a new bitmap is set, and false once the user pinches.
     */
    private boolean mIsOriginal = true;
    
    private boolean mIsSmallScaling = false;
	
	public CustomImageView(Context paramContext) 
	{
		super(paramContext);
		setScaleType(ScaleType.MATRIX);
	}
	
	private int mImgWidth,mImgHeight;
    private int mScreenWidth,mScreenHeight;
	/**
	 * The screen size given here bounds center(); the other constructors leave it at zero until
	 * setScreenWidth and setScreenHeight are called.
	 */
	public CustomImageView(Context paramContext,int imgwidth,int imgheight,int screenwidth,int screenheight) 
	{
		super(paramContext);
		mImgWidth=imgwidth;
		mImgHeight=imgheight;
		mScreenWidth=screenwidth;
		mScreenHeight=screenheight;
		setScaleType(ScaleType.MATRIX);
	}

	public CustomImageView(Context paramContext, AttributeSet paramAttributeSet) 
	{
		super(paramContext, paramAttributeSet);
		setScaleType(ScaleType.MATRIX);
	}

	
	public CustomImageView(Context paramContext, AttributeSet paramAttributeSet,int paramInt)
	{
		super(paramContext, paramAttributeSet, paramInt);
		setScaleType(ScaleType.MATRIX);
	}

	public void setIsTallAndScale()
	{
		isTallAndNotScale = false;
		mIsOriginal = false;
	}
	
	public boolean getIsTallAndNotScale()
	{
		return isTallAndNotScale;
	}
	
	public void setIsDefault(boolean defult)
	{
		mIsDefault=defult;
	}

	public boolean ismIsDefault()
	{
		return mIsDefault;
	}

	public boolean ismIsOriginal()
	{
		return this.mIsOriginal;
	}
	
	public float getMScale()
	{
		return this.mScale;
	}
	
	public float getMImgWidth() {
		return mImgWidth;
	}

	public float getMImgHeight() {
		return mImgHeight;
	}
	
	
	public void setMImgWidth(int mImgWidth) {
		this.mImgWidth = mImgWidth;
	}

	public void setMImgHeight(int mImgHeight) {
		this.mImgHeight = mImgHeight;
	}

	public void setScreenWidth(int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}

	public void setScreenHeight(int mScreenHeight) {
		this.mScreenHeight = mScreenHeight;
	}

	@Override
    public void setImageBitmap(Bitmap bitmap) {
		
        super.setImageBitmap(bitmap);
        mIsOriginal  = true;
        mBitmap = bitmap;
    }
	
	
	protected Matrix getImgMatrix()
    {
        // Writes into the reused mDisMatrix, so callers get a shared object that the next call
        // overwrites.
        mDisMatrix.set(mMatrix);
        mDisMatrix.postConcat(mNewMatrix);
        return mDisMatrix;
    }
	

	/**
     *   把图片移回屏幕范围内，小于屏幕时居中显示
     */
    protected void center()
    {
        if (mBitmap == null)
        {
            return;
        }
        
       
        Matrix currentMatrix = this.getImgMatrix();	//返回了按比例放大的matrix
        RectF rect = new RectF(0f, 0f, this.mBitmap.getWidth(), this.mBitmap.getHeight());
        // Maps the bitmap's bounds through the current matrix to get its rectangle on screen.
        currentMatrix.mapRect(rect);		//图片在屏幕上的实际位置

        float dX = 0.0F;
        float dY = 0.0F;
        float rect_width = rect.width();
        float rect_height = rect.height();
        
        
        //水平方向
        int view_width = mScreenWidth;
        // On each axis, an image smaller than the area is centered; otherwise a gap at the left
        // (top) or right (bottom) edge is closed. For example, width 300 at left 50 in a 480 area
        // gives dX = (480 - 300) / 2 - 50 = 40, and width 960 at left 30 gives dX = -30.
        if (rect_width < view_width)
        {//如果图片宽度在屏幕的宽度之内，就按照中间位置，计算出与屏幕中间相差的坐标，就是要移动的X坐标dis
            dX = (view_width - rect_width) / 2.0F - rect.left;
        } else if (rect.left > 0.0F)
        {//如果图片的最左边退缩到了屏幕里面，即X坐标大于0，就直接按照X坐标移动就行
            dX = -rect.left;
        } else if (rect.right < view_width)
        {
            dX = view_width - rect.right;
        }
        
        

        //竖直方向
        int view_height = mScreenHeight;
        if (rect_height < view_height )
        {
            dY = (view_height - rect_height) / 2.0F - rect.top;
        } else if (rect.top > 0.0F)
        {
            dY = -rect.top;
        } else if (rect.bottom < view_height )
        {
            dY = view_height - rect.bottom;
        }

        postTran(dX, dY);	//此处是自定义的移动，dX,dY都是相差的宽或者高
         setImageMatrix(getImgMatrix());
    }

    protected float getValue(Matrix matrix, int whichValue)
    {
        // Fills the shared mValueArray, so the value has to be read before the next call.
        matrix.getValues(mValueArray);
        return mValueArray[whichValue];
    }

    protected float getScale(Matrix matrix)
    {
        // Only scaling and translation are applied here, so MSCALE_X is the uniform zoom factor.
        return getValue(matrix, Matrix.MSCALE_X);
    }

    protected float getNewMatrixScale()
    {
        return getScale(mNewMatrix);
    }

    protected void doBigOrSmall(float newScale, float centerX, float centerY)
    {
        // With mMaxScale 4, a request for 5 becomes 4; from a current scale of 2 that gives
        // scale_d 2, doubling the image around the pivot.
        if (newScale > mMaxScale)
        {
            newScale = mMaxScale;
        } else if (newScale < mMinScale)
        {
            newScale = mMinScale;
        }

        float old_scale = getNewMatrixScale();
        float scale_d = newScale / old_scale;
        mNewMatrix.postScale(scale_d, scale_d, centerX, centerY);
        setImageMatrix(getImgMatrix());
        center();
    }

    protected void doBigOrSmallFirst(float newScale, float centerX, float centerY)
    {
        if (newScale > mMaxScale)
        {
            newScale = mMaxScale;
        } else if (newScale < mMinScale)
        {
            newScale = mMinScale;
        }
        // The clamp above used the previous mMinScale. The chosen scale then becomes the default
        // and, unless isTallAndNotScale is set, the floor becomes 70% of it: fitting at 0.5 allows
        // zooming down to 0.35.
        mDefaultScale = newScale;
        if(!isTallAndNotScale)
        	mMinScale=0.7F * newScale;	//第一次自适应屏幕时设置mMinScale，之后缩放倍数不会小于mMinScale
        else
        	mMinScale = mHFloat;
        float old_scale = getNewMatrixScale();
        float scale_d = newScale / old_scale;
        mNewMatrix.postScale(scale_d, scale_d, centerX, centerY);
        setImageMatrix(getImgMatrix());
        center();
        
    }

    protected void doBigOrSmall(final float wantValue, final float centerX, final float centerY,final float time)
    {
        // Linear interpolation: going from 1.0 to 2.0 over 200 ms, a frame at 50 ms targets 1.25.
        // Elapsed time is capped at time, so the last frame lands on wantValue, subject to the
        // clamp.
        final float increase_speed = (wantValue - getNewMatrixScale()) / time;	//scale的速度变化
        final float old_scale = getNewMatrixScale();
        final long start_now = System.currentTimeMillis();
        mHandler.post(new Runnable()
        {
            public void run()
            {
                long now = System.currentTimeMillis();
                float cur = Math.min(time, (float) (now - start_now));	//已进行的时间
                float target = old_scale + increase_speed * cur;	//当前需要达到的scale
                doBigOrSmall(target, centerX, centerY);
                if (cur < time)
                {
                    mHandler.post(this);
                }
            }
        });
    }

    /**
	 * 平移图片
	 * @param dx
	 * @param dy
	 */
    protected void postTran(float dx, float dy)
    {
	    mNewMatrix.postTranslate(dx, dy);
	    setImageMatrix(getImgMatrix());
       
    }
    
      /**
     * 在time毫秒内逐步平移图片
     *
     * @param dx
     * @param dy
     * @param time
     */
    protected void postTranDuration(float dx,float dy , final float time)
    {
        post_tran_tmp_y = 0;
        post_tran_tmp_x = 0;
        final float speedPerMilliSecondY = dy / time; //每毫秒移动多少范围
        final float speedPerMilliSecondX = dx / time; //每毫秒移动多少范围
        final long start = System.currentTimeMillis();
        mHandler.post(new Runnable()
        {
            public void run()
            {
                long operate_now_time = System.currentTimeMillis();//获取操作时的时间
                float do_operate_time = Math.min(time, operate_now_time - start);
                // Each frame applies only the difference between where the move should be now and
                // what was already applied, so the total equals dx and dy whatever the frame
                // timing. For dy 100 over 200 ms, frames at 60 ms and 130 ms move 30 and then 35.
                postTran( speedPerMilliSecondX*do_operate_time - post_tran_tmp_x , speedPerMilliSecondY*do_operate_time - post_tran_tmp_y);
                post_tran_tmp_y = speedPerMilliSecondY*do_operate_time;
                post_tran_tmp_x = speedPerMilliSecondX*do_operate_time;
                if (do_operate_time < time)
                {
                    mHandler.post(this);
                }
            }
        });


    }
    
    /**
     * Vertical-only form of postTranDuration over cost_Time ms; it resets only the y accumulator.
     */
    protected void postTranslateAverage(float dy, final float cost_Time)
    {
        post_tran_tmp_y = 0;
        final float speedPerMilliSecond = dy / cost_Time; //每毫秒移动多少范围
        final long start = System.currentTimeMillis();
        mHandler.post(new Runnable()
        {
            public void run()
            {
                long operate_now_time = System.currentTimeMillis();//获取操作时的时间
                float do_operate_time = Math.min(cost_Time, operate_now_time - start);
                postTran( 0 , speedPerMilliSecond*do_operate_time - post_tran_tmp_y);
                post_tran_tmp_y = speedPerMilliSecond*do_operate_time;
                if (do_operate_time < cost_Time)
                {
                    mHandler.post(this);
                }
            }
        });
    }
    
    /**
     * Horizontal-only form over cost_Time ms; it resets only the x accumulator.
     */
    protected void postTranslateAverageX(float dX, final float cost_Time)
    {
        post_tran_tmp_x = 0;
        final float speedPerMilliSecond = dX / cost_Time; //每毫秒移动多少范围
        final long start = System.currentTimeMillis();
        mHandler.post(new Runnable()
        {
            public void run()   
            {
                long operate_now_time = System.currentTimeMillis();//获取操作时的时间
                float do_operate_time = Math.min(cost_Time, operate_now_time - start);
                postTran(speedPerMilliSecond*do_operate_time - post_tran_tmp_x, 0 );
                post_tran_tmp_x = speedPerMilliSecond*do_operate_time;
                if (do_operate_time < cost_Time)
                {
                    mHandler.post(this);
                }
            }
        });

    }
    
    public float getmDefaultScale() {
		return mDefaultScale;
	}


	int mode = 0;// 初始状态
	float basev = 0f;
	float basescale;
	private float pre_x_position,pre_y_position;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index, so secondary pointer down and up events match
		// their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			basev = 0;
			// Pinch scaling is relative to the zoom at first touch, captured here; resetting basev
			// makes each gesture take a new base distance.
			basescale=getNewMatrixScale();
			pre_x_position = event.getX();
			pre_y_position = event.getY();
			setImageMatrix(getImgMatrix());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = ZOOM;

			break;
		case MotionEvent.ACTION_MOVE:
			if(event.getPointerCount()==2){
				if (mode == ZOOM) {	//双指
					mIsSmallScaling = true;
					this.setIsTallAndScale();
					
					float value,x,y;
					 x=event.getX(0)-event.getX(1);
					 y=event.getY(0) - event.getY(1);
					value=(float) Math.sqrt(x*x+y*y);
					// The first two-finger move records the finger distance as the base, and later
					// moves scale basescale by distance / basev. The pivot getX(1) + x equals
					// getX(0), so the zoom centers on the first pointer.
					if(basev==0){
						basev=value;
					}else{
						float scale=value/basev;
						doBigOrSmall(basescale*scale,event.getX(1)+x,event.getY(1)+y);
					}
				} else if(mode == DRAG)
				{
				}
			}
			else{
				// Any move without exactly two pointers drags by the change since the last event,
				// whatever the mode.
				postTran(event.getX()-pre_x_position,event.getY()-pre_y_position);
				pre_x_position = event.getX();
				pre_y_position = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}

		// Returning true consumes every event, so the rest of the gesture keeps arriving here.
		return true;
	}
}
