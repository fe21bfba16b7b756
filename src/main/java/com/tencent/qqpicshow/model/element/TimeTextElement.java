package com.tencent.qqpicshow.model.element;

import com.google.gson.JsonObject;
import com.tencent.snslib.util.Checker;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the current date and time; the template (first textlist entry) is a SimpleDateFormat
 * pattern.
 */
public class TimeTextElement extends TextElement {
	public TimeTextElement(JsonObject dataObject) {
		super(dataObject);
		subtype = ELEMENT_SUBTYPE_TIME;
	}

	@Override
	public void adjust() {
		if (pretext == null) {
			if (textlist != null)
				pretext = textlist[0];

			if (Checker.isEmpty(pretext))
				pretext = "yyyy.MM.dd HH:mm";
		}
		try {
			text = new SimpleDateFormat(pretext).format(new Date());
		} catch (IllegalArgumentException e) {
			// Not a valid pattern: shown as written.
			text = pretext;
		}
	}

	@Override
	public boolean hasAction() {
		return false;
	}
}
