/*
 * Lets the user type or edit a caption of at most 40 counted characters, starting from the
 * content, color, font index, type and uuid in the launching intent's extras. A TextWatcher trims
 * any excess as it is typed and keeps the "n/40" counter current. On completion, non-blank text
 * that passes a 10-line check is sent with its style to TextFontColorActivity. A result with code
 * 20 or 22 from there is copied into this activity's own result under the same code, with the
 * original uuid added, and the activity finishes. The soft keyboard is opened by a Timer 200 ms
 * after setup and hidden on pause.
 */
package com.tencent.qqpicshow.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.util.TextUtil;
import com.tencent.qqpicshow.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class AddTextActivity extends Activity {
	private static final String TAG = AddTextActivity.class.getSimpleName();
	public static final String CONTENT = "content";
	public static final String COLOR = "color";
	public static final String FONTINDEX = "fontindex";
	public static final String ADD_TYPE = "add_type";
	public static final String UUID = "uuid";

	private static final int CUSTOM_TEXT_MAX_COUNT = 40;
	private EditText mEditText;
	private TextView mTextCountTextView;
	private String mContent;
	private int mColor;
	private int mType;
	private String mUUID;
	private int mFontIndex;
	private InputMethodManager im;
	private Timer mTimer;

	/**
	 * Runs after every edit, including the setText at the end of initUI, so preset content longer
	 * than the limit is trimmed too.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mEditText.getSelectionStart();
			editEnd = mEditText.getSelectionEnd();
			// Cursor end before trimming; comparing it with the final editEnd shows whether
			// anything was removed.
			int tmp = editEnd;
			// 先去掉监听器，否则会出现栈溢出
			mEditText.removeTextChangedListener(mTextWatcher);
			// Each pass removes characters just before the cursor until the count fits. Example:
			// 40 characters plus 3 pasted at the end leave the cursor at 43. Passes delete
			// positions 42, 41 and 40, ending with editEnd 40, which differs from 43 and triggers
			// the warning.
			while (calculateLength(s.toString()) > CUSTOM_TEXT_MAX_COUNT) {
				if (editStart > 0 && editEnd > 0) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				} else {
					s.delete(0, 1);
					editStart = 0;
					editEnd = 0;
				}
			}

			if (tmp != editEnd) {
				Util.showToast(AddTextActivity.this, "不可以超过40个字哦");
				// Writes the trimmed text back and puts the cursor where the removed characters
				// were.
				mEditText.setText(s);
				mEditText.setSelection(editStart);
			}

			// 恢复监听器
			mEditText.addTextChangedListener(mTextWatcher);
			// 设置mTextCountTextView显示的内容
			mTextCountTextView.setText("" + calculateLength(s.toString()) + "/" + CUSTOM_TEXT_MAX_COUNT);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * 计算输入内容的长度，换行符不计入
	 */
	private long calculateLength(CharSequence c) {
		// Counts every character except line feed (code 10) as 1, so "ab\ncd" gives 4; line breaks
		// are limited separately by the 10-line check.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {

			int tmp = (int) c.charAt(i);
			// 不是换行符
			if (tmp != 10) {
				if (tmp > 0 && tmp < 127) {
					len += 1;
				} else {
					len += 1;
				}
			}
		}
		return Math.round(len);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// getExtras() returns null when the intent carries no extras, so the caller must always
		// supply this bundle.
		mContent = getIntent().getExtras().getString(CONTENT);
		mFontIndex = getIntent().getExtras().getInt(FONTINDEX);
		mColor = getIntent().getExtras().getInt(COLOR);
		mType = getIntent().getExtras().getInt(ADD_TYPE);
		mUUID = getIntent().getExtras().getString(UUID);
		initUI();
	}

	private void initUI() {
		setContentView(R.layout.addtext);
		mEditText = (EditText) findViewById(R.id.text_input);
		mEditText.addTextChangedListener(mTextWatcher);
		mTextCountTextView = (TextView) findViewById(R.id.text_count_tip);
		// Shown only briefly: the setText below runs the watcher, which replaces this with the
		// "n/40" form.
		mTextCountTextView.setText("还能输入" + CUSTOM_TEXT_MAX_COUNT + "字");

		findViewById(R.id.back_rl).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.complete_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text made only of whitespace counts as empty.
				if (mEditText.getText().toString().trim().equals("")) {
					Util.showToast(AddTextActivity.this, "输入内容不能为空");
				} else {
					TextUtil tUtil = new TextUtil();
					if (tUtil.checkStringLineCount(mEditText.getText().toString(), 10)) {
						Intent intent = new Intent(AddTextActivity.this, TextFontColorActivity.class);
						Bundle bundle = new Bundle();
						// The wrap width is the field's measured width minus 10 dp, so it relies
						// on the field having been laid out already.
						String cloudtext_content = new TextUtil().convertString(mEditText.getText().toString(), (int) mEditText.getTextSize(), mEditText.getMeasuredWidth() - Util.dip2px(AddTextActivity.this, 10f));
						bundle.putString("text_content", mEditText.getText().toString());
						bundle.putString("cloudtext_content", cloudtext_content);
						bundle.putFloat("text_size", mEditText.getTextSize());
						bundle.putInt("text_color", mColor);
						bundle.putInt("text_add_type", mType);
						bundle.putString("text_uuid", mUUID);
						bundle.putInt("text_font_index", mFontIndex);

						intent.putExtras(bundle);
						// The reply comes back through onActivityResult.
						startActivityForResult(intent, 19);
					} else {
						Util.showToast(AddTextActivity.this, "输入的内容不能超过10行");
					}
				}
			}
		});

		mEditText.setText(mContent);
		mEditText.setTextColor(mColor);
		mEditText.requestFocus();

		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Kept in im so onPause can hide the keyboard; im stays null if the screen pauses
				// before the 200 ms task runs.
				im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without extras, and any result code other than 20 or 22, leave this screen open.
		if (data != null && data.getExtras() != null) {
			if (resultCode == 20) {
				doResult(data.getExtras().getString("result_content_key"),
						data.getExtras().getInt("result_color_key"),
						data.getExtras().getInt("text_font_index"));
			} else if (resultCode == 22) {
				doCloudTextResult(data.getExtras().getString("cloudtext_bmp_path"),
						data.getExtras().getString("result_content_key"),
						data.getExtras().getString("cloudtext_pattern"));
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up is consumed because true is returned for all keys; only Back has an effect.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	private void doResult(String content, int color, int fontindex) {
		Intent intent = new Intent();
		intent.putExtra("result_content_key", content);
		intent.putExtra("result_color_key", color);
		intent.putExtra("text_uuid", mUUID);
		intent.putExtra("text_font_index", fontindex);
		// The caller gets the same code and keys that TextFontColorActivity returned, plus the
		// uuid this screen was opened with.
		setResult(20, intent);
		finish();
	}

	private void doCloudTextResult(String path, String content, String pattern) {
		Intent intent = new Intent();
		intent.putExtra("cloudtext_bmp_path", path);
		intent.putExtra("result_content_key", content);
		intent.putExtra("text_uuid", mUUID);
		intent.putExtra("cloudtext_pattern", pattern);
		setResult(22, intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (im != null) {
			im.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps a still-pending keyboard task from running after destroy.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

}
