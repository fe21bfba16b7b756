/*
 * Draws a text element in one of two modes: a picture, or "cloud" text whose characters sit on
 * per-glyph background images from CloudDrawManager. draw() uses a bitmap that is already held
 * first, then the pic URL, and otherwise composes the text into mBitmap and draws that through
 * drawBitmap. setData() switches between the modes and clears the cached bitmap, and getData()
 * exports the current text and pattern. adjust() must run before draw(), because drawText() trims
 * pretext without a null check.
 */
package com.tencent.qqpicshow.model.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.CloudDrawManager;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.cache.mem.BitmapCache;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

import java.util.Arrays;
import java.util.List;

public class CloudTextElement extends TextElement {

    /**
     * Payload accepted by setData and returned by getData. It holds the text content and a pattern
     * name.
     */
    public static final class CloudData {
        public String pattern;
        public String content;
    }

    /**
     * URL of the picture to draw. adjust() defaults it to the first urllist entry, and setData
     * replaces it with the string "null".
     */
    protected String pic;

    private String[] urllist;

    /**
     * Its first entry is the pattern that getData reports when no pattern has been set.
     */
    private String[] desclist;

    /**
     * A percentage scale for the drawn bitmap. When it is unset or 100, the bitmap is fitted
     * inside the canvas.
     */
    public int scale;

    /**
     * Holds either a picture given to setData or the composite built by drawText. Later draws
     * reuse it directly until setData clears it.
     */
    private Bitmap mBitmap;

    private String pattern;

    /**
     * Each list array is created only for a non-empty JSON array and otherwise stays null.
     */
    public CloudTextElement(JsonObject dataObject) {
        super(dataObject);
        subtype = ELEMENT_SUBTYPE_CLOUD;
        if (dataObject.has("urllist")) {
            JsonArray array = dataObject.get("urllist").getAsJsonArray();
            if (array != null && array.size() > 0) {
                urllist = new String[array.size()];
                for (int i = 0; i < urllist.length; i++) {
                    urllist[i] = array.get(i).getAsString();
                }
            }
        }

        if (dataObject.has("desclist")) {
            JsonArray array = dataObject.get("desclist").getAsJsonArray();
            if (array != null && array.size() > 0) {
                desclist = new String[array.size()];
                for (int i = 0; i < desclist.length; i++) {
                    desclist[i] = array.get(i).getAsString();
                }
            }
        }
    }

    @Override
    public void adjust() {
        // pretext is taken from the current value, then textlist[0], then a fixed default if still
        // empty, so draw always has text.
        if (pretext == null && textlist != null && textlist.length > 0) {
            pretext = textlist[0];
        }

        if (Checker.isEmpty(pretext)) {
            pretext = "创意相机，百变文字";
        }

        if (pic == null && urllist != null && urllist.length > 0) {
            pic = urllist[0];
        }
    }

    /**
     * Resets the position, font size and max length from the unscaled fields so that zoom applies
     * to the originals each time.
     */
    @Override
    public boolean draw(Canvas canvas, float zoom) {
        x = x_;
        y = y_;
        fontsize = fontsize_;
        maxlength = maxlength_;
        if (Math.abs(zoom - 1.0) > 0.01 && zoom > 0) {
            x = Math.round(x_ * zoom);
            y = Math.round(y_ * zoom);
            fontsize = Math.round(fontsize_ * zoom);
            maxlength = Math.round(maxlength_ * zoom);
        }

        Paint mPaint = new Paint();
        Bitmap bitmap = null;
        if (mBitmap != null) {
            bitmap = mBitmap;
        } else if (!Checker.isEmpty(pic)) {
            bitmap = BitmapUtil.getBitmapFromLocalWithUrl(pic, 800, 800, false);
            // A failed load marks the resource as not downloaded and returns false without falling
            // back to text.
            if (bitmap == null) {
                ResourceHelpManager.getInstance().setSDCardResourceDownloaded(pic, false);
                TSLog.v("draw lbs pic is null or recycled:" + pic);
                return false;
            }
        }
        // A recycled bitmap is also treated as absent, which leads to the text composition path.
        if (bitmap == null || bitmap.isRecycled()) {
            drawText(canvas, mPaint, zoom);

        } else {
            drawBitmap(canvas, bitmap, mPaint, zoom);
        }

        drawFrame(canvas);
        return true;
    }

