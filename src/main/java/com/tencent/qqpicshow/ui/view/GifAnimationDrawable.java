/*
 * An AnimationDrawable that carries an id, keeps its own running flag and can free or measure its
 * frame bitmaps. The id is the given string, or a random UUID when that is empty. start and stop
 * update the flag that isRunning returns. recycle and size cast each frame to BitmapDrawable; any
 * exception is logged and ends the loop.
 */
package com.tencent.qqpicshow.ui.view;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.BitmapUtil;

import java.util.UUID;

public class GifAnimationDrawable extends AnimationDrawable {

    private boolean isRunning = false;
    private String id;
    private boolean mIsRecycled;

    public GifAnimationDrawable(String id){
        if(TextUtils.isEmpty(id)){
            // A null or empty id gets a random UUID string, so each instance still has one.
            this.id = "" + UUID.randomUUID();
        }else{
            this.id = id;
        }
    }

    public String getId(){
        return this.id;
    }

    /**
     * If a frame throws partway through, earlier frames stay recycled but mIsRecycled and
     * isRunning keep their old values.
     */
    public void recycle() {
        try {
        for(int i=0;i<this.getNumberOfFrames();i++){
                BitmapDrawable bd = (BitmapDrawable) this.getFrame(i);
                bd.getBitmap().recycle();
            }
        mIsRecycled = true;
        isRunning = false;
        } catch (Exception e) {
            TSLog.e("get animationdrawable size erro");
        }
    }
    
  
    public boolean isRecycled(){
    	return mIsRecycled;
    }

    /**
     * Adds up BitmapUtil.getBitmapSize for every frame; on an exception it returns the total
     * counted so far.
     */
    public int size() {
        int retval = 0;
        try {
            for (int i = 0; i < this.getNumberOfFrames(); i++) {
                BitmapDrawable bd = (BitmapDrawable) this.getFrame(i);
                retval += BitmapUtil.getBitmapSize(bd.getBitmap());
            }
        } catch (Exception e) {
            TSLog.e("get animationdrawable size erro");
        }

        return retval;
    }

    @Override
    public void start() {
        super.start();
        isRunning = true;
    }

    @Override
    public void stop() {
        super.stop();
        isRunning = false;
    }

    /**
     * Returns the flag kept by start and stop, not the superclass state.
     */
    @Override
    public boolean isRunning() {
        return isRunning;
    }

}
