/*
 * Edits the caption text of one emoji item, limited to a maximum character count passed in the
 * launch intent, and offers a list of hot words to pick from. onCreate reads the extras, then
 * initUI shows any hot words already stored locally and wires up the input and the list. A fresh
 * list is requested from EmojiHotWordManager, and its result is routed through mHandler, which
 * filters it and refreshes MyAdapter. The TextWatcher, list clicks and the complete button all
 * keep the static mContent current; the complete button saves it to the DEmojiItem and returns it
 * as the activity result.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.listener.OnEmojiHotWordsObtained;
import com.tencent.qqpicshow.mgr.DEmojiManager;
import com.tencent.qqpicshow.mgr.EmojiHotWordManager;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.model.EmojiHotWords;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EmojiHotWordActivity extends BaseActivity implements OnClickListener
{

	private static final String TAG = "AddTextActivity";

	/**
	 * Sent by the hot-word callback and handled in mHandler, which refills the list from msg.obj.
	 */
	public static final int MSG_CODE_UPDATE_HOTWORD = 888;

	/**
	 * Posted with a 10 second delay when nothing is cached; a successful fetch removes it, and so
	 * does onDestroy.
	 */
	public static final int MSG_CODE_SHOW_NETWORK_FAILURE = 999;
	
	public static final String UUID = "uuid";

	public static final String CONTENT = "content";
	
	public static final String IS_WORD_CHANGE = "is_word_change";

	public static final String ITEM_ID = "item_id";
	
	public static final String THEME_ID = "theme_id";
	
	public static final String MAX_TEXT_COUNT = "max_text_count";
	
	private EditText mEditText;

	/**
	 * Replaced in onCreate by the MAX_TEXT_COUNT extra; Bundle.getInt gives 0 when the extra is
	 * absent, and the watcher then deletes every character typed.
	 */
	private int CUSTOM_TEXT_MAX_COUNT = 20;

	private TextView mTextCountTextView;

	private ListView mRecommendTextListView;

	private InputMethodManager im;

	private int mFlag = 0;

	/**
	 * Backs MyAdapter directly. initUI replaces it with the database query result, and mHandler
	 * clears and refills it.
	 */
	private List<EmojiHotWords> mRecondTextList = new ArrayList<EmojiHotWords>();

	private RelativeLayout mBack;

	private Button mEnsure;

	/**
	 * Static, so getContent can read it without an instance. onCreate, the watcher, list clicks
	 * and the complete button all write it.
	 */
	private static String mContent;

	public static String getContent() {
		return mContent;
	}

	private MyAdapter mAdapter;

	/**
	 * Returns the index of the first hot word whose name equals mContent exactly, or -1 when there
	 * is no match or the content is null or blank; with names ["a","b"] and content "b" the result
	 * is 1.
	 */
	public int getSelectPos() {
		int pos = -1;
		if ((mContent != null) && (!mContent.trim().equals(""))) {
			int s = mRecondTextList.size();
			for (int i = 0; i < s; i++) {
				EmojiHotWords text = mRecondTextList.get(i);
				if (text.name.equals(mContent)) {
					pos = i;
					break;
				}
			}
		}

		return pos;
	}

	/**
	 * Both branches add 1, so every character counts once and the result equals the length; "ab你"
	 * gives 3.
	 */
	private long calculateLength(CharSequence c) {

		double len = 0.0D;

		for (int i = 0; i < c.length(); ++i) {

			int tmp = c.charAt(i);

			if ((tmp > 0) && (tmp < 127))
				len += 1D;
			else {
				len += 1D;
			}

		}

		return Math.round(len);
	}

	private BroadcastReceiver mBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// For the network-invalid action this shows the no-network tip. For the touch-mode action
		// it gives mHideView a listener that consumes touches when the "touchable" extra is false;
		// a missing extra counts as true.
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action != null
						&& action.equals(context.getResources().getString(
								R.string.network_invalid_broadcast))) {

					mCenterTips.show("无网络,请稍后再试", R.drawable.no_network_logo,
							null);
				} else if (action != null
						&& action.equals("com.tencent.qqpicshow.updatetouchmode")) {
					final boolean result = intent.getBooleanExtra("touchable",
							true);
					mHideView.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							return !result;
						}
					});
				}

			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(this.getResources().getString(
				R.string.network_invalid_broadcast));
		intentFilter.addAction("com.tencent.qqpicshow.updatetouchmode");
		// A failed registration is ignored here, and onDestroy likewise ignores a failed
		// unregister.
		try {
			registerReceiver(mBroadcastReceiver, intentFilter);
		} catch (Exception e) {

		}

		// Must run before setContentView, which happens inside initUI.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Assumes the launch intent carries extras; the text is trimmed before it is used
		// anywhere.
		mContent = savedIntent.getExtras().getString(CONTENT);
		if (mContent != null) {
			mContent = mContent.trim();
		}
		CUSTOM_TEXT_MAX_COUNT = savedIntent.getExtras().getInt(MAX_TEXT_COUNT);
		if (mContent != null) {
			// Keeps the starting text so the complete button can report whether the words changed.
			mOrigContent.append(mContent);
		}

		mItemId = savedIntent.getExtras().getInt(ITEM_ID);
		
		mThemeId = savedIntent.getExtras().getInt(THEME_ID);

		initUI();

		// Success cancels the pending timeout message and hands the list to mHandler; any nonzero
		// errCode only shows a toast.
		EmojiHotWordManager.getInstance().getHotWordsList(
				new OnEmojiHotWordsObtained() {

					public void onEmojiHotWordsObtained(
							List<EmojiHotWords> hotwords, int errCode) {
						if (errCode != 0) {
							showToast(R.string.network_is_weak);
						} else {
							mHandler.removeMessages(MSG_CODE_SHOW_NETWORK_FAILURE);
							mHandler.obtainMessage(MSG_CODE_UPDATE_HOTWORD,
									hotwords).sendToTarget();
						}
					}
				});
		
		if(!NetworkUtil.isNetworkAvailable()){
			mCenterTips.show("无网络,请稍后再试", R.drawable.no_network_logo,
					null);
		}
		
	}
	private View mHideView;
	private int mItemId;
	private int mThemeId;
	/**
	 * Builds the views, loads the cached hot words, schedules the keyboard and connects the list
	 * and buttons.
	 */
	private void initUI() {
		setContentView(R.layout.emoji_hotword_layout);

		this.mHideView = findViewById(R.id.hide_view);
		// Until a touch-mode broadcast arrives, this overlay lets every touch pass through.
		this.mHideView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		this.mRecommendTextListView = ((ListView) findViewById(R.id.commend_textlist));

		// Loads hot words cached in the local ActiveAndroid table so the list can show before the
		// network result arrives.
		mRecondTextList = new Select().from(EmojiHotWords.class).execute();
		if (mRecondTextList == null || mRecondTextList.size() == 0) {

			Util.showToast(this, "获取数据中...");
			// report a timeout unless the hot words arrive within 10 seconds
			mHandler.sendEmptyMessageDelayed(
					MSG_CODE_SHOW_NETWORK_FAILURE, 10 * 1000);
		}

		this.mEditText = ((EditText) findViewById(R.id.text_input));

		this.mEditText.addTextChangedListener(mTextWatcher);

		this.mTextCountTextView = ((TextView) findViewById(R.id.text_count_tip));

		// This initial tip is replaced by the watcher's "count/max" text once the text is set on
		// the next lines.
		this.mTextCountTextView.setText("还能输入" + CUSTOM_TEXT_MAX_COUNT + "字");

		// The watcher is already attached, so this call updates the counter and cuts over-long
		// incoming content.
		this.mEditText.setText(mContent);

		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				mEditText.setSelectAllOnFocus(false);
			}
		});

		this.mEditText.requestFocus();

		// Opens the soft keyboard 200 ms later on the timer thread and stores im so that onPause
		// can hide it again.
		final Timer timer = new Timer();

		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				im = (InputMethodManager) getSystemService("input_method");

				im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

				timer.cancel();

			}
		}, 200L);

		this.mAdapter = new MyAdapter(this);

		this.mRecommendTextListView.setAdapter(this.mAdapter);

		 this.mRecommendTextListView
		 .setOnItemClickListener(new AdapterView.OnItemClickListener() {

		 // Marks the tapped row, copies its name into the input (which then passes through the
		 // watcher) and moves the cursor to the end.
		 public void onItemClick(AdapterView<?> parent, View view, int position,
		 long id) {

		 EmojiHotWords hotWord = (EmojiHotWords) mAdapter
		 .getItem(position);

		 String text = hotWord.name;

		 mAdapter.setCurSelectPos(position);

		 mEditText.setText(text);

		 mEditText.setSelection(mEditText.getText().length());

		 mContent = mEditText.getText().toString();

		 mAdapter.notifyDataSetChanged();

		 }
		 });

		this.mBack = ((RelativeLayout) findViewById(R.id.back_rl));

		this.mEnsure = ((Button) findViewById(R.id.complete_btn));

		this.mAdapter.notifyDataSetChanged();

		this.mBack.setOnClickListener(this);

		this.mEnsure.setOnClickListener(this);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CODE_UPDATE_HOTWORD:
				@SuppressWarnings("unchecked")
				List<EmojiHotWords> hotwords = (List<EmojiHotWords>) msg.obj;

				if (mAdapter == null) {
					return;
				}
				if (hotwords == null) {
					TSLog.w("hotwords is null");
					return;
				}
				TSLog.d("hotwords size:" + hotwords.size());
				mRecondTextList.clear();
				for (EmojiHotWords hotWord : hotwords) {
					// Drops names longer than the limit so a picked word is never cut short; with
					// a limit of 5, "abcdef" is left out.
					if (hotWord.name.length() <= CUSTOM_TEXT_MAX_COUNT) {
						mRecondTextList.add(hotWord);
					}
				}

				// When nothing survives the filter, a placeholder is shown if the network is down;
				// otherwise the empty list is just refreshed.
				if (mRecondTextList == null || mRecondTextList.size() == 0) {
					if(!NetworkUtil.isNetworkAvailable()){
						mRecommendTextListView.setVisibility(View.GONE);
						((TextView) findViewById(R.id.no_history_textview))
								.setText("网络不可用");
						findViewById(R.id.no_history_textview).setVisibility(
								View.VISIBLE);
					}else{
						
						if (mAdapter != null) {
							mAdapter.setCurSelectPos(getSelectPos());

							mAdapter.notifyDataSetChanged();
						}
					}
					
					return;
				}

				if (mAdapter != null) {
					mAdapter.setCurSelectPos(getSelectPos());

					mAdapter.notifyDataSetChanged();
				}

				break;
			case MSG_CODE_SHOW_NETWORK_FAILURE:
				Util.showToast(EmojiHotWordActivity.this, "数据拉取超时.请检查你的网络");
				break;
			default:
				break;
			}
		}

	};

	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		// While over the limit, it removes the character before the cursor, or the first character
		// when the cursor is at the start. With a limit of 3, typing "d" after "abc" deletes 3..4,
		// editEnd drops from 4 to 3, a toast appears and the cursor goes to 3.
		public void afterTextChanged(Editable s) {

			editStart = mEditText.getSelectionStart();
			editEnd = mEditText.getSelectionEnd();
			int tmp = editEnd;
			// Detached so that edits to s and setText below do not call this method again.
			mEditText.removeTextChangedListener(mTextWatcher);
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

			// A change in the cursor end means at least one character was deleted.
			if (tmp != editEnd) {

				Util.showToast(EmojiHotWordActivity.this, "不可以超过"
						+ CUSTOM_TEXT_MAX_COUNT + "个字哦");
				mEditText.setText(s);

				mEditText.setSelection(editEnd);
			}
			mEditText.addTextChangedListener(mTextWatcher);

			mContent = mEditText.getText().toString();

			mTextCountTextView.setText(calculateLength(s.toString()) + "/"
					+ CUSTOM_TEXT_MAX_COUNT);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	@Override
	protected void onDestroy() {
		// Keeps the timeout toast from appearing after the activity is gone.
		mHandler.removeMessages(MSG_CODE_SHOW_NETWORK_FAILURE);
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// im stays null if the keyboard timer has not run yet.
		if (im != null) {
			im.hideSoftInputFromWindow(mEditText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private StringBuilder mOrigContent = new StringBuilder();

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_rl:

			onBackPressed();

			break;
		case R.id.complete_btn:
			// The stored item, the result and the change check all use the trimmed text.
			mContent = mContent.trim();

			DEmojiItem item = DEmojiManager.getInstance().getItemById(mItemId);

			if (item != null) {
				item.words = mContent;
				item.save();
			}

			Intent intent = new Intent();
			intent.putExtra(CONTENT, mContent);

			intent.putExtra(ITEM_ID, mItemId);
			
			intent.putExtra(THEME_ID, mThemeId);

			// Compares the trimmed original text with the final text; only an exact match reports
			// no change.
			if (mOrigContent.toString().trim().equals(mContent)) {
				intent.putExtra(IS_WORD_CHANGE, false);

			} else {
				intent.putExtra(IS_WORD_CHANGE, true);
			}

			// The result carries the text, item id, theme id and change flag back to the caller.
			setResult(4386, intent);

			onBackPressed();
			break;
		}

	}

	/**
	 * Reads mRecondTextList directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {
		int curSelectPos = -1;

		public void setCurSelectPos(int pos) {
			this.curSelectPos = pos;
		}

		Context ctx;

		public MyAdapter(Context ctx) {
			this.ctx = ctx;
		}

		public int getCount() {
			return mRecondTextList.size();
		}

		public Object getItem(int position) {
			return mRecondTextList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles row views through ViewHolder tags, but looks up the child views on every call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(this.ctx).inflate(
						R.layout.recommend_position_item, null);
				viewHolder = new ViewHolder();

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvPosition = ((TextView) convertView
					.findViewById(R.id.position));
			viewHolder.selectImg = ((ImageView) convertView
					.findViewById(R.id.select_img));

			EmojiHotWords hotWord = (EmojiHotWords) getItem(position);

			viewHolder.tvPosition.setText(hotWord.name);

			// Only the row at curSelectPos shows the select image and the first text colour; -1
			// marks no row.
			if (this.curSelectPos == position) {
				viewHolder.selectImg.setVisibility(View.VISIBLE);

				viewHolder.tvPosition.setTextColor(-14540254);
			} else {
				viewHolder.selectImg.setVisibility(View.INVISIBLE);
				viewHolder.tvPosition.setTextColor(-10066330);
			}

			return convertView;
		}

		class ViewHolder {
			public TextView tvPosition;
			public ImageView selectImg;

			ViewHolder() {
			}
		}
	}
	
	/**
	 * Always reports the touch as not handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

}