    /**
     * Scales and aligns a bitmap, draws it at the anchor, and records the drawn bounds in
     * tx/ty/tw/th.
     */
    private boolean drawBitmap(Canvas canvas, Bitmap _bitmap, Paint mPaint, float zoom) {

        int sc = scale;
        sc = getPositiveNum(sc, 100);// 没设置
        mPaint.setFilterBitmap(true);

        Bitmap thumbBmp = null;
        // In fit mode the scale becomes the smaller canvas-to-bitmap ratio, capped at 100, so the
        // bitmap is never enlarged. For example, canvas 720×1280 and bitmap 1000×800 give
        // min(72,160)=72, which scales it to 720×576.
        if (sc == 100) {
            int s1 = canvas.getWidth() * 100 / _bitmap.getWidth();
            int s2 = canvas.getHeight() * 100 / _bitmap.getHeight();
            int s = Math.min(s1, s2);
            sc = Math.min(sc, s);// 限制在画布范围内
        }
        if (sc != 100) {
            int sw = getPositiveNum(_bitmap.getWidth() * sc / 100, 1);
            int sh = getPositiveNum(_bitmap.getHeight() * sc / 100, 1);
            thumbBmp = BitmapUtil.createScaledBitmap(_bitmap, sw, sh, true);
            // If the scaled copy can't be created, the method returns false before drawing
            // anything.
            if (thumbBmp == null) {
                return false;
            }
            _bitmap = thumbBmp;
        }
        int w = _bitmap.getWidth();
        int h = _bitmap.getHeight();
        // Zoom changes only the destination rectangle, not the bitmap pixels.
        if (Math.abs(zoom - 1.0) > 0.01 && zoom > 0) {
            w = Math.round(w * zoom);
            h = Math.round(h * zoom);
        }

        int _x = x;
        // x is the left, centre or right anchor depending on align. The left edge is then clamped
        // to 0.
        if (align == TEXTELEMENT_ALIGN_CENTER) {
            _x = x - w / 2;
        } else if (align == TEXTELEMENT_ALIGN_RIGHT) {
            _x = x - w;
        }
        if (_x < 0) {
            _x = 0;
        }
        canvas.drawBitmap(_bitmap, null, new Rect(_x, y, _x + w, y + h), null);
        tw = w;
        th = h;
        tx = _x;
        ty = y;
        // Only the temporary scaled copy is recycled. The caller's bitmap stays usable.
        if (thumbBmp != null && !thumbBmp.isRecycled()) {
            thumbBmp.recycle();
        }
        return true;
    }

