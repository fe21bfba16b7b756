/*
 * Lets the user choose a picture level of 0, 1 or 2, kept in CameraPreference, across three rows
 * whose radio images are visible only for the chosen row. Clicking a row or its radio image saves
 * the level and closes the screen at once. When Configuration.cannotUseLargePhotoSize() is true,
 * the middle row is hidden and the high row stands for level 1 instead of 2.
 */
package com.tencent.qqpicshow.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.camera.CameraPreference;

public class PictureLevelActivity extends BaseActivity implements OnClickListener
{
	private RelativeLayout mHigh;
	private RelativeLayout mMiddle;
	private RelativeLayout mLow;
	private ImageView mHighRadioButton;
	private ImageView mMiddleRadioButton;
	private ImageView mLowRadioButton;
	private CameraPreference mPref;
	private int mCurLevel;
	private ImageView mSplitLineImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The stored level is read once, before the view is built; updateRadioCheckState depends
		// on it.
		mPref = new CameraPreference();
		mCurLevel = mPref.getPictureLevel();

		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI()
	{
		setContentView(R.layout.picture_level);

		mHigh = (RelativeLayout) findViewById(R.id.high);
		mMiddle = (RelativeLayout) findViewById(R.id.middle);
		mSplitLineImageView = (ImageView) findViewById(R.id.split_line);
        // On devices limited to smaller sizes the middle row is hidden and a split line is shown
        // in its place.
        if(Configuration.cannotUseLargePhotoSize())
        {
            mMiddle.setVisibility(View.GONE);
            mSplitLineImageView.setVisibility(View.VISIBLE);
        }
        else
        {
        	mMiddle.setVisibility(View.VISIBLE);
        	mSplitLineImageView.setVisibility(View.GONE);
        }
		mLow = (RelativeLayout) findViewById(R.id.low);

		mHighRadioButton = (ImageView) findViewById(R.id.high_radio);
		mMiddleRadioButton = (ImageView) findViewById(R.id.middle_radio);
		mLowRadioButton = (ImageView) findViewById(R.id.low_radio);

		mHighRadioButton.setOnClickListener(this);
		mMiddleRadioButton.setOnClickListener(this);
		mLowRadioButton.setOnClickListener(this);

		mHigh.setOnClickListener(this);
		mMiddle.setOnClickListener(this);
		mLow.setOnClickListener(this);

		updateRadioCheckState();
	}

	private void updateRadioCheckState()
	{
		// Example: level 1 on a limited device shows the high radio, the row that saved 1. A level
		// other than 0, 1 or 2 leaves the radios as the layout set them.
		switch (mCurLevel)
		{
		case 0:
			mHighRadioButton.setVisibility(View.GONE);
			mMiddleRadioButton.setVisibility(View.GONE);
			mLowRadioButton.setVisibility(View.VISIBLE);
			break;
		case 1:
			mHighRadioButton.setVisibility(View.GONE);
			mMiddleRadioButton.setVisibility(View.VISIBLE);
			mLowRadioButton.setVisibility(View.GONE);
            if(Configuration.cannotUseLargePhotoSize())
            {
                mHighRadioButton.setVisibility(View.VISIBLE);
                mMiddleRadioButton.setVisibility(View.GONE);
                mLowRadioButton.setVisibility(View.GONE);
            }
			break;
		case 2:
			mHighRadioButton.setVisibility(View.VISIBLE);
			mMiddleRadioButton.setVisibility(View.GONE);
			mLowRadioButton.setVisibility(View.GONE);
			break;
		}
	}

	private void updatePictureLevel(int level)
	{
		mPref.setPictureLevel(level);
		// Saving and then going back means each choice takes effect with no separate confirm step.
		onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.middle:
		case R.id.middle_radio:
			mHighRadioButton.setVisibility(View.GONE);
			mMiddleRadioButton.setVisibility(View.VISIBLE);
			mLowRadioButton.setVisibility(View.GONE);
			updatePictureLevel(1);
			break;
		case R.id.high:
		case R.id.high_radio:
			mHighRadioButton.setVisibility(View.VISIBLE);
			mMiddleRadioButton.setVisibility(View.GONE);
			mLowRadioButton.setVisibility(View.GONE);
            // On limited devices high saves 1, so reopening marks the high row through case 1.
            if(Configuration.cannotUseLargePhotoSize())
            {
        		updatePictureLevel(1);
            }
            else
            {
        		updatePictureLevel(2);
            }
			break;
		case R.id.low:
		case R.id.low_radio:
			mHighRadioButton.setVisibility(View.GONE);
			mMiddleRadioButton.setVisibility(View.GONE);
			mLowRadioButton.setVisibility(View.VISIBLE);
			updatePictureLevel(0);
			break;
		default:
			break;
		}
	}
}
