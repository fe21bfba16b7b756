/*
 * Lets the user type a piece of card text up to a length limit, or pick one from a list of hot
 * words. onCreate registers a broadcast receiver, reads the starting text and the limit from the
 * launching intent's extras, builds the views and requests hot words. When the hot words arrive,
 * it reloads them from the local HotWord table into mRecondTextList, which MyAdapter shows. The
 * text watcher and list clicks both keep the edit field and the static mContent in step. Message
 * 999 is a fetch timeout: it is posted when the table is empty and removed when words arrive or
 * the activity is destroyed.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.listener.OnHotWordsObtainedListener;
import com.tencent.qqpicshow.mgr.ProtocalManager;
import com.tencent.qqpicshow.model.HotWord;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InputCardTextActivity extends BaseActivity {
	private static final String TAG = "AddTextActivity";

	/**
	 * 从外面往进传的intent标记
	 */
	public static final String MAX_TEXT_COUNT = "max_text_count";
	
	public static final String UUID = "uuid";

	/**
	 * Extra key for the starting text, read into mContent in onCreate.
	 */
	public static final String CONTENT = "content";
	
	/**
	 * 自定义取词的最大个数
	 */
	private int CUSTOM_TEXT_MAX_COUNT = 20;
	
	private EditText mEditText;
	private View mHideView;

	private MyAdapter mAdapter;
	private ListView mRecommendTextListView;
	private int mFlag = 0;
	/**
	 * Hot words no longer than the limit, filled by the hot-word callback. MyAdapter reads this
	 * list directly.
	 */
	private List<HotWord> mRecondTextList = new ArrayList<HotWord>();
	/**
	 * Static, so getContent still returns the last entered or picked text after this activity is
	 * gone.
	 */
	private static String mContent;
	private InputMethodManager im;
	private BroadcastReceiver mBroadcastReceiver;
	private BroadcastReceiver mSDCardReceiver;
	/**
	 * Only what 999 is handled: the timeout posted by initUI, shown as a toast unless removed
	 * first.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				Util.showToast(InputCardTextActivity.this,"数据拉取超时.请检查你的网络");
				break;
			default:
				break;
			}
		}
	};

	
	public static String getContent() {
		return mContent;
	}
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// The listener is removed while trimming because s.delete and setText would call this
		// method again. Example: limit 20, 21 chars, cursor at 21: one pass deletes [20,21),
		// editStart and editEnd become 20 and the loop stops.
		@Override
		public void afterTextChanged(Editable s) {
			/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
			editStart = mEditText.getSelectionStart();
			editEnd = mEditText.getSelectionEnd();
            int tmp = editEnd;

			/** 删除此TextChangedListener 以免形成死循环 */
			mEditText.removeTextChangedListener(mTextWatcher);

			/** 设置规定数据长度 */
			while (calculateLength(s.toString()) > CUSTOM_TEXT_MAX_COUNT) {
				// With the cursor at 0, characters are removed from the front instead.
				if (editStart > 0 && editEnd > 0) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				} else {
					// Selection out of bounds
					s.delete(0, 1);
					editStart = 0;
					editEnd = 0;
				}
				
			}

			// tmp differs from editEnd only when the loop deleted text behind a non-zero cursor.
			// Then the user is warned and the cursor is put back where the deletion ended.
			if(tmp != editEnd)
			{
				Util.showToast(InputCardTextActivity.this,
						"不可以超过" + CUSTOM_TEXT_MAX_COUNT + "个字哦");
				mEditText.setText(s);
				mEditText.setSelection(editEnd);
			}
		    
            mEditText.addTextChangedListener(mTextWatcher);
			
			// Refreshes the shared content and the "count/limit" counter on every edit, including
			// edits the watcher trimmed.
			mContent = mEditText.getText().toString();
			mTextCountTextView.setText(calculateLength(s.toString()) + "/"
					+ CUSTOM_TEXT_MAX_COUNT);
		}

	};
	private TextView mTextCountTextView;

	/**
	 * Returning false leaves touches the views did not handle unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	

	
	
	/**
	 * Gives the index of the first hot word equal to mContent, or -1 when the content is blank or
	 * not listed. The adapter uses it to highlight a row.
	 */
	public int getSelectPos()
	{
		if(mContent == null || mContent.trim().equals(""))
			return -1;

		int i = -1;
		for(int index = 0;index < mRecondTextList.size();index ++)
		{
			HotWord hotWord = mRecondTextList.get(index);
			if(hotWord.word.equals(mContent))
			{
				return index;
			}
		}
		
		return i;
	}
	
	/**
	 * Both branches add 1, so the result is the count of UTF-16 char units; "ab中" gives 3.
	 * Math.round then changes nothing.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 1;
			} else {
				len += 1;
			}
		}

		return Math.round(len);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The network action shows a tip. The touch-mode action replaces the hide view's listener,
		// which consumes touches when the "touchable" extra is false.
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action != null && action.equals(context.getResources().getString(R.string.network_invalid_broadcast))) 
				{
						mCenterTips.show("无网络,请稍后再试",
								R.drawable.no_network_logo, null);
				}
				else if(action != null && action.equals("com.tencent.qqpicshow.updatetouchmode"))
				{
					final boolean result = intent.getBooleanExtra("touchable", true);
					mHideView.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return !result;
						}
					});
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getResources().getString(R.string.network_invalid_broadcast));
		intentFilter.addAction("com.tencent.qqpicshow.updatetouchmode");
		// A failure to register is swallowed, and onDestroy likewise ignores a failure to
		// unregister.
		try {
			registerReceiver(mBroadcastReceiver, intentFilter);
		} catch (Exception e) {
		}
		// Must run before initUI calls setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Replaces the default of 20. Bundle.getInt returns 0 when the extra is absent.
		mContent = savedIntent.getExtras().getString(CONTENT);
		CUSTOM_TEXT_MAX_COUNT =savedIntent.getExtras().getInt(MAX_TEXT_COUNT);
		initUI();
		ProtocalManager.getInstance().getHotWords(new OnHotWordsObtainedListener() {
			
			@Override
			public void onHotWordsObtained(int retCode, List<HotWord> hotWordsLists) {
				if(retCode != 0)
				{
					showToast(R.string.network_is_weak);
				}
				else
				{
					  mHandler.removeMessages(999);
						// On success the callback ignores the passed list and re-reads the table,
						// keeping only words that fit the limit.
						List<HotWord> list = new Select().from(HotWord.class).execute();
					
						mRecondTextList.clear();
						
						for(HotWord hotWord : list)
						{
							if(hotWord.word.length() <= CUSTOM_TEXT_MAX_COUNT)
								mRecondTextList.add(hotWord);
						}
						
						
						
						// An empty list with no network hides the list and shows a notice.
						// Otherwise the adapter is refreshed with the matching selection.
						if(mRecondTextList == null || mRecondTextList.size() == 0)
						{
							if(!NetworkUtil.isNetworkAvailable())
							{
								mRecommendTextListView.setVisibility(View.GONE);
								 ((TextView)findViewById(R.id.no_history_textview)).setText("网络不可用");
								 findViewById(R.id.no_history_textview).setVisibility(View.VISIBLE);
							}
							else
							{
								if(mAdapter != null)
								{
									mAdapter.setCurSelectPos(getSelectPos());
									mAdapter.notifyDataSetChanged();
								}
							}
						}
						else
						{
							if(mAdapter != null)
							{
								mAdapter.setCurSelectPos(getSelectPos());
								mAdapter.notifyDataSetChanged();
							}
						}
				}
			}
		});
		
		// Checked at once, independently of the fetch result.
		if(!NetworkUtil.isNetworkAvailable())
		 {
			 mCenterTips.show("无网络,请稍后再试", R.drawable.no_network_logo, null);
		 }
		
	}
	
	
	
	
	
	private void initUI() {
		setContentView(R.layout.inputcardtext);
		mHideView = findViewById(R.id.hide_view);
		mHideView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		mRecommendTextListView = (ListView) findViewById(R.id.commend_textlist);
		// An empty local table means nothing to show yet, so a timeout of 10 * 1000 ms = 10 s is
		// posted.
		int size = new Select().from(HotWord.class).execute().size();
		if(size == 0)
		{
			Util.showToast(this, "获取数据中...");
			mHandler.sendEmptyMessageDelayed(999, 10* 1000);
		}
		mEditText = (EditText) findViewById(R.id.text_input);
		mEditText.addTextChangedListener(mTextWatcher);

		mTextCountTextView = (TextView) findViewById(R.id.text_count_tip);
		mTextCountTextView.setText("还能输入" + CUSTOM_TEXT_MAX_COUNT + "字");

		// Runs the watcher, already attached at 307, so the starting text is trimmed to the limit
		// and the counter set at 310 is overwritten.
		mEditText.setText(mContent);
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mEditText.setSelectAllOnFocus(false);
			}
		});
		mEditText.requestFocus();

		// The TimerTask runs on a timer thread after 200 ms, toggles the soft keyboard and cancels
		// its own timer. It stores im, which onPause uses.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 200);

		mAdapter = new MyAdapter(InputCardTextActivity.this);

		mRecommendTextListView.setAdapter(mAdapter);
		mRecommendTextListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// setText passes through the watcher, which updates mContent and the counter.
				// mContent is set again here after the cursor moves to the end.
				String text = ((HotWord)mAdapter.getItem(position)).word;
				mAdapter.setCurSelectPos(position);
				mEditText.setText(text);
					mEditText.setSelection(text.length());
					mContent = mEditText.getText().toString();
					mAdapter.notifyDataSetChanged();
			}

			

		});

	}



	@Override
	protected void onDestroy() {
		// Stops a pending timeout toast from firing after the activity is gone.
		mHandler.removeMessages(999);
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// im is null until the 200 ms task has run, so an early pause skips hiding.
		if (im != null) {
			im.hideSoftInputFromWindow(mEditText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Shows mRecondTextList. curSelectPos starts at 0, so the first row is highlighted until a
	 * position is set; -1 highlights none.
	 */
	class MyAdapter extends BaseAdapter {
		Context ctx;
		int curSelectPos;
		public void setCurSelectPos(int pos)
		{
			curSelectPos = pos;
		}
		public MyAdapter(Context ctx) {
			super();
			this.ctx = ctx;
		}

		@Override
		public int getCount() {
			return mRecondTextList.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecondTextList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through ViewHolder, but looks up both child views on every call.
		 * The selected row shows its image and darker text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.recommend_position_item, null);
				viewHolder = new ViewHolder();

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvPosition = (TextView) convertView
					.findViewById(R.id.position);
			viewHolder.selectImg = (ImageView) convertView
					.findViewById(R.id.select_img);
			HotWord hotword = (HotWord) getItem(position);
			viewHolder.tvPosition.setText((hotword.word));
			if(curSelectPos == position){
				viewHolder.selectImg.setVisibility(View.VISIBLE);
				viewHolder.tvPosition.setTextColor(0xff222222);
			}else{
				viewHolder.selectImg.setVisibility(View.INVISIBLE);
				viewHolder.tvPosition.setTextColor(0xff666666);
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView selectImg;
			public TextView tvPosition;
		}

	}

}
