/*
 * Fetches an image rendering of the caption through CloudSubtitle and shows it. A new fetch starts
 * each time the device is shaken or the shake button is tapped while a network is available. A
 * shake or tap plays the shake animation, whose end calls getCloudText; that sends the request and
 * posts timeout message 0 after CLOUDTEXT_TIMEOUT ms. The response listener cancels the timeout,
 * plays the remove animation and posts message 1 after 1300 ms; the handler then scales and shows
 * the image, saves it to a file and records it in history. The outcome sits in public static
 * fields (mPattern, mFilePath, mSuccess), which are cleared when a shake starts and set once the
 * image is saved.
 */
package com.tencent.qqpicshow.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.CloudHistoryManager;
import com.tencent.qqpicshow.model.jce.CloudSubtitle;
import com.tencent.qqpicshow.ui.view.SwitchButton;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.util.NetworkUtil;

import java.io.File;
import java.util.List;

public class CloudTextActivity extends BaseActivity implements SensorEventListener {

	/**
	 * Carries the three values from onResponse to the handler in a single Message.obj.
	 */
	class ResponseMessage {
		public Bitmap bitmap;
		public String pattern;
		public int retCode;
	}

	private static final String TAG = CloudTextActivity.class.getSimpleName();
	/**
	 * Speed threshold for a shake, compared with the value computed in onSensorChanged.
	 */
	static final int YAOYAO_GAP = 2000;
	private Button mYaoyaoBtn;

	private SensorManager mSensorManager;
	private Vibrator mVibrator;

	private String mTextContent;

	private ImageView mCloudTextImg;
	private CloudSubtitle mCloudSubtitle;
	private CloudSubtitle.Listener mCloudTextListener;
	private SwitchButton mChangeOriBtn;
	private AnimationSet mDelAnimationSet, mShakeAnimationSet;
	private RelativeLayout mParentLayout;
	private RelativeLayout mTextLayout;

	/**
	 * "0" or "1", set by the orientation switch and read when each request is built.
	 */
	public static String mTextMode = "0";
	public static String mPattern, mFilePath;
	/**
	 * True only after a response image has been saved and recorded in history.
	 */
	public static boolean mSuccess;
	/**
	 * Counts shakes and taps that started a fetch while online.
	 */
	public static int mShakeTime = 0;
	public static int CLOUDTEXT_TIMEOUT = 10000; // 10秒超时

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs only if no response arrived within CLOUDTEXT_TIMEOUT ms; it aborts the request,
			// clears the stored result and lets the user try again.
			case 0: // time out exception
				dismissLoadingView();
				if (mCloudSubtitle != null) {
					mCloudSubtitle.cancelRequest();
				}

				mCenterTips.show("太多人在摇了，请重试", null, null);
				mPattern = null;
				mFilePath = null;
				mSuccess = false;
				mYaoyaoBtn.setClickable(true);

				break;
			case 1:
				// load cloud text img
				mHandler.removeMessages(0);
				// The message is delayed 1300 ms, so the screen may already be closing when it
				// runs.
				if (isFinishing()) {
					break;
				}
				ResponseMessage cloudtext = (ResponseMessage) msg.obj;
				Bitmap bitmap = cloudtext.bitmap;
				String pattern = cloudtext.pattern;
				int retCode = cloudtext.retCode;

				mYaoyaoBtn.setClickable(true);
				if (bitmap == null || bitmap.isRecycled()) {
					mCenterTips.show("太多人在摇了，请重试", null, null);
					// Stored values are cleared only when no success is recorded; a recorded
					// success keeps its pattern and file path.
					if (!mSuccess) {
						mPattern = null;
						mFilePath = null;
						mSuccess = false;
					}
					break;
				}

				// recycle the bitmap currently shown first
				if (mCloudTextImg != null && mCloudTextImg.getDrawable() != null) {
					Bitmap tmpbmp = ((BitmapDrawable) mCloudTextImg.getDrawable()).getBitmap();
					if (tmpbmp != null && !tmpbmp.isRecycled()) {
						tmpbmp.recycle();
						tmpbmp = null;
						mCloudTextImg.setImageBitmap(null);
					}
				}

