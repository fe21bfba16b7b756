/*
 * Builds a full-screen dialog whose layout comes from one int packed into three nibbles: bits 0-3
 * pick the button style, bits 4-7 the window gravity and bits 8-11 the soft-keyboard mode. The
 * constructor sets up the window. For the top-button style it also builds a bar holding two text
 * buttons and a centred title, and addContentView then stacks that bar above the caller's view.
 * The button, title and background setters act on the views the constructor made, so the style
 * must be chosen at construction and setBackgroundColor called before content is added.
 */
package com.tencent.qqpicshow.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;

/**
 * For multi style dialog.
 * <p>
 * Create dialog with set style before set title, content and buttons to prevent component mess around.
 * <p>
 * Style: STYLE_TOP_BUTTON places a button bar above the content.
 * <p>
 * Button style is set after setup button view.
 * <p>
 * Gravity style: GRAVITY_BOTTOM will move the dialog to the bottom of the screen.
 */
public class StyleableDialog extends Dialog {
	private Context mContext;
	private RelativeLayout mButtonLayout;
	private View mLeftButton;
	private View mRightButton;
	private TextView mTitle;
	private View mTooltip;
	private LinearLayout.LayoutParams mTooltipParams;
	private LinearLayout mCurrentWholeContent;
	private boolean mHasTooltip = false;
	private int mDialogBgColor = Color.WHITE;
	/**
	 * Low nibble of the constructor flag; only exactly 1 (STYLE_TOP_BUTTON) or 2
	 * (STYLE_LEFT_AND_RIGHT_BUTTON) matches a case in the constructor and in addContentView.
	 */
	private int mStyle;
	private int mGravity;
	private int mImeFlag;
	public static final int STYLE_TOP_BUTTON = 1;
	public static final int STYLE_LEFT_AND_RIGHT_BUTTON = 1<<1;
	public static final int GRAVITY_BOTTOM = 1<<4;
	public static final int GRAVITY_FILL_PARENT = 1<<5;
	public static final int FLAG_HIDE_IME = 1<<8;
	public static final int FLAG_SHOW_IME = 1<<9;

	public static final int BUTTON_STYLE_BLACK = 1;
	public static final int BUTTON_STYLE_BLUE = 1<<1;
	/**
	 * Evaluates to 3, because << binds tighter than |; it is the only button style that
	 * setButtonStyle acts on.
	 */
	public static final int BUTTON_STYLE_NONE = 1<<1|1;
	public static final int BUTTON_STYLE_BACK = 1<<2;


