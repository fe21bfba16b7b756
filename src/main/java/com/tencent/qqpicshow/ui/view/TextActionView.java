/*
 * Builds, once per instance, the editing panel for a TextElement: an EditText with a character
 * counter, plus a direct edit area, a list of preset strings, or both, chosen by getActionType.
 * Each change is reported through listener.onConfirm. Typed text uses index -1, sent when the edit
 * box loses focus or from confirmData after showDoSth. A list tap sends its position and string.
 * showDoSth reloads the element's data into the edit box and moves the adapter's selection to
 * match it.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.element.MultilineTextElement;
import com.tencent.qqpicshow.model.element.TextElement;

public class TextActionView extends ActionView {
	private View view;
	/**
	 * Set only by showDoSth; until then confirmData reports nothing.
	 */
	private boolean bChanged = false;
	private TextElement textElement;
	/**
	 * Last known text: a caller-supplied default, the element data, or the last confirmed or
	 * picked text.
	 */
	private String defaultText;
	private TextListAdapter mAdapter;
	
	EditText mText;
	View mCancel;
	TextView mWatch;

	public TextActionView(Context ctx) {
		super(ctx);
	}

	public void setDefaultText(String text){
		this.defaultText = text;
	}
	
	@Override
	public View getView() {
		// The built layout is cached so the text watcher and listeners are attached only once. A
		// non-TextElement returns null and caches nothing.
		if (view!=null){
			return view;
		}
		if (element instanceof TextElement) {
			textElement = (TextElement) element;
			int type = getActionType();
			LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.text_action, null);
			view = layout;
			
			mText = (EditText)layout.findViewById(R.id.id_edit);
			mWatch = (TextView) layout.findViewById(R.id.textWatch);
			mCancel = layout.findViewById(R.id.id_cancel);
			Log.i("testej", "maxnum = " + textElement.getMaxnum());
			createTextWatcher(mText, mWatch, textElement.getMaxnum());
			mText.addTextChangedListener(mTextWatcher);
			mCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mText.setText("");
				}
			});
			
			// Type 1 shows only the edit area, type 2 shows the edit area and the list, and type 3
			// shows only the list; any other value falls back to type 1.
			switch (type) {
			case 1:
				processType1(layout);
				break;
			case 2:
				processType2(layout);
				break;
			case 3:
				processType3(layout);
				break;
			default:
				processType1(layout);
				break;
			}
		}else{
			return null;
		}
		return view;
	}

	@Override
	public void confirmData() {
		// Reports the edit box's current text with index -1, but only once showDoSth has run.
		if (bChanged == true) {
			String textdata =mText.getText().toString();
			if (listener != null)
				listener.onConfirm(this, element, -1, textdata);
		}

	}

	@Override
	public void showDoSth() {
		bChanged=true;
		if (textElement!=null) {
			Object d = textElement.getData();
			// Null data returns before the edit box or list selection is touched.
			if (d==null) {
				return;
			}
			
			defaultText = d.toString();
			if (defaultText != null) {
				mText.setText(defaultText);
				mText.setSelection(mText.getText().length());
			}
			if (mAdapter != null) {
				int defaultIndex = getSelectedIndex();
				if (defaultIndex != mAdapter.getSelectedIndex()) {
					mAdapter.setSelectedIndex(null, null, defaultIndex, 0);
				}
			}
		}
	}
	
	private void processType1(LinearLayout fatherLayout) {
		initDirectTextView(fatherLayout);
	}

	private void processType2(LinearLayout fatherLayout) {
		initDirectTextView(fatherLayout);
		initListView(fatherLayout);
	}

	private void processType3(LinearLayout fatherLayout) {
		initListView(fatherLayout);
	}
	
	private void initDirectTextView(LinearLayout fatherLayout) {
		View text = fatherLayout.findViewById(R.id.id_direct_text);
		text.setVisibility(View.VISIBLE);
		
		// Multiline elements let the edit grow from one to three lines at full width.
		if (textElement instanceof MultilineTextElement) {
			EditText edit = (EditText) text.findViewById(R.id.id_edit);
			edit.setSingleLine(false);
			edit.setMinLines(1);
			edit.setMaxLines(3);
			edit.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (defaultText != null) {
			mText.setText(defaultText);
			mText.setSelection(mText.getText().length());
		}
		// Losing focus reports the text, writes it back and keeps it as defaultText.
		mText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == false) {
					String text = mText.getText().toString();
					if (listener != null) {
						listener.onConfirm(TextActionView.this, element, -1,
								text);
					}

					if (text != null) {
						mText.setText(text);
						defaultText = text;
					}
				}
			}
		});
	}

	private void initListView(LinearLayout fatherLayout) {
		View textlist = fatherLayout.findViewById(R.id.id_text_list);
		textlist.setVisibility(View.VISIBLE);
		int defaultIndex = getSelectedIndex();
		ListView listView = (ListView) fatherLayout.findViewById(R.id.id_list_text);
		// The initial highlight is the element data's position in textlist, or -1 for none.
		mAdapter = new TextListAdapter(textElement.textlist, defaultIndex);
		listView.setAdapter(mAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Highlights the tapped row, then reports its position and string, copies the
				// string into the edit box with the cursor at the end, and keeps it as
				// defaultText.
				mAdapter.setSelectedIndex(parent, view, position, id);
				String text = textElement.textlist[position];

				if (listener != null)
					listener.onConfirm(TextActionView.this, element, position,
							text);
				mText.setText(text);
				mText.setSelection(mText.getText().length());
				defaultText = text;
			}
		});
	}

	/**
	 * Non-editable elements are always type 3. Editable elements with no list or at most one entry
	 * are type 1, so a single preset is not shown as a list. Otherwise they are type 2.
	 */
	private int getActionType() {
		int type = 1;
		if (textElement.edit == false) {
			// 无论有没有list 都走无edit型 无法编辑系列
			type = 3;
		} else {
			if (textElement.textlist == null || textElement.textlist.length <= 1) {
				type = 1;
			} else {
				type = 2;
			}
		}

		return type;
	}

	// 根据elment的data，获取在textlist中的位置
	private int getSelectedIndex() {
		// -1 means the data is not a String, there is no list, or it is not in the list.
		int selectedIndex = -1;

		// Returns the first index whose entry equals the data, e.g. data "b" in {"a","b"} gives 1;
		// non-String data, a null list or no match gives -1.
		Object data = textElement.getData();
		if (data != null && data instanceof String && textElement.textlist != null) {
			String str = (String) data;
			int len = textElement.textlist.length;
			for (int i = 0; i < len; i++) {
				if (str.equals(textElement.textlist[i])) {
					selectedIndex = i;
					break;
				}
			}
		}

		return selectedIndex;
	}

	/**
	 * Keeps one highlighted row: selectedIndex picks the focus colour in getView, and
	 * lastSelectView is the row to reset when the selection moves.
	 */
	class TextListAdapter extends BaseAdapter {
		private int selectedIndex = 0;
        private View lastSelectView;
        private boolean init = false;
		private String[] textlist;
		
		public TextListAdapter(String[] strs,int selectedIndex){
		    this.textlist = strs;
		    this.selectedIndex = selectedIndex;
		}
		@Override
		public int getCount() {
			return textlist==null ? 0 : textlist.length;
		}

		@Override
		public Object getItem(int position) {
			return textlist[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public int getSelectedIndex(){
			return selectedIndex;
		}
		
		/**
		 * A null view, as showDoSth passes, only resets the previous row's colour; selectedIndex
		 * and lastSelectView are then left unchanged.
		 */
		public void setSelectedIndex(AdapterView<?> parent, View view, int position,
				long id){
			if (lastSelectView!=null){
			    TextView lastSelectTv = (TextView)lastSelectView.findViewById(R.id.id_textview);
			lastSelectTv.setTextColor(mContext.getResources().getColor(
					R.color.action_text_normal));
			}
			if (view!=null){
			    TextView tv = (TextView)view.findViewById(R.id.id_textview);
			tv.setTextColor(mContext.getResources().getColor(
					R.color.action_text_focus));
			lastSelectView = view;
			selectedIndex = position;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.textview_item, null);
			}
            // Each row is the inflated textview_item itself, cast directly to TextView.
            tv = (TextView)convertView;
			String str = textlist[position];
			tv.setText(str);
			if (position == selectedIndex) {
				tv.setTextColor(mContext.getResources().getColor(
						R.color.action_text_focus));
				// init makes only the first row drawn as selected become lastSelectView, so a
				// later setSelectedIndex can clear its colour.
				if (init==false){
					lastSelectView = tv;
					init = true;
				}
			}else{
				tv.setTextColor(mContext.getResources().getColor(
						R.color.action_text_normal));
			}
			return tv;
		}
	}

}
