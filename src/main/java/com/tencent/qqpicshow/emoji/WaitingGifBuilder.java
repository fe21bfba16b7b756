/*
 * Builds a waiting-screen animated emotion on a new background thread. It feeds face bitmaps, face
 * outlines and a fixed frame layout to QQFace. The single-face variant takes its item from
 * DEmojiManager, and the two-face variant takes it from InterDEmojiManager. On a return code of 0,
 * notifySuccess posts the output path to mHandler, which calls the listener on the thread that
 * created this builder. Other return codes send no message.
 */
package com.tencent.qqpicshow.emoji;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqface.QQFace;
import com.tencent.qqpicshow.listener.OnEmotionPreloadedListener;
import com.tencent.qqpicshow.mgr.DEmojiManager;
import com.tencent.qqpicshow.mgr.InterDEmojiManager;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.model.DEmotionArgs;

import java.io.File;

/**
 * @ClassName: WaitingGifBuilder
 * @Description:生成等待界面动图表情
 */
public class WaitingGifBuilder {

	private final int MSG_CODE_SUCCESS = 101;
	private final int MSG_CODE_FAILURE = 102;

	private Handler mHandler;

	public WaitingGifBuilder() {
		// Handler() with no arguments binds to the creating thread's Looper, so the builder must
		// be constructed on a thread that has one, such as the UI thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_CODE_SUCCESS:
					Object[] objs = (Object[]) msg.obj;
					// The message object is the array built in notifySuccess: listener, output
					// path, emotion type. An array with fewer than three entries is dropped.
					if (objs == null || objs.length < 3) {
						return;
					}
					OnEmotionPreloadedListener lis = (OnEmotionPreloadedListener) objs[0];
					String output = (String) objs[1];
					int emotionType =(Integer)objs[2];
					lis.onEmotionPreloaded(output, emotionType);
					break;
				default:
					break;
				}
			}
		};
	}
	private void makeTempDirs(){
		File tempDir = new File(DEmotionArgs.getGifTempDir());
		// mkdirs also creates any missing parent directories.
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
	}

	/**
	 * @param faceBitmap
	 *            裁剪的头像的bitmap对象
	 * @param outline
	 *            裁剪的头像在原图中的绝对位置
	 * @param callback
	 *            生成动图结束后的回调接口
	 */
	public void buildDEmojiWaitingGif(final Bitmap[] faceBitmap,
			final float[][] outline,final int emotionType, final OnEmotionPreloadedListener callback) {
		// With a null callback nothing is generated, since no one could receive the result.
		if (callback != null) {
			//创建表情输出目录
			makeTempDirs();
			new Thread(new Runnable() {
				@Override
				public void run() {
					DEmojiItem item = DEmojiManager.getInstance().getItemById(
							10000);

					DEmotionArgs arg = new DEmotionArgs();
					arg.setData(item);
					// This fixed text replaces the item's own configuration. It gives two layer2
					// frame placements and two control frames, each with delay10ms=33.
					String config = "layer2_frame1 x=97.8 y=83.8 scaleX=0.77 scaleY=0.77 rotation=0 skewX=0.36 skewY=-179.63\n"
							+ "layer2_frame2 x=100.85 y=126.95 scaleX=0.77 scaleY=0.77 rotation=0 skewX=0.36 skewY=-179.63\n"
							+ "control_frame1 delay10ms=33\n"
							+ "control_frame2 delay10ms=33";
					arg.setConfig(config);
					// Only element 0 of faceBitmap and outline is used, so both arrays need at
					// least one entry.
					int nRet = QQFace.GenerateDynamicEmotion(faceBitmap[0],
							outline[0], arg.getUrlA(), arg.getConfigs(),
							arg.getUrlC(), arg.getOutputFile(), null, null);
					if (nRet == 0) {
						notifySuccess(callback, arg.getOutputFile(),emotionType);
					}
				}
			}).start();
		}
	}
	
	/**
	 * @Title: buildInterEmojiWaitingGif
	 * @Description: 异步生成联表情动图
	 * @param faceBitmap  In    人脸头像数组，需保证为二上 或者 二上二下
	 * @param outline   In	               人脸位置信息 数组，需保证行列和faceBitmap一致
	 * @param emotionType    In          当两人情绪类型的标记
	 * @param callback               In        结果通知接口
	 */
	public void buildInterEmojiWaitingGif(final Bitmap[] faceBitmap,
			final float[][] outline, final int emotionType,final OnEmotionPreloadedListener callback) {
		if (callback != null) {
			//创建表情输出目录
			makeTempDirs();
			new Thread(new Runnable() {
				@Override
				public void run() {
					DEmojiItem item = InterDEmojiManager.getInstance().getItemById(
							10001);

					DEmotionArgs arg = new DEmotionArgs();
					arg.setData(item);
					
					// Each frame places faceID 1 and faceID 2, so faceBitmap and outline are
					// expected to hold faces in matching order.
					String config = "layer2_frame1 faceID=1 x=42.2 y=80.4 scaleX=0.76 scaleY=0.76 rotation=0.99 skewX=0.99 skewY=0.99\n"
							+ "layer2_frame1 faceID=2 x=153.8 y=125.95 scaleX=0.76 scaleY=0.76 rotation=0.99 skewX=0.99 skewY=0.99\n"
							+ "layer2_frame2 faceID=1 x=44.45 y=127.2 scaleX=0.76 scaleY=0.76 rotation=0.99 skewX=0.99 skewY=0.99\n"
							+ "layer2_frame2 faceID=2 x=152.85 y=79.5 scaleX=0.76 scaleY=0.76 rotation=0.99 skewX=0.99 skewY=0.99\n"
							+ "control_frame1 delay10ms=33\n"
							+ "control_frame2 delay10ms=33";
					
					arg.setConfig(config);
					int nRet = QQFace.GenerateDynamicEmotionN(faceBitmap,
							outline, arg.getUrlA(), arg.getConfigs(),
							arg.getUrlC(), arg.getOutputFile());
					if (nRet == 0) {
						notifySuccess(callback,arg.getOutputFile(),emotionType);
					}
				}
			}).start();
		}
	}

	private void notifySuccess(OnEmotionPreloadedListener callback, String file,int emotionType) {
		// The order matches what handleMessage unpacks. emotionType is boxed to Integer, which the
		// handler casts back.
		Object[] objs = new Object[] { callback, file, emotionType };
		Message msg = mHandler.obtainMessage(MSG_CODE_SUCCESS, objs);
		msg.sendToTarget();
	}
}
