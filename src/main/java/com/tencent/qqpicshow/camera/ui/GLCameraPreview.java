/*
 * Draws camera preview frames through the current filter on an OpenGL ES 2.0 surface that redraws
 * only when a render is requested. Work that touches GL state (switching filters, cleanup on
 * pause, filtering a bitmap) is queued to the render thread with queueEvent. UI-thread calls only
 * set flags such as mIsSnapping, mHaveFrame and mPaused, which onDrawFrame reads. On each drawn
 * frame the filter draws and the native renderer outputs at window size, and an armed snapshot
 * reads the result into a bitmap for the listener. onSurfaceChanged rebuilds the native render
 * state and applies the filter again.
 */
package com.tencent.qqpicshow.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.ConditionVariable;
import android.util.AttributeSet;

import com.valtetor.filter.BaseFilterTool;
import com.valtetor.filter.GLSLRender;
import com.valtetor.filter.QImage;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView that renders the camera preview through the current filter
 * and supports snapshots and filtering of bitmaps on the GL thread.
 */

public class GLCameraPreview extends GLSurfaceView implements CameraPreview,GLSurfaceView.Renderer,PhotoModuleRender{
	/**
	 * Taken when image_count is 0, so each fps value is an average over the whole window since
	 * then.
	 */
	private long start_time;
	private int fps;
	int mWindowWidth=320;
	int mWindowHeight=480;
	float mTransformMatrix[] = new float[16];
	
	/**
	 * Written on the render thread after every drawn or cleared frame and read from other threads
	 * through isAcceptData, hence volatile.
	 */
	volatile boolean mAcceptData = true;
	int mHaveFrameCount=0;
	protected boolean mIsUseSurfaceTexture = false; // if the camera feeds an external SurfaceTexture
	 
	private ConditionVariable mOnTakePictureReadyForProcessing;
	volatile boolean mIsSnapping=false;
	/**
	 * Frames since the last snapshot. It starts at 1000 so that the flash overlay in dispatchDraw,
	 * which draws only while the count is below 4, stays off until a snapshot is taken.
	 */
	int mSnapCount=1000;
	boolean mHaveFrame=false;
	
	public boolean mPausePreview;
	
	/**
	 * At 0 the mHaveFrameCount test never holds, so only mHaveFrame decides whether a black frame
	 * is drawn.
	 */
	public static final int SHOW_DELAY_COUNT = 0;
	
	public boolean isAcceptData(){
		return mAcceptData;
	}

	@Override
	public void onPause(){
		super.onPause();
		// Drops an armed snapshot so that it does not fire once rendering comes back.
		mIsSnapping=false;
	}
	@Override
	public void onResume(){
		super.onResume();
		mIsSnapping=false;
	}
	
	public void resumePreview(){
	}
	
