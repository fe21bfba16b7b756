/*
 * Image element for a dynamic-emotion mask. The constructor parses the JSON "config" string as
 * nested JSON for the eye and mouth coordinates, and reads "imagelist" for the mask URLs.
 * getData() exports the first mask URL and those points. draw() renders the picture only after
 * setData(Boolean.TRUE) has switched drawing on.
 */
package com.tencent.qqpicshow.model.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

import java.util.Arrays;
import java.util.List;

public class DEmotionMaskElement extends ImageElement {
	/**
	 * Starts false, so draw() returns true without rendering until setData enables it.
	 */
	private boolean mNeedDraw = false;
	public String[] imagelist;

	private PointF eye = new PointF();
	/**
	 * Unscaled copy of the eye point. Both copies are set to the same JSON values.
	 */
	private PointF eye_ = new PointF();

	private PointF mouthCenter = new PointF();
	private PointF mouthCenter_ = new PointF();

	public DEmotionMaskElement(JsonObject dataObject) {
		super(dataObject);
		subtype = ELEMENT_SUBTYPE_DEMOTIONMASK;
		if (dataObject != null) {
			if (dataObject.has("config")) {
				String config = dataObject.get("config").getAsString();

				// "config" holds a JSON document as a string. A malformed or non-object value
				// makes Gson throw here.
				JsonParser parser = new JsonParser();
				JsonObject jsonObject = parser.parse(config).getAsJsonObject();
				// Any coordinate missing from the config stays 0.
				if (jsonObject != null) {
					if (jsonObject.has("eyeX")) {
						float eyeX = jsonObject.get("eyeX").getAsFloat();
						eye_.x = eyeX;
						eye.x = eyeX;
					}
					if (jsonObject.has("eyeY")) {
						float eyeY = jsonObject.get("eyeY").getAsFloat();
						eye_.y = eyeY;
						eye.y = eyeY;
					}
					if (jsonObject.has("mouthX")) {
						float mouthX = jsonObject.get("mouthX").getAsFloat();
						mouthCenter_.x = mouthX;
						mouthCenter.x = mouthX;
					}
					if (jsonObject.has("mouthY")) {
						float mouthY = jsonObject.get("mouthY").getAsFloat();
						mouthCenter_.y = mouthY;
						mouthCenter.y = mouthY;
					}
				}
			}

			if (dataObject.has("imagelist")) {
				JsonArray array = dataObject.get("imagelist").getAsJsonArray();
				if (array != null && array.size() > 0) {
					imagelist = new String[array.size()];
					for (int i = 0; i < imagelist.length; i++) {
						imagelist[i] = array.get(i).getAsString();
					}
				}
			}
		}
	}

	public static class DEmotionMaskData {
		public String maskUrl;
		public PointF pointEye;
		public PointF pointMouthCenter;
	}

	@Override
	public List<String> getUrlList() {
		// Appends every imagelist entry with no duplicate or empty filtering. The parent's list
		// must accept additions.
		List<String> urls = super.getUrlList();

		if (imagelist != null) {
			urls.addAll(Arrays.asList(imagelist));
		}
		return urls;
	}

	@Override
	public boolean hasAction() {
		return false;
	}

	@Override
	public Object getData() {
		// The PointF objects are handed out as they are, so a caller that changes them changes the
		// element's coordinates.
		DEmotionMaskData data = new DEmotionMaskElement.DEmotionMaskData();
		if (!Checker.isEmpty(imagelist)) {
			data.maskUrl = imagelist[0];
		}
		data.pointEye = eye;
		data.pointMouthCenter = mouthCenter;
		return data;
	}

	@Override
	public boolean draw(Canvas canvas, float zoom) {
		if (mNeedDraw) {
			x = x_;
			y = y_;
			// Zoom within 0.01 of 1, or not positive, keeps the unscaled position.
			if (Math.abs(zoom - 1.0) > 0.01 && zoom > 0) {

				x = Math.round(x_ * zoom);
				y = Math.round(y_ * zoom);// 找到实际坐标

			}
			// A blank or whitespace-only URL returns false before any load is attempted.
			if (Checker.isEmpty(pic) || "".equals(pic.trim())) {
				TSLog.v("draw pic type but pic url is null");
				return false;
			}
			Bitmap bitmap = BitmapUtil.getBitmapFromLocalWithUrl(pic, 800,
					800, false);
			// A failed load marks the resource as not downloaded so it can be fetched again, and
			// reports failure.
			if (bitmap == null) {
				ResourceHelpManager.getInstance().setSDCardResourceDownloaded(
						pic, false);
				TSLog.v("draw pic is null or recycled:" + pic);
				return false;
			}

			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// Scales the drawn size with a minimum of 1. For example, 200×100 at zoom 0.5 gives
			// 100×50.
			if (Math.abs(zoom - 1.0) > 0.01 && zoom > 0) {
				w = getPositiveNum(Math.round(w * zoom), 1);
				h = getPositiveNum(Math.round(h * zoom), 1);
			}
			canvas.drawBitmap(bitmap, null, new Rect(x, y, x + w, y + h), null);
			// The bitmap is recycled after each draw, so every draw loads it again from storage.
			bitmap.recycle();
		}
		return true;
	}

	@Override
	public void setData(Object obj, boolean needFresh) {
		System.out.println("DEmotionMaskElement.setData");
		// Only a Boolean changes state, by toggling drawing. Any other object is ignored.
		if (obj instanceof Boolean) {
			mNeedDraw = (Boolean) obj;
		}
		System.out.println("DEmotionMaskElement.setData mNeedDraw="
				+ mNeedDraw);
	}

}
