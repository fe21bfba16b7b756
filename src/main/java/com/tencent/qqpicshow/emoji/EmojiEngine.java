/*
 * Runs emoji building on a dedicated looper thread. start creates the thread, and its Handler is
 * assigned only once run executes, so obtainMessage, sendMessage and clearAllTask need that
 * handler to exist. Messages carry an Object array: builder and theme to init and build from a
 * theme, or builder, theme, item and extra to rebuild one item. stop quits the looper, which ends
 * the thread.
 */
package com.tencent.qqpicshow.emoji;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.snslib.statistics.TSLog;

import java.lang.ref.WeakReference;

/**
 * 表情制作引擎
 */

public class EmojiEngine {
	public static final int MSG_CODE_BUILD_DEMOTION_WITH_THEME = 0XABFF;
	public static final int MSG_CODE_BUILD_DEMOTION_WITH_ITEM = 0XAC00;
	
	private Handler mAsynHandler = null;//异步消息
	/**
	 * Non-null after start, so repeated start calls do not create a second thread.
	 */
	private Thread mLooperThread = null; // Looper创建的线程
	
	public void start(){
		if(mLooperThread == null){
			mLooperThread = new MessageThread();
			mLooperThread.start();
		}
	}
	
	public EmojiEngine() {
		
	}
	public void stop() {
		if(mAsynHandler != null){
			mAsynHandler.getLooper().quit();
		}
	}

	public Message obtainMessage(int hMsg, Object data) {
		return mAsynHandler.obtainMessage(hMsg, data);
	}

	public void sendMessage(Message msg) {
		mAsynHandler.sendMessage(msg);
	}
	public void clearAllTask() {
		mAsynHandler.removeMessages(MSG_CODE_BUILD_DEMOTION_WITH_ITEM);
		mAsynHandler.removeMessages(MSG_CODE_BUILD_DEMOTION_WITH_THEME);
	}

	private void handleMessage(Message msg) {
		Object data;
		switch(msg.what){
		case MSG_CODE_BUILD_DEMOTION_WITH_THEME:
			data = msg.obj;
			Object[] dataA = (Object[])data;
			// Arrays that are null or too short are dropped without a log.
			if(dataA != null && dataA.length >= 2){
				AbstractEmojiBuilder builder = (AbstractEmojiBuilder)dataA[0];
				int theme = (Integer) dataA[1];
				creatEmojiWithTheme(builder, theme);
			}
			break;
		case MSG_CODE_BUILD_DEMOTION_WITH_ITEM:
			data = msg.obj;
			Object[] item = (Object[])data;
			if(item != null && item.length >= 4){
				AbstractEmojiBuilder builder = (AbstractEmojiBuilder)item[0];
				int theme = (Integer) item[1];
				int itemIndex = (Integer) item[2];
				creatEmojiWithItem(builder, theme,itemIndex,item[3]);
			}
			break;
		}
	}
	// 消息Handler
	static class NotifyHandler extends Handler {
		/**
		 * A weak reference lets the engine be collected while the looper still holds this handler;
		 * messages are then ignored.
		 */
		private final WeakReference<EmojiEngine> mEngine;

		NotifyHandler(EmojiEngine service) {
			mEngine = new WeakReference<EmojiEngine>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			EmojiEngine service = mEngine.get();
			if (service != null) {
				service.handleMessage(msg);
			}
		}
	}
	private void creatEmojiWithTheme(AbstractEmojiBuilder builder,int theme){
		if(builder == null){
			TSLog.w("fail to creatEmojiWithTheme, builder is null..");
			return ;
		}
		builder.init();  
		builder.buildFromThemeOf(theme);
	}
	private void creatEmojiWithItem(AbstractEmojiBuilder builder,int theme,int item,Object extra){
		if(builder == null){
			TSLog.w("fail to creatEmojiWithItem, builder is null..");
			return ;
		}
		builder.rebuildSingle(theme,item,extra);
	}

	
	// Looper 线程
	public class MessageThread extends Thread {
		public void run() {
			// Looper.prepare must come before creating the handler so that it binds to this
			// thread's queue.
			Looper.prepare();
			// 设置优先级
			android.os.Process.setThreadPriority(1);
			mAsynHandler = new NotifyHandler(EmojiEngine.this);
			Looper.loop();
		}
	}

	
}