	public GLCameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initial();
	}

	public GLCameraPreview(Context context) 
	{
		super(context);
		initial();
	}
	
	/**
	 * Requests a GLES 2 context with 8-bit RGBA and no depth or stencil buffer, and draws only on
	 * requestRender. The paint is translucent white (alpha 0x66) and serves as the snapshot flash.
	 */
	private void initial() {
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8,8,8,8,0,0);
		setRenderer(this);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		getHolder().setFormat(PixelFormat.RGBA_8888);
		mOnTakePictureReadyForProcessing = new ConditionVariable();
		mIsSnapping = false;
		mPaint=new Paint();
		mPaint.setColor(0x66ffffff);
		mPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Computes the frame rate every ten frames and reports it to the
	 * render listener.
	 */

	public void CalculateFPS() {
		if (image_count == 0) {
			start_time = System.currentTimeMillis();
		}
		else if ((image_count % 10) == 0) {
			long current_time = System.currentTimeMillis();
			long time_span = current_time - start_time;
			// Example: at image_count 10 with 500 ms elapsed, fps = 10 / 0.5 = 20.
			fps = (int) (image_count / (time_span / 1000.0));
			if(mPhotoModuleRenderListener!=null){
				mPhotoModuleRenderListener.onFps(fps);
			}
		}
		image_count++;

		// reset
		if (image_count > 1000) {
			// Resetting to 0 makes the next call restart the timing window.
			image_count = 0;
		}
	}
	
	private int image_count;

	public class SwitchFilterRunnable implements Runnable {
		private BaseFilterTool old_filter;
		private BaseFilterTool new_filter;
		
		SwitchFilterRunnable(BaseFilterTool old, BaseFilterTool current) {
			old_filter = old;
			new_filter = current;
			
		}

		@Override
		public void run() {
			// The constructor's old filter is replaced here by whatever filter is current when the
			// event runs, so the filter that gets cleared is the active one, even if several
			// switches were queued.
			old_filter = GLCameraPreview.this.mFilter;
			if (old_filter != null) {
				old_filter.ClearGLSL();
			}
			GLCameraPreview.this.mFilter = new_filter;
			if (new_filter != null) {
				GLCameraPreview.this.mFilter.ApplyGLSLFilter(mIsUseSurfaceTexture, true,
						true);
			}
		}
	}

	volatile BaseFilterTool mFilter;
	// The filter last asked for; mFilter changes only once the render thread runs the switch.
	private BaseFilterTool mNextFilter;
	@Override
	public void setFilter(BaseFilterTool filter) {
		// Comparing with mNextFilter rather than mFilter keeps repeated calls made before the
		// switch runs from queuing duplicates. Clearing image_count restarts the fps measurement.
		if(mNextFilter!=filter){
			mNextFilter = filter;
			image_count = 0;
			SwitchFilterRunnable switch_runnable = new SwitchFilterRunnable(mFilter,
					filter);
			queueEvent(switch_runnable);// render thread
		}
	}
	Paint mPaint;
	@Override
	public void setPreviewListener(PreviewListener watcher) {
		
	}
	@Override
	protected void dispatchDraw(Canvas canvas){
		super.dispatchDraw(canvas);
		// Covers the view with the flash while mSnapCount is 1 to 3. postInvalidate keeps
		// redrawing until the count reaches 4.
		if(mSnapCount<4){
			canvas.drawRect(0, 0, mWindowWidth, mWindowHeight, mPaint);
			postInvalidate();
		}
	}
	@Override
	public void onDrawFrame(GL10 glUnused) {
		// Nothing is drawn and mAcceptData is left as it is until a filter has been switched in.
		if(mFilter==null){
			return;
		}
		
		// Without a frame, the surface is cleared to black and no filter pass runs.
		if(!mHaveFrame || mHaveFrameCount<SHOW_DELAY_COUNT) {
			mHaveFrameCount++;
			GLES20.glClearColor(0, 0, 0, 1);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			GLES20.glFinish();
			mAcceptData = true;
			return;
		}
		mFilter.OnDrawFrameGLSL();// + draw frame
		
		GLSLRender.nativeRender(mWindowWidth,mWindowHeight);
		// Fires only when a listener is set and the count is a multiple of 5. After snapShot sets
		// the count to 1, it reaches 5 on the fifth drawn frame. Resetting the count to 0 (then 1
		// after the increment) starts the flash.
		if(mIsSnapping && (mPhotoModuleRenderListener!=null && (mSnapCount%5)==0)){
			mIsSnapping=false;
			mSnapCount=0;
			Bitmap bmp=Bitmap.createBitmap(mWindowWidth,mWindowHeight,Bitmap.Config.ARGB_8888);
			GLSLRender.nativeSnap(bmp);
			mPhotoModuleRenderListener.onSnapBitmap(bmp);
			postInvalidate();
		}
		mSnapCount++;
		
		mAcceptData = true;
	}
	
	/**
	 * The next requested render draws black instead of the filtered preview.
	 */
	public void clearScreen(){
		mHaveFrame=false;
		requestRender();
	}
	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height) {
		mWindowWidth=width;
		mWindowHeight=height;
		if(mFilter!=null){
			// The filter's GL state is cleared before the native cleanup, and the filter is
			// applied again only after nativeRenderInit, so its setup happens against the freshly
			// initialised renderer at the new window size.
			mFilter.ClearGLSL();
		}
		GLSLRender.nativeCleanUp();
		GLSLRender.nativeRenderInit();
		if(mFilter!=null){
			mFilter.ApplyGLSLFilter(mIsUseSurfaceTexture,true,true);
		}
	}

	
	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
	}


	@Override
	public void onPreviewFrame(QImage timage, Camera camera) {
		
	}


	@Override
	public void onPreviewPause() {
		mPaused=true;
		mHaveFrame=false;
		if(mFilter!=null){
			// The queued runnable reads mFilter when it runs on the render thread, not when the
			// pause is requested.
			queueEvent(new Runnable(){
				public void run(){
					mFilter.ClearGLSL();
					GLSLRender.nativeCleanUp();
				}
			});
		}
		onPause();
	}

	private boolean mPaused;
	
	@Override
	public void onPreviewResume() {
		onResume();
		mPaused=false;
		mHaveFrame=false;
	}

	@Override
	public boolean paused() {
		return mPaused;
	}

	public void onStartPreview(){
		image_count=0;
	}

	public void onEndPreview(){
		image_count=0;
	}

	@Override
	public void Snapshot() {
		
	}

	/**
	 * Runs on the render thread, where filterBitmap queues it; returns null for a null bitmap. The
	 * first texture holds the uploaded bitmap and the second is passed to nativeRenderTexture. The
	 * filter is set up for plain-texture input, the preview's rotation and flip are saved and
	 * replaced by the given rotation, and both are restored afterwards.
	 */
	private Bitmap makeFilter(Bitmap bmp,int rotation){
		if(bmp==null){
			return null;
		}
		int[] frameBuffer=new int[2];
		
		GLES20.glGenTextures(frameBuffer.length, frameBuffer, 0);
		
		if(mFilter!=null){
			mFilter.ApplyGLSLFilter(false,false,false);
		}
		GLSLRender.nativeSaveRotationAndFlip();
		GLSLRender.nativeSetRotationAndFlip(rotation,0, 0);
		
		int target=GLES20.GL_TEXTURE_2D;

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(target, frameBuffer[0]);
		GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER,
				GLES20.GL_NEAREST);
		GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER,
				GLES20.GL_NEAREST);
		GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(target, 0, GLUtils.getInternalFormat(bmp),
				bmp, GLUtils.getType(bmp), 0);

		if(mFilter!=null){
			mFilter.OnDrawFrameGLSL();// + draw frame
		}

		// Rotations of 0 or 180 keep the bitmap's size and copy the pixels into it. Otherwise the
		// sides swap: a 640x480 input at rotation 90 is recycled and replaced by a new 480x640
		// bitmap, so the caller's bitmap must not be used afterwards.
		if(rotation%180==0){
			GLSLRender.nativeRenderTexture(frameBuffer[0],bmp.getWidth(),bmp.getHeight(),frameBuffer[1]);
			GLSLRender.nativeCopyPixelToBitmap(bmp);
		}else{
			int w=bmp.getHeight();
			int h=bmp.getWidth();
			bmp.recycle();
			bmp=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
			GLSLRender.nativeRenderTexture(frameBuffer[0],w,h,frameBuffer[1]);
			GLSLRender.nativeCopyPixelToBitmap(bmp);
		}
		GLES20.glDeleteTextures(frameBuffer.length, frameBuffer,
				0);

		GLSLRender.nativeRestoreRotationAndFlip();
		if(mFilter!=null){
			// Puts back the preview's filter configuration, which was replaced above for bitmap
			// input.
			mFilter.ApplyGLSLFilter(mIsUseSurfaceTexture,true,true);
		}
		return bmp;
	}

	@Override
	public void filterTexImage(QImage timage, int rotation) {
		
	}
	@Override
	public void setFlip(int filpX, int flipY) {
	}
	@Override
	public void onPreviewFrame(byte[] image, int width, int height) {
		
	}
	
	private Bitmap mTmpBitmap;
	
	private PhotoModuleRenderListener mPhotoModuleRenderListener;
	@Override
	public void setPhotoModuleRenderListener(
			PhotoModuleRenderListener listener) {
		mPhotoModuleRenderListener=listener;
	}
	@Override
	public void filterBitmap(final Bitmap bitmap) {
		// Returns without doing anything if there is no listener or no bitmap. Otherwise filtering
		// uses rotation 0, so the listener receives the same Bitmap object that was passed in.
		if(mPhotoModuleRenderListener==null||bitmap==null){
			return;
		}
		Runnable runable=new Runnable(){
			@Override
			public void run() {
				Bitmap bmp=makeFilter(bitmap,0);
				
				mPhotoModuleRenderListener.onFilterBitmap(bmp);
				
			}
		};
		queueEvent(runable);
	}
	@Override
	public void snapShot() {
		// Arms a snapshot that onDrawFrame takes on the fifth frame drawn after this call.
		mIsSnapping=true;
		mSnapCount=1;
	}
	@Override
	public Bitmap rotateBitmap(Bitmap bmp, int degree) {
		return mTmpBitmap;
	}
	@Override
	public void filterJpeg(byte[] data) {
		if(mPhotoModuleRenderListener==null){
			return;
		}
		
	}
	
	
}
