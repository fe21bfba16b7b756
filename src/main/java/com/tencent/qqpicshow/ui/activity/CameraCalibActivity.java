/*
 * Lets the user choose the front or back camera for calibration. Either choice opens
 * CameraActivity with action "calibrate" and a "front" boolean extra.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.camera.CameraManager;

/**
 * 
 * 拍照：选择前置还是后置摄像头的选择界面
 * 
 */
public class CameraCalibActivity extends BaseActivity implements
		View.OnClickListener {

	private ViewGroup mCalibF;
	private ViewGroup mCalibB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_calib);

		mCalibF = (ViewGroup) findViewById(R.id.calib_f_rl);
		mCalibF.setOnClickListener(this);

		mCalibB = (ViewGroup) findViewById(R.id.calib_b_rl);
		mCalibB.setOnClickListener(this);

		// The front option is hidden on devices that do not report two cameras, so only the back
		// choice remains.
		if (!CameraManager.get().hasTwoCameras()) {
			mCalibF.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calib_f_rl: {
			Intent it = new Intent(this, CameraActivity.class);
			it.setAction("calibrate");
			it.putExtra("front", true);
			gotoActivity(it);
			break;
		}
		case R.id.calib_b_rl: {
			Intent it = new Intent(this, CameraActivity.class);
			it.setAction("calibrate");
			it.putExtra("front", false);
			gotoActivity(it);
			break;
		}
		default:
			break;
		}
	}

}