	/**
	 * Example: STYLE_TOP_BUTTON | GRAVITY_BOTTOM | FLAG_HIDE_IME = 1 + 16 + 256 = 273, which
	 * splits into mStyle 1, mGravity 16 and mImeFlag 256. The theme tests only the
	 * STYLE_TOP_BUTTON bit, so any value without it, including 0, gets the left-right theme.
	 */
	public StyleableDialog(Context context, int dialogStyle) {
		super(context,
				(dialogStyle & STYLE_TOP_BUTTON) == STYLE_TOP_BUTTON ? R.style.styleableDialogTheme
						: R.style.styleableDialogLeftRightTheme);
		mContext = context;
		mStyle = dialogStyle & 0xf;
		mGravity = dialogStyle & 0xf0;
		mImeFlag = dialogStyle & 0xf00;

		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		// GRAVITY_BOTTOM is tested first, so if both gravity bits are set the bottom placement
		// wins and the fullscreen flag is not cleared.
		if ((mGravity & GRAVITY_BOTTOM) == GRAVITY_BOTTOM) {
			wmlp.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
		} else if ((mGravity & GRAVITY_FILL_PARENT) == GRAVITY_FILL_PARENT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		wmlp.width = LayoutParams.MATCH_PARENT;
		wmlp.height = LayoutParams.MATCH_PARENT;
		// FLAG_SHOW_IME wins when both keyboard flags are set; with neither, the soft input mode
		// is not changed here.
		if ((mImeFlag & FLAG_SHOW_IME) == FLAG_SHOW_IME) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} else if ((mImeFlag & FLAG_HIDE_IME) == FLAG_HIDE_IME) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		mButtonLayout = new RelativeLayout(context);
		// Values other than exactly 1 or 2, such as 3 when both style bits are set, create no
		// buttons or title, so mLeftButton, mRightButton and mTitle stay null.
		switch (mStyle) {
		case STYLE_TOP_BUTTON:
			// Both buttons share this top padding and the same shadow: radius 1, offset 2 px
			// upward, black at alpha 0x66 (about 40%).
			final int buttonTopPadding = mContext.getResources()
					.getDimensionPixelSize(
							R.dimen.bottom_dialog_text_btn_top_padding);
			Button leftButton = new Button(context);
			leftButton.setTextColor(mContext.getResources().getColor(
					android.R.color.white));
			leftButton
					.setShadowLayer(1, 0, -2, Color.argb(0x66, 0x00, 0x00, 0x00));
			leftButton.setGravity(Gravity.CENTER);
			leftButton.setPadding(0, buttonTopPadding, 0, 0);
			mLeftButton = leftButton;

			Button rightButton = new Button(context);
			rightButton.setTextColor(mContext.getResources().getColor(
					android.R.color.white));
			rightButton.setShadowLayer(1, 0, -2,
					Color.argb(0x66, 0x00, 0x00, 0x00));
			rightButton.setPadding(0, buttonTopPadding, 0, 0);
			rightButton.setGravity(Gravity.CENTER);
			mRightButton = rightButton;

			mTitle = new TextView(mContext);
			mTitle.setTextColor(mContext.getResources().getColor(android.R.color.white));
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			mTitle.setGravity(Gravity.CENTER);

			// The two buttons are pinned to opposite edges of the bar with the same side margin
			// and centred vertically, while the title is centred in the whole bar whatever the
			// buttons' widths.
			RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			final int btnMargin = mContext.getResources().getDimensionPixelSize(R.dimen.bottom_dialog_btn_margin);
			leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			leftLayoutParams.leftMargin = btnMargin;
			mButtonLayout.addView(mLeftButton, leftLayoutParams);
			RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rightLayoutParams.rightMargin = btnMargin;
			mButtonLayout.addView(mRightButton, rightLayoutParams);

			RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mButtonLayout.addView(mTitle, titleLayoutParams);
			break;

		case STYLE_LEFT_AND_RIGHT_BUTTON:
			// ImageButton is not a Button subclass, so the text setters do nothing in this style,
			// and these buttons are not added to mButtonLayout here.
			ImageButton leftImgButton = new ImageButton(mContext);
			mLeftButton = leftImgButton;
			ImageButton rightImgButton = new ImageButton(mContext);
			mRightButton = rightImgButton;
			break;

		default:
			break;
		}
	}

	/**
	 * mHasTooltip mirrors whether tips is non-null; the view and its params are only stored here.
	 */
	public void setTooltips(View tips, LinearLayout.LayoutParams lp) {
		mTooltip = tips;
		mHasTooltip = mTooltip == null ? false : true;
		mTooltipParams = lp;
	}

	/**
	 * Sets text only when the left button is a Button, which is the case only in the top-button
	 * style; otherwise the call does nothing.
	 */
	public void setLeftButtonText(String text) {
		if (mLeftButton instanceof Button) {
			((Button) mLeftButton).setText(text);
		}
	}

	public void setRightButtonText(String text) {
		if (mRightButton instanceof Button) {
			((Button) mRightButton).setText(text);
		}
	}

	/**
	 * Needs a style of 1 or 2, because mLeftButton is null otherwise and this call throws
	 * NullPointerException.
	 */
	public void setLeftButtonBackground(int resId) {
		mLeftButton.setBackgroundResource(resId);
	}

