/*
 * Drives every registered GifView from one shared timer. Each 10 ms tick runs on a background
 * timer thread: it counts down each view's frame delay, decodes the frames that are due with a
 * single shared decoder, and posts a pass to the main thread that gives each newly decoded bitmap
 * to its view. Stopping the timer also drops the decoder and handler, so the next start creates
 * fresh ones.
 */
package com.tencent.qqpicshow.ui.view.gif;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qqpicshow.ui.view.SafeBitmapDrawable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GifEngine {

    private final long PERIOD = 10;

    private ArrayList<GifView> list = new ArrayList<GifView>();

    private Timer timer;

    private Object timerLock = new Object();

    private GifDecoder decoder;

    private Handler handler;

    private static volatile GifEngine _instance = null;

    protected GifEngine() {
        super();
    }

    /**
     * Created lazily with double-checked locking on the class.
     */
    public static GifEngine getInstance() {
        if (_instance == null) {
            synchronized (GifEngine.class) {
                if (_instance == null) {
                    _instance = new GifEngine();
                }
            }
        }

        return _instance;
    }

    /**
     * Duplicate registrations are ignored, and starting a timer that already runs does nothing.
     */
    public void register(GifView v) {
        synchronized (list) {
            if (list.contains(v)) {
                return;
            }

            list.add(v);
        }
        startTimer();
    }

    public void unregister(GifView v) {
        synchronized (list) {
            list.remove(v);
        }
        if (list.isEmpty()) {
            stopTimer();
        }
    }

    public void pause() {
        stopTimer();
    }

    public void resume() {
        startTimer();
    }

    private void startTimer() {
        if (null == decoder) {
            decoder = new GifDecoder();
        }

        if (null == timer) {
            timer = new Timer();

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Thread.currentThread().setName("GifEngine");
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                    synchronized (timerLock) {
                        // Checking timer under timerLock makes a tick that fires after stopTimer
                        // do nothing.
                        if (null != timer) {
                            decodeNext();
                            reDraw();
                        }
                    }
                }
            }, 0, PERIOD);
        }
    }

    private void stopTimer() {
        if (null != timer) {
            synchronized (timerLock) {
                timer.cancel();
                timer = null;
            }
        }

        decoder = null;

        handler = null;
    }

    private void reDraw() {
        if (null == handler) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (list) {
                    for (GifView v : list) {
                        reDraw(v);
                    }
                }
            }
        });
    }

    private void reDraw(GifView v) {
        GifObject gif = v.gifObject;
        // Only views whose frame changed since the last pass get a new drawable around their
        // bitmap.
        if (gif.redraw) {
            gif.redraw = false;
            v.setImageDrawable(new SafeBitmapDrawable(gif.image));
        }
    }

    private void decodeNext() {
        synchronized (list) {
            for (GifView v : list) {
                GifObject gif = v.gifObject;
                // With a delay of 100 ms the frame is decoded on the tenth tick; a new GifObject
                // starts at 0, so its first frame comes on the first tick.
                gif.delay -= PERIOD;
                if (gif.delay <= 0) {
                    decoder.decodeNext(v);
                    gif.redraw = true;
                }
            }
        }
    }

}
