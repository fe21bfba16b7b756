/*
 * Draws a translucent dark mask over everything outside a crop rectangle, with a white border just
 * outside it. When a CropViewConfiguration is set, the rectangle is recomputed from it on every
 * draw; otherwise it comes from updateRect. setScaleData supplies the handler, the image size and
 * the mask extent. On the first draw after that, and after each updateView, the view sends message
 * 2 with a starting scale derived from how the image fits the rectangle. updateView needs
 * setScaleData to have set the handler first.
 */
package com.tencent.qqpicshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class CropRectView extends View
{
	private Handler handler;
	private int imgWidth;
	private int imgHeight;
	private int screenWidth;
	private int screenHeight;
    private int top = 0;
    private int left = 0;
    private int right = 0;
    private int bottom = 0;
    private String mCropMode;
    /**
     * Limits the scale message to one per reset: it is set once the message is sent and cleared by
     * updateView.
     */
    private boolean initFlag = false;
    private CropViewConfiguration mConfig;
    
    public CropRectView(Context context) {
        super(context);
    }
    
    public CropRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CropRectView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setScaleData(Handler handler,int imgWidth,int imgHeight,int screenWidth,int screenHeight){
        this.handler=handler;
        this.imgWidth=imgWidth;
        this.imgHeight=imgHeight;
        this.screenWidth=screenWidth;
        this.screenHeight=screenHeight;
    }
    
    public int getViewTop() {
        return top;
    }
    
    @Override
    public String toString() {
        return "CropRectView{"+
                "top=" + top +
                ", left=" + left +
                ", right=" + right +
                ", bottom=" + bottom +
                ", getTop:"+getTop()+
                ", getBottom:"+getBottom()+
                ", getLeft:"+getLeft()+
                ", getRight:"+getRight()+
                "}";
    }
    
    public int getViewLeft() {
        return left;
    }
    
    public int getViewRight() {
        return right;
    }
    
    public int getViewBottom() {
        return bottom;
    }
    
    public void setCropMode(String mode)
    {
    	mCropMode = mode;
    }
    
    public void setmConfig(CropViewConfiguration computor) {
		this.mConfig = computor;
	}
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        Paint paint = new Paint();
        paint.setColor(0xB0000000);

        if (mConfig != null)
		{
			int screenW = getWidth();
			int screenH = getHeight();
			// The rectangle follows the current view size on each draw, overriding anything set
			// through updateRect.
			Rect r = mConfig.computeCropRect(screenW, screenH);
			
	        updateRect(r);
		}
        
        // Four bands form the mask: above, left, right and below. Right and bottom count as inside
        // the crop, hence the +1 offsets. The bands extend to screenWidth and screenHeight from
        // setScaleData rather than to the view size.
        canvas.drawRect(0,0,screenWidth,top, paint);
        canvas.drawRect(0,top,left,bottom + 1, paint);
        canvas.drawRect(right + 1,top,screenWidth,bottom + 1, paint);
        canvas.drawRect(0,bottom + 1,screenWidth,screenHeight,paint);
                
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        
        // The border lines sit one pixel outside the rectangle, so they never cover the cropped
        // pixels.
        canvas.drawLine(left - 1, top - 1, right + 1, top - 1, paint);
        canvas.drawLine(left - 1, top - 1, left - 1, bottom + 1, paint);
        canvas.drawLine(left - 1, bottom + 1, right + 1, bottom + 1, paint);
        canvas.drawLine(right + 1, bottom + 1, right + 1, top - 1, paint);

        
        if(!initFlag){
        	// Without a handler nothing is sent and initFlag stays false, so the next draw tries
        	// again.
        	if(handler!=null){
        		Message message=handler.obtainMessage();
	        	message.what=2;
	        	float initScale=(float) (0.25*calculateScale());
	        	message.obj=initScale;
	            initFlag=true;
	            handler.sendMessage(message);
        	}
        }
        
        
    }
    

	public void updateRect(Rect rect)
    {
        left = rect.left;
        top = rect.top;
        right = rect.right;
        bottom = rect.bottom;
    }
    
    public void updateView()
    {
    	initFlag=false;
        this.invalidate();
        Message msg = handler.obtainMessage();
        msg.what = 3;
        handler.sendMessage(msg);
    }
    
    private float calculateScale(){
        // The +2 counts the two border lines. For a rectangle spanning 20..299 by 100..379 and a
        // 560 x 1120 image, the width ratio is 281 / 560 ≈ 0.502 and the height ratio is 281 /
        // 1120 ≈ 0.251. The minimum (fit) gives 0.251 and the maximum gives 0.502; onDraw sends a
        // quarter of the result.
        float width_scale=(float)(right-left+2)/(float)imgWidth;
        float height_scale=(float)(bottom-top+2)/(float)imgHeight;
        if (mConfig != null && mConfig.useMaxScale())
        {
            return Math.max(width_scale, height_scale);
		}
        return Math.min(width_scale, height_scale);
    }
    
    public interface CropViewConfiguration
    {
    	boolean useMaxScale();
    	Rect computeCropRect(int width, int height);
    }
    
}