				// show the new text
				if (mCloudTextImg != null && bitmap != null && !bitmap.isRecycled()) {
					Bitmap scaledBitmap = null;
					float default_height = 40.0f, default_dpi = 10.0f;
					// dpi is the dp-to-pixel factor: with density 2, dip2px(10) is 20, giving 2,
					// and 40 dp (80 px there) of the layout height is kept free.
					float dpi = Util.dip2px(CloudTextActivity.this, default_dpi) / default_dpi;
					float tmpheight = default_height * dpi;
					float layoutheight = mTextLayout.getHeight() - tmpheight;

					// Scales by the density when the result fits. Otherwise both sides are scaled
					// by layoutheight / height, so the image fills the free height and keeps its
					// aspect. Example: with 520 px free and dpi 2, a 300x200 image becomes 600x400
					// and a 300x300 one becomes 520x520.
					if (bitmap.getHeight() * dpi <= layoutheight) {
						scaledBitmap = BitmapUtil.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * dpi), (int) (bitmap.getHeight() * dpi), true);
					} else {
						scaledBitmap = BitmapUtil.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * (layoutheight / bitmap.getHeight())),
								(int) (bitmap.getHeight() * (layoutheight / bitmap.getHeight())), true);
					}
					// The source is recycled only when a scaled copy was produced; otherwise it is
					// shown as is.
					if (scaledBitmap != null) {
						bitmap.recycle();
						bitmap = scaledBitmap;
					}

					mCloudTextImg.setImageBitmap(bitmap);
				}

				mPattern = pattern;
				// The displayed bitmap is written into a ".cloud" folder under the storage home,
				// and the returned path becomes the stored file path.
				mFilePath = BitmapUtil.saveTempCloudTextBmpToFileDir(
						bitmap, Configuration.getInstance().getStorageHome().getPath() + "/.cloud");

				// add the cloud text to cloud text history first
				CloudHistoryManager manager = new CloudHistoryManager(CloudTextActivity.this);
				// save new images and delete the old images in SD
				List<String> filelist = manager.setCloudHistory(mFilePath, mCloudSubtitle.title);
				for (int i = 0; i < filelist.size(); i++) {
					try {
						File file = new File(filelist.get(i));
						if (file.isFile() && file.exists()) {
							file.delete();
						}
					} catch (Exception e) {
					}
				}

				// Falls through to default, which only breaks.
				mSuccess = true;

			default:
				break;
			}
		}

	};

	/**
	 * Its start clears the stored result and its end sends a new request with the current
	 * mTextMode, so a switch change applies from the next shake.
	 */
	private AnimationSet getShakeAnimationSet(View v) {
		if (v == null)
			return null;

		v.bringToFront();

		AnimationSet oAnimationSet = new AnimationSet(false);
		Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		oAnimationSet.addAnimation(alphaAnimation);
		oAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				getCloudText(mTextMode);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				mPattern = null;
				mFilePath = null;
				mSuccess = false;
			}

		});
		return oAnimationSet;
	}

	private void startDelAnimation() {
		if (mDelAnimationSet != null) {
			mCloudTextImg.startAnimation(mDelAnimationSet);
		}
	}

	/**
	 * A 20° turn over 800 ms, while over 1500 ms the view fades out and translates from (left,
	 * top) down to mScreenHeight; the listener does nothing.
	 */
	private AnimationSet getDelAnimationSet(View v) {
		if (v == null)
			return null;

		v.bringToFront();

		AnimationSet oAnimationSet = new AnimationSet(true);

		int left = v.getLeft();
		int top = v.getTop();

		RotateAnimation rotate_anim = new RotateAnimation(0, 20);
		rotate_anim.setDuration(800);
		oAnimationSet.addAnimation(rotate_anim);

		Animation alpha_anim = new AlphaAnimation(1, 0);
		alpha_anim.setDuration(1500);
		oAnimationSet.addAnimation(alpha_anim);

		Animation translate_anim = new TranslateAnimation(left, left, top, mScreenHeight);
		translate_anim.setDuration(1500);

		oAnimationSet.addAnimation(translate_anim);

		oAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

		});

		return oAnimationSet;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Shared statics are reset before super.onCreate, so each opening starts with zero shakes
		// and mode "0".
		mShakeTime = 0; // 摇晃次数清零
		mTextMode = "0";
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		mTextContent = getIntent().getExtras().getString("text_content");

		super.onCreate(savedInstanceState);
		initUI();
		checkNetWork();
		getIntent().getExtras().getString("text_uuid");
		// One request goes out on opening when online, without any shake.
		if (NetworkUtil.isNetworkAvailable()) {
			getCloudText(mTextMode);
		}
	}

	private void checkNetWork() {
		// When offline, the button is re-enabled and a large no-network tip is shown; no request
		// is sent.
		if (!NetworkUtil.isNetworkAvailable()) {
			mYaoyaoBtn.setClickable(true);
			mCenterTips.showBigToast("无网络", getResources().getDrawable(R.drawable.network_invalid_icon), null);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops a pending timeout so it cannot run after destroy; message 1 is removed in onPause.
		mHandler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	long lastUpdate;
	long lastShakeTime = 0;
	float x, y, z;
	float last_x = 0, last_y = 0, last_z = 0;

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 两次检测的时间间隔
		int updateGap = 100;

		// 现在检测时间
		long currentUpdateTime = System.currentTimeMillis();
		// Samples are used at most every 100 ms, with speed = |Δx + Δy| / elapsed ms × 10000 from
		// x and y only. Example: Δx + Δy = 25 over 120 ms gives about 2083, above the 2000
		// threshold. The first sample gives 0 while last_x is still 0.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// 两次检测的时间间隔
			long timeInterval = currentUpdateTime - lastUpdate;
			// 判断是否达到了检测时间间隔
			if (timeInterval <= updateGap)
				return;
			// 现在的时间变成last时间
			lastUpdate = currentUpdateTime;
			// 获得x,y,z坐标
			x = event.values[0];
			y = event.values[1];
			z = Math.abs(event.values[2]);
			// 获得x,y的变化值
			float deltaX = x - last_x;
			float deltaY = y - last_y;

			float speed = 0;
			if (last_x != 0) {
				speed = Math.abs(deltaX + deltaY) / timeInterval * 10000;
			}

			// 达到速度阀值，发出提示
			if (speed > YAOYAO_GAP && currentUpdateTime - lastShakeTime > 1500) {
				lastShakeTime = currentUpdateTime;
				// Stays disabled until a response, timeout, offline check or onResume re-enables
				// it.
				mYaoyaoBtn.setClickable(false);
				mVibrator.vibrate(500);
				if (NetworkUtil.isNetworkAvailable()) {
					mShakeTime++;
					if (mShakeAnimationSet != null) {
						mCloudTextImg.startAnimation(mShakeAnimationSet);
					}
				} else {
					checkNetWork();
				}
			}

			// 将现在的坐标变成last坐标
			last_x = x;
			last_y = y;
			last_z = z;
		}
	}

	@Override
	protected void onPause() {
		// Drops a response still waiting to be shown and aborts the request in flight; the sensor
		// is released while hidden.
		mHandler.removeMessages(1); // 删除前一次图片加载的消息
		if (mCloudSubtitle != null) {
			mCloudSubtitle.cancelRequest();
		}
		if (mSensorManager != null)
			mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 设置摇晃按钮可用
		mYaoyaoBtn.setClickable(true);
		// Listening happens only while visible, paired with the unregister in onPause.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		super.onResume();
	}

	public void getCloudText(String mode) {
		// Clears any earlier timeout so only the latest request's timer runs.
		mHandler.removeMessages(0);
		showLoadingView("加载中...");
		// A fresh CloudSubtitle per request, with mode, screen width and caption text set before
		// sending.
		mCloudSubtitle = new CloudSubtitle();
		mCloudSubtitle.mode = mode;
		mCloudSubtitle.screen = mScreenWidth;
		mCloudSubtitle.title = mTextContent;
		mCloudTextListener = new CloudSubtitle.Listener() {
			@Override
			public void onResponse(int ret, String pattern, Bitmap bitmap, int width) {
				if (isFinishing()) {
					return;
				}
				mHandler.removeMessages(0); // delete time out exception first
				// The 1300 ms delay below lets the remove animation play before the new image is
				// shown.
				startDelAnimation();
				dismissLoadingView();
				Message msg = mHandler.obtainMessage(1);
				ResponseMessage resp = new ResponseMessage();

				resp.bitmap = bitmap;
				resp.retCode = ret;
				resp.pattern = pattern;

				msg.obj = resp;
				mHandler.sendMessageDelayed(msg, 1300);
			}
		};
		mCloudSubtitle.sendRequest(mCloudTextListener);

		// Posted after sending; onResponse removes it when a reply arrives first.
		mHandler.sendEmptyMessageDelayed(0, CLOUDTEXT_TIMEOUT); // 10秒后超时
	}

	private void initUI() {
		setContentView(R.layout.cloudtext);

		mYaoyaoBtn = (Button) findViewById(R.id.yaoyao_btn);
		mYaoyaoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same as a detected shake but without the speed check or 1500 ms spacing.
				mHandler.removeMessages(0);
				mYaoyaoBtn.setClickable(false);
				mVibrator.vibrate(500); // 入参，震动时间，别忘了配置权限

				if (NetworkUtil.isNetworkAvailable()) {
					mShakeTime++;
					if (mShakeAnimationSet != null) {
						mCloudTextImg.startAnimation(mShakeAnimationSet);
					}
				} else {
					checkNetWork();
				}
			}
		});

		mParentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
		mTextLayout = (RelativeLayout) findViewById(R.id.cloud_text_rl);

		mChangeOriBtn = (SwitchButton) findViewById(R.id.text_orientation_button);
		mChangeOriBtn.setImageResource(R.drawable.cloudtext_btn_bg, R.drawable.cloudtext_btn_bg, R.drawable.cloudtext_btn_toggle);
		// mTextMode was reset to "0" in onCreate, so the switch starts off.
		if (mTextMode.equals("0")) {
			mChangeOriBtn.setSwitchState(false);
		} else {
			mChangeOriBtn.setSwitchState(true);
		}

		mChangeOriBtn.setOnSwitchListener(new SwitchButton.OnSwitchListener() {

			@Override
			public void onSwitched(boolean isSwitchOn) {
				if (isSwitchOn) {
					mTextMode = "1";
				} else {
					mTextMode = "0";
				}
			}
		});

		mCloudTextImg = (ImageView) findViewById(R.id.cloud_text_bmp);

		// Shown until the first response replaces and recycles it.
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.cloudtext_default);
		mCloudTextImg.setImageBitmap(b);

		// Built after the image view is found, since both animations target it and return null for
		// a null view.
		mDelAnimationSet = getDelAnimationSet(mCloudTextImg);
		mShakeAnimationSet = getShakeAnimationSet(mCloudTextImg);
	}
}
