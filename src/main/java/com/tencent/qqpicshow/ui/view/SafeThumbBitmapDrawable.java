/*
 * A BitmapDrawable that, on draw, rebuilds its bitmap from a file path when the current one is
 * null or recycled. The draw that finds it missing skips drawing and starts a background thread.
 * That thread makes a thumbnail at the configured size, caches it by path, swaps it into the
 * drawable via reflection, and posts an invalidate of the given view to the main looper so the
 * next draw shows it. Path and context must be set before a rebuild can happen.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import com.tencent.qqpicshow.util.ThumbUtil;
import com.tencent.snslib.Configuration;
import com.tencent.snslib.cache.mem.BitmapCache;
import com.tencent.snslib.statistics.TSLog;

import java.lang.reflect.Method;

/**
 * 安全的bitmapdrawable，图片如果被destry了，会自动重新生成
 */
public class SafeThumbBitmapDrawable extends BitmapDrawable {

    protected String path;
    /**
     * The thumbnail size defaults to 100 by 100 unless the setters change it.
     */
    private int width = 100;
    private int height = 100;
    private Context context;
    private View view;

    public SafeThumbBitmapDrawable(Bitmap bitmap, View view) {
        super(Configuration.getResources(), bitmap);
        this.view = view;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected void guaranteeBitmapIsSafe(Canvas canvas) {
        // Without a path nothing is rebuilt, and the drawable stays blank.
        if ((this.getBitmap() == null || this.getBitmap().isRecycled()) && path != null) {
            process(canvas);
        }
    }

    private void process(final Canvas canvas) {
        Runnable processThumbnail = new Runnable(){
            @Override
            public void run() {
                // Runs off the main thread; each draw that sees a missing bitmap starts another
                // such thread.
                Bitmap bitmap = ThumbUtil.getImageThumbNail(path, width, height);
                if(bitmap != null) {
                    BitmapCache.put(path, bitmap);
                    try {
                        // setBitmap is not public on BitmapDrawable, so it is looked up and made
                        // accessible by reflection.
                        Method setBitmap = BitmapDrawable.class.getDeclaredMethod("setBitmap", Bitmap.class);
                        setBitmap.setAccessible(true);
                        setBitmap.invoke(SafeThumbBitmapDrawable.this, bitmap);
                    } catch (Exception e) {
                        TSLog.w("Cannot set bitmap View. %s", e.getMessage());
                        // If reflection fails, the view is not invalidated.
                        return;
                    }
                    // The handler uses the context's main looper because invalidate must run on
                    // the UI thread.
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.invalidate();
                        }
                    });
                }
            }
        };
        Thread t = new Thread(processThumbnail);
        t.start();
    }

    @Override
    public void draw(Canvas canvas) {
        guaranteeBitmapIsSafe(canvas);
        if (this.getBitmap() == null || this.getBitmap().isRecycled()) {
            return;
        }
        super.draw(canvas);
    }

    private void superDraw(Canvas canvas) {
        super.draw(canvas);
    }
}
