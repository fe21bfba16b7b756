/*
 * An ImageView that plays an animated GIF by owning a GifObject and registering itself with the
 * shared GifEngine, which decodes frames off the main thread and sets them as this view's
 * drawable. Images come from a file path loaded as a byte array, or from bytes given directly.
 * Each load creates a new GifObject, and because the engine reads gifObject on every tick, the new
 * image starts from its header on the next tick. Visibility changes register or unregister the
 * view.
 */
package com.tencent.qqpicshow.ui.view.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.snslib.util.FileUtil;

import java.io.File;

public class GifView extends ImageView {

    public GifObject gifObject;
    private String path = "";
    /**
     * Set by startShowGif and cleared by stopShowGif or pauseGifAnimation; a start triggered by
     * visibility leaves it unchanged.
     */
    private boolean isRunning;

    public boolean isRunning() {
        return isRunning;
    }

    public GifView(Context context) {
        super(context);
        gifObject = null;
        this.setScaleType(ScaleType.FIT_CENTER);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gifObject = null;
        this.setScaleType(ScaleType.FIT_CENTER);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        gifObject = null;
        this.setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Null, blank or unchanged paths are ignored, so passing the same file again keeps the current
     * animation.
     */
    public void setGifImage(String strFileName) {
        if (strFileName != null && !strFileName.trim().equals("") && !strFileName.equals(this.path)) {
            this.path = strFileName;
            byte[] bytes = FileUtil.fileToBytes(new File(this.path));
            gifObject = new GifObject();
            gifObject.setGifImage(bytes);
        }
    }

    /**
     * buildWhatEver set to true reloads even when the path is unchanged.
     */
    public void setGifImage(String strFileName, boolean buildWhatEver) {
        if (strFileName != null && !strFileName.trim().equals("") && (buildWhatEver || !strFileName.equals(this.path))) {
            this.path = strFileName;
            byte[] bytes = FileUtil.fileToBytes(new File(this.path));
            gifObject = new GifObject();
            gifObject.setGifImage(bytes);
        }
    }

    public void setGifImageData(byte[] data) {
        if (data != null) {
            gifObject = new GifObject();
            gifObject.setGifImage(data);
        }
    }

    /**
     * Unregisters first so the engine stops touching the object before its stream is closed and
     * its bitmap recycled.
     */
    public void destroy() {
        pauseGifAnimation();
        if (gifObject != null) {
            gifObject.free();
            gifObject = null;
        }
    }

    public void startShowGif() {
        startGifAnimation();
        isRunning = true;
    }

    public void stopShowGif() {
        pauseGifAnimation();
        isRunning = false;
    }

    public void startGifAnimation() {
        if (gifObject == null) {
            return;
        }

        GifEngine.getInstance().register(this);
    }

    public void pauseGifAnimation() {
        if (gifObject == null) {
            return;
        }

        // If this was the last registered view, the shared timer stops too.
        GifEngine.getInstance().unregister(this);
        isRunning = false;
    }

    /***
     * 当窗口的可见性发生改变时，会调用此方法。<br>
     * 用于暂停/启动gif动画。
     **/
    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {
        if (visibility == VISIBLE) {
            startGifAnimation();
        } else if (visibility == INVISIBLE || visibility == GONE) {
            pauseGifAnimation();
        }

        super.dispatchWindowVisibilityChanged(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The superclass is updated first, then the animation follows the new visibility.
        if (visibility == INVISIBLE || visibility == GONE) {
            pauseGifAnimation();
        } else if (visibility == VISIBLE) {
            startGifAnimation();
        }
    }
}
