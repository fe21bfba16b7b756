/*
 * Runs bitmap filters one at a time on a GLSurfaceView's GL thread: applyFilter queues a task, and
 * runTask starts the oldest one only while the surface is available. Each finished task calls
 * runTask again for the next one, and the surface listener resumes the queue when the surface
 * appears. Results reach the caller through Callback.onComplete on the GL thread.
 */
package com.valtetor.filter.photo;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.valtetor.filter.BaseFilterTool;

import java.util.ArrayList;

public class StaticFilterDelegate {
    protected FilterGLSurfaceView mSurfaceView;
    protected boolean surfaceAvailable;
    protected ArrayList<FilterTask> mTaskQueue;
    protected boolean isTaskRunning;
    private PhotoRenderer mRenderer;
    private FilterGLSurfaceView.GLSurfaceViewListener mListener;

    public StaticFilterDelegate(FilterGLSurfaceView view) {
        mSurfaceView = view;
        init();
    }

    private void init() {
        mListener = new FilterGLSurfaceView.GLSurfaceViewListener() {
            @Override
            public void surfaceAvailable(boolean available) {
                surfaceAvailable = available;
                if (surfaceAvailable) {
                    runTask();
                }
            }
        };
        mRenderer = new PhotoRenderer(mSurfaceView);
        // Asks for a GLES 2.0 context with 8 bits per colour channel and alpha, and no depth or
        // stencil buffer.
        mSurfaceView.setEGLContextClientVersion(2);
        mSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        mSurfaceView.setRenderer(mRenderer);
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mSurfaceView.setGLSurfaceViewListener(mListener);
        mTaskQueue = new ArrayList<>();
        isTaskRunning = false;
    }

    public synchronized void applyFilter(Bitmap bitmap, Callback callback, BaseFilterTool filter_tool) {
        if (bitmap != null) {
            FilterTask mTask = new FilterTask();
            mTask.bitmap = bitmap;
            mTask.callback = callback;
            mTask.filter = filter_tool;
            mTaskQueue.add(mTask);
            // If a task is running, its end calls runTask, which picks this one up; a null bitmap
            // is dropped without a callback.
            if (!isTaskRunning) {
                runTask();
            }
        }
    }

    public synchronized void clearTaskQueue() {
        mTaskQueue.clear();
    }

    public boolean isTaskQueueEmpty() {
        if (mTaskQueue.size() == 0)
            return true;
        return false;
    }

    protected synchronized void runTask() {
        if (!mTaskQueue.isEmpty()) {
            // Without a surface the task stays queued and isTaskRunning stays false; the listener
            // calls runTask once the surface becomes available.
            if (surfaceAvailable) {
                isTaskRunning = true;
                FilterTask task = mTaskQueue.remove(0);
                mSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // A task without a callback is skipped unprocessed, since nobody would
                        // receive the result.
                        if (task.callback == null) {
                            isTaskRunning = false;
                            runTask();
                            return;
                        }


                        Bitmap mDstBitmap = null;
                        // Holds the bitmap's monitor while reading it; a recycled bitmap is not
                        // filtered and the callback gets null.
                        synchronized (task.bitmap) {
                            if (!task.bitmap.isRecycled()) {
                                Photo mSrcPhoto = Photo.create(task.bitmap);
                                Photo mDstPhoto = Photo.create(task.bitmap.getWidth(), task.bitmap.getHeight());
                                try {
                                    MicroFilter mFilterManager = new MicroFilter(task.filter);
                                    mFilterManager.process(mSrcPhoto, mDstPhoto);
                                    mDstBitmap = mDstPhoto.save();
                                } finally {
                                    mSrcPhoto.clear();
                                    mDstPhoto.clear();
                                }
                            }
                        }

                        task.callback.onComplete(mDstBitmap);
                        // Clearing the flag before runTask lets the next queued task start.
                        isTaskRunning = false;
                        runTask();
                    }
                });
            }
        }
    }

    public class FilterTask {
        public BaseFilterTool filter;
        public Bitmap bitmap;
        public Callback callback;

        protected FilterTask() {
        }
    }

    public interface Callback {
        void onComplete(Bitmap bitmap);
    }


}