	public void setRightButtonBackground(int resId) {
		mRightButton.setBackgroundResource(resId);
	}

	public void setLeftButtonOnClickListener(View.OnClickListener listener) {
		mLeftButton.setOnClickListener(listener);
	}

	public void setRightButtonOnClickListener(View.OnClickListener listener) {
		mRightButton.setOnClickListener(listener);
	}

	/**
	 * getIdentifier returns 0 when the platform has no status_bar_height dimension, and in that
	 * case the method returns 0 without reading a size.
	 */
	public int getStatusBarHeight(){ 
		int result = 0;
		int resourceId = getContext().getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getContext().getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * 上下布局分为两块，上面是保留按钮区域，下面是内容区域
	 */
	@Override
	public void addContentView(View content, LayoutParams params) {
		// Fill-parent gravity is checked first, so it takes precedence over GRAVITY_BOTTOM; with
		// neither bit set, lp keeps the FrameLayout default gravity.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if ((mGravity & GRAVITY_FILL_PARENT) == GRAVITY_FILL_PARENT) {
			lp.gravity = Gravity.TOP | Gravity.LEFT | Gravity.RIGHT | Gravity.BOTTOM;
		} else if ((mGravity & GRAVITY_BOTTOM) == GRAVITY_BOTTOM) {
			lp.gravity = Gravity.BOTTOM;
		}
		switch (mStyle) {
		case STYLE_TOP_BUTTON:
			// Each call creates a new wrapper but reuses mButtonLayout, so this style allows only
			// one call: a second addView of the bar throws IllegalStateException because the bar
			// already has a parent.
			LinearLayout currentWholeContent = mCurrentWholeContent = new LinearLayout(mContext);
			// The default colour, Color.WHITE, or an explicit white leaves the theme background.
			// Call setBackgroundColor before adding content, because the colour is read only here.
			if (mDialogBgColor != Color.WHITE) {
				currentWholeContent.setBackgroundColor(mDialogBgColor);
			}
			LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			currentWholeContent.setOrientation(LinearLayout.VERTICAL);
			currentWholeContent.addView(mButtonLayout, buttonLp);
			currentWholeContent.addView(content, params);
			super.addContentView(currentWholeContent, lp);
			break;
		case STYLE_LEFT_AND_RIGHT_BUTTON:
		{
			// Sets the content to the display's width in pixels, and the caller's params are not
			// used in this branch.
			lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
			super.addContentView(content, lp);
		}
		break;
		default:
			break;
		}
	}


	/**
	 * Null until addContentView has run in the top-button style; the other styles never set it.
	 */
	public LinearLayout getCurrentWholeContent() {
		return mCurrentWholeContent;
	}

	/**
	 * Updates only the title TextView in the button bar, not the window title; in styles without a
	 * bar the call has no effect.
	 */
	@Override
	public void setTitle(int titleId) {
		if (mTitle != null) {
			mTitle.setText(titleId);
		}
	}

	public void setTitle(String title) {
		if (mTitle != null) {
			mTitle.setText(title);
		}
	}

	public void setBackgroundColor(int color) {
		mDialogBgColor = color;
	}

	public void setLeftButtonStyle(int style) {
		setButtonStyle(mLeftButton, style);
	}

	public void setRightButtonStyle(int style) {
		setButtonStyle(mRightButton, style);
	}

	/**
	 * Only BUTTON_STYLE_NONE (3) changes anything, hiding the button with GONE so it takes no
	 * space; BLACK, BLUE and BACK leave the view as it is.
	 */
	private void setButtonStyle(View v, int style) {
		if (style == BUTTON_STYLE_NONE) {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Leaves the views unchanged and only writes a verbose log entry.
	 */
	public void refresh() {
		Log.v("DialogEditText", "dialog refreshing");
	}
}
