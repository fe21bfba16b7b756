/*
 * Holds one GIF's input stream along with the state that the decoder and engine share: global
 * screen data, the composed canvas and current bitmap, the countdown to the next frame, the redraw
 * flag, and the previous frame's rectangle and disposal. Stream failures never throw; they set
 * status, and any status other than parsing makes err() true.
 */
package com.tencent.qqpicshow.ui.view.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifObject {
    // gif state
    public static final int STATUS_PARSING = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;
    public static final int STATUS_FINISH = -1;

    private InputStream in;
    public int status;

    // global
    public int pixelAspect;
    public int bgIndex;
    public int bgColor;
    public int gctSize;
    public int width, height;
    public boolean gctFlag;

    public int[] gct;

    // Iteration
    public boolean initialized;
    public Bitmap image; // current frame
    public int delay;
    /**
     * ARGB canvas of width*height, kept across frames so each frame draws over the earlier ones.
     */
    public int[] pixels;
    /**
     * Set on the timer thread when a frame is decoded and cleared on the main thread when it is
     * shown.
     */
    public boolean redraw;

    //last frame
    public int lrx, lry, lrw, lrh;
    public int lastDispose = 0;

    public void setGifImage(byte[] data) {
        if (data != null) {
            in = new ByteArrayInputStream(data);
        } else {
            status = STATUS_OPEN_ERROR;
        }
    }

    public void setGifImage(Resources res, int resId) {
        in = res.openRawResource(resId);
        if (in == null) {
            status = STATUS_OPEN_ERROR;
        }
    }

    public void setGifImage(String strFileName) {
        try {
            in = new FileInputStream(strFileName);
        } catch (Exception e) {
            Log.e("open failed", e.toString());
            status = STATUS_OPEN_ERROR;
        }
    }

    public void free() {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
            }
            in = null;
        }
        if (image != null) {
            image.recycle();
            image = null;
        }
        status = STATUS_FINISH;
    }

    public boolean err() {
        return status != STATUS_PARSING;
    }

    /**
     * Returns -1 at end of stream; if the stream throws, status becomes a format error and 0 is
     * returned.
     */
    public int read() {
        int curByte = 0;
        try {
            curByte = in.read();
        } catch (Exception e) {
            status = STATUS_FORMAT_ERROR;
        }
        return curByte;
    }

    /**
     * Bytes 0x10 then 0x02 give 0x0210, which is 528.
     */
    public int readShort() {
        // read 16-bit value, LSB first
        return read() | read() << 8;
    }

    public int read(byte[] buffer) {
        int count = 0;
        try {
            count = in.read(buffer);
        } catch (IOException e) {
            status = STATUS_FORMAT_ERROR;
        }
        return count;
    }

    public int read(byte[] buffer, int byteOffset, int byteCount) {
        int count = 0;
        try {
            count = in.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            status = STATUS_FORMAT_ERROR;
        }
        return count;
    }

    public void markHeaderOffset() {
        // Integer.MAX_VALUE as the read limit keeps the mark valid however many bytes the frames
        // take.
        in.mark(Integer.MAX_VALUE);
    }

    public void resetStream() {
        try {
            in.reset();
        } catch (IOException e) {
            status = STATUS_FORMAT_ERROR;
        }
    }
}