    /**
     * Lays out each line of pretext as a row of glyph backgrounds with the character centred on
     * each one. The result is stored in mBitmap and then drawn through drawBitmap.
     */
    private boolean drawText(Canvas canvas, Paint mPaint, float zoom) {
        SparseArray<CloudDrawManager.Node> texts = CloudDrawManager.getInstance().getDraw();
        // count must be non-zero, because the node index below is taken modulo it.
        int count = texts.size();
        TextPaint tp = new TextPaint();
        tp.setTextSize(40);
        pretext = pretext.trim();
        if (pretext.length() <= 0) {
            return false;
        }
        String[] txtlists = pretext.split("\n");
        int size = txtlists.length;
        int[] wlist = new int[size];
        int h = 0;
        int w = 0;
        int paddingY = 10;
        for (int i = 0; i < size; i++) {
            for (int k = 0; k < txtlists[i].length(); k++) {
                CloudDrawManager.Node node = texts.valueAt((i * size + k) % count);
                wlist[i] += node.w;
                if (h < node.h) {
                    h = node.h;
                }
            }
            if (w < wlist[i]) {
                w = wlist[i];
            }
        }
        // 单行高度
        int lineH = h;
        // Total height is the line height times the line count plus gaps. For example, 3 lines at
        // 60 px with 10 px padding gives 200.
        h = lineH * size + (size - 1) * paddingY;

        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(mBitmap);

        // One canvas is re-targeted to a fresh bitmap for each character rendered.
        Canvas tmpcv = new Canvas();

        for (int i = 0; i < size; i++) {
            int _x = 0;
            for (int k = 0; k < txtlists[i].length(); k++) {
                CloudDrawManager.Node node = texts.valueAt((i * size + k) % count);
                Bitmap bitmap = null;
                // Backgrounds are cached by node URL. On a miss the image is loaded from a fixed
                // local prefix, and a character whose background can't be loaded is skipped
                // without advancing _x.
                bitmap = BitmapCache.get(node.url);
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapUtil.getBitmapFromLocalWithUrl("http://cloud/img/" + node.url, node.w, node.h);
                    if (bitmap == null) {
                        continue;
                    }
                    BitmapCache.put(node.url, bitmap);
                }

                tp.setColor(node.color);
                tp.setTextSize(node.size);
                String q = txtlists[i].substring(k, k + 1);
                Paint.FontMetrics fm = tp.getFontMetrics();
                int tmph = (int) (fm.bottom - fm.top);
                int tmpw = (int) tp.measureText(q);
                // Characters with zero measured width or height are skipped and do not advance _x.
                if (tmph > 0 && tmpw > 0) {
                    Bitmap tmpbm = Bitmap.createBitmap(tmpw, tmph, Bitmap.Config.ARGB_8888);
                    tmpcv.setBitmap(tmpbm);
                    tmpcv.drawText(q, 0, (int) (-fm.top), tp);

                    // Centres the background vertically in its row and clamps it at the row top.
                    // For example, lineH 60 and image height 40 gives offset 10, plus (60+10)*i
                    // for row i.
                    int _y = lineH / 2 - bitmap.getHeight() / 2;

                    if (_y < 0) {
                        _y = 0;
                    }
                    cv.drawBitmap(bitmap, _x, (lineH + paddingY) * i + _y, null);
                    _y = lineH / 2 - tmpbm.getHeight() / 2;

                    // Centres the rendered character horizontally over its background. The pen
                    // then advances by the background's real width, not node.w.
                    int _x_ = bitmap.getWidth() / 2 - tmpbm.getWidth() / 2;
                    if (_x_ < 0) {
                        _x_ = 0;
                    }
                    cv.drawBitmap(tmpbm, _x + _x_, (lineH + paddingY) * i + _y, null);
                    _x += bitmap.getWidth();
                }
            }
        }

        drawBitmap(canvas, mBitmap, mPaint, zoom);
        return true;
    }

    @Override
    public void setData(Object obj, boolean needFresh) {
        // A Bitmap becomes the picture directly. String and CloudData inputs clear the bitmap so
        // that the next draw recomposes the text.
        if (obj instanceof Bitmap) {
            mBitmap = (Bitmap) obj;
            pic = "null";
        }
        if (obj instanceof String) {
            pretext = ((String) obj).trim();
            // Text is cut to getMaxnum() characters after trimming.
            if (pretext.length() > getMaxnum()) {
                pretext = pretext.substring(0, getMaxnum());
            }

            mBitmap = null;
            pic = "null";
        }

        if (obj instanceof CloudData) {
            CloudData cd = (CloudData) obj;

            // A null content keeps the current pretext. The pattern is stored even when it is
            // null, in which case getData falls back to desclist[0].
            if (cd.content != null) {
                pretext = cd.content.trim();
            }
            if (pretext.length() > getMaxnum()) {
                pretext = pretext.substring(0, getMaxnum());
            }
            mBitmap = null;
            pic = "null";

            pattern = cd.pattern;
        }
    }

    @Override
    public Object getData() {
        CloudData data = new CloudData();
        data.content = pretext;
        if (pattern != null) {
            data.pattern = pattern;
        } else {
            if (desclist != null && desclist.length >= 1) {
                data.pattern = desclist[0];
            }
        }
        return data;
    }

    @Override
    public String getActionName() {
        return Configuration.getApplication().getString(R.string.actionname_cloud);
    }

    @Override
    public boolean hasAction() {
        return true;
    }

    /**
     * Keeps urllist order, and an absent urllist gives an empty list.
     */
    @Override
    public List<String> getUrlList() {
        // The returned list is a fixed-size view, so adding to it throws.
        return this.urllist == null ? Arrays.asList(new String[0]) : Arrays.asList(this.urllist);
    }
}
