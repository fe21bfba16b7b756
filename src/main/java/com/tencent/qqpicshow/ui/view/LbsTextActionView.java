/*
 * Builds the location text editor lazily. The first getView inflates it, shows the direct-text and
 * list sections, and puts defaultText in the field. It then wires the character counter, the clear
 * button and a confirm on focus loss, and lists the places taken from the LBS manager's current
 * location. Every confirmation goes through confirm, which needs a listener and non-empty text.
 * element, listener, mContext and mTextWatcher are inherited.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.lbs.LocationData;
import com.tencent.qqpicshow.lbs.POIData;
import com.tencent.qqpicshow.mgr.LbsWeatherManager;
import com.tencent.qqpicshow.model.element.TextElement;
import com.tencent.qqpicshow.ui.adapter.CustomPostionAdapter;
import com.tencent.snslib.util.Checker;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a location text: a field to type the place, and below it the located city and the places
 * near it to pick from. A non-empty text is confirmed when the field loses focus, a place is
 * picked, or confirmData runs after showDoSth.
 */
public class LbsTextActionView extends ActionView {
	private View view;
	private EditText mText;
	/**
	 * Only read when the view is built, so call setDefaultText before the first getView. Later
	 * calls change nothing that is shown.
	 */
	private String defaultText;
	/**
	 * Set by showDoSth; until then confirmData does nothing.
	 */
	private boolean bChanged = false;

	public LbsTextActionView(Context ctx) {
		super(ctx);
	}

	public void setDefaultText(String text) {
		defaultText = text;
	}

	@Override
	public View getView() {
		if (view != null) {
			return view;
		}
		view = LayoutInflater.from(mContext).inflate(R.layout.text_action, null);
		view.findViewById(R.id.id_direct_text).setVisibility(View.VISIBLE);
		view.findViewById(R.id.id_text_list).setVisibility(View.VISIBLE);
		mText = (EditText) view.findViewById(R.id.id_edit);
		if (defaultText != null) {
			mText.setText(defaultText);
		}
		// Casts element to TextElement, so another element type throws here. Its maxnum limits the
		// counter.
		createTextWatcher(mText, (TextView) view.findViewById(R.id.textWatch), ((TextElement) element).getMaxnum());
		mText.addTextChangedListener(mTextWatcher);
		view.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing does not confirm; an empty text would be dropped by confirm anyway.
				mText.setText("");
			}
		});
		mText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					confirm(mText.getText().toString());
				}
			}
		});

		final List<String> places = getPlaces();
		// indexOf gives -1 when the default text is not among the places.
		final CustomPostionAdapter adapter = new CustomPostionAdapter(mContext, places, places.indexOf(defaultText));
		ListView list = (ListView) view.findViewById(R.id.id_list_text);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				adapter.setSelectedIndex(parent, v, position, id);
				mText.setText(places.get(position));
				confirm(places.get(position));
			}
		});
		return view;
	}

	private List<String> getPlaces() {
		List<String> places = new ArrayList<String>();
		LocationData loc = ((BaseApp) Configuration.getApplication()).getLbsWeatherManager().getLocation();
		// The known city comes first and the unknown-city marker is left out. POI names follow in
		// list order, so with no location the list is empty.
		if (loc != null && loc.City != null && !loc.City.equals(LbsWeatherManager.LbsUnknownCity)) {
			places.add(loc.City);
		}
		if (loc != null && loc.POIList != null) {
			for (POIData poi : loc.POIList) {
				places.add(poi.Name);
			}
		}
		return places;
	}

	private void confirm(String text) {
		// Text that Checker.isEmpty rejects is never sent. The position is always passed as -1.
		if (!Checker.isEmpty(text) && listener != null) {
			listener.onConfirm(this, element, -1, text);
		}
	}

	@Override
	public void showDoSth() {
		bChanged = true;
		// Needs getView to have run first, since mText is only set there.
		Object data = element.getData();
		if (data != null) {
			mText.setText(data.toString());
			// Puts the cursor at the end of the restored text.
			mText.setSelection(mText.length());
		}
	}

	@Override
	public void confirmData() {
		if (bChanged) {
			confirm(mText.getText().toString());
		}
	}
}
