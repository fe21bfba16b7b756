/*
 * Image element used in a collage. getData() turns the last drawn bounds (tx, ty, tw, th) into a
 * Rect and packs it with the JSON "filter" value and the element index. It returns null when there
 * is no picture URL.
 */
package com.tencent.qqpicshow.model.element;

import android.graphics.Rect;

import com.google.gson.JsonObject;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

public class CombinedPicElement extends ImageElement {

    /**
     * Filter id from the JSON. It stays 0 when the key is absent.
     */
    private int filter;

    public CombinedPicElement(JsonObject dataObject) {
        super(dataObject);
        subtype = ELEMENT_SUBTYPE_COMBINEDPIC;
        if (dataObject.has("filter")) {
            filter = dataObject.get("filter").getAsInt();
        }

    }

    /**
     * Collage payload holding the drawn rectangle, the filter id and the element index.
     */
    static class CombinedPicData {
        public Rect rect;
        public int filter;
        public int index;
    }

    @Override
    public Object getData() {
        CombinedPicData data = null;
        TSLog.d("pic url:" + pic);
        if (Checker.isEmpty(pic)) {
            // 拼图不能没有图片
            TSLog.w("pic url is null");
        } else {
            // The rectangle comes from the drawn bounds. For example, tx=10 and tw=100 give left
            // 10 and right 110, so it is only meaningful after a draw has recorded them.
            data = new CombinedPicData();
            Rect rect = new Rect();
            rect.left = tx;
            rect.top = ty;
            rect.right = tx + tw;
            rect.bottom = ty + th;
            data.rect = rect;
            data.filter = filter;
            data.index = index;
            TSLog.d("left:" + tx + ",right:" + ty + ",width:" + tw + ",height:" + th);
        }
        return data;
    }

    public int getFilter() {
        return filter;
    }

}
