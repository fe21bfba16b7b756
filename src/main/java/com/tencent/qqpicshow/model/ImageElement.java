/*
 * Builds an image element from a JSON object: an optional integer scale and up to four parallel
 * string arrays of candidate URLs, names, descriptions and thumbnails. adjust picks the first URL
 * as the shown pic, and doAction later swaps in another candidate through setData. draw loads pic
 * from local storage at up to 800x800 and rescales it by scale percent. It then draws the image at
 * x,y and records the drawn bounds in tx, ty, tw and th before drawFrame. getUrlList reports every
 * URL the element may need, and clone hands the same array references to the copy.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * \brief 媒体相关条目的元素
 */
public class ImageElement extends Element {

    /**
     * urllist , namelist, desclist 都是候选图片的相关列表
     */
    // 动作时使用的缩略图，与 urllist 长度不一致时使用 urllist
    public String[] thumblist;
    // 可视化功能动作时替换的名称列表
    public String[] namelist;
    // 可视化功能动作时替换的描述列表
    public String[] desclist;
    // 动作时可替换的图片URL列表
    public String[] urllist;
    // 显示时使用的图片
    protected String pic;

    /**
     * Percentage applied by draw. It is first passed through getPositiveNum with 100, and only a
     * result other than 100 triggers rescaling; for example, 50 halves each side.
     */
    public int scale;

    /**
     * type 1 and subtype 0 are set before parsing, so subclasses that call this constructor
     * overwrite subtype afterwards. A missing key leaves its array null.
     */
    public ImageElement(JsonObject dataObject) {
        super(dataObject);
        type = 1;
        subtype = 0;

        if (dataObject != null) {
            if (dataObject.has("scale")) {
                scale = dataObject.get("scale").getAsInt();
            }

            if (dataObject.has("urllist")) {
                JsonArray temp = dataObject.get("urllist").getAsJsonArray();
                // An empty JSON array also leaves the field null rather than zero-length, so the
                // later null checks cover both cases.
                if (temp != null && temp.size() > 0) {
                    urllist = new String[temp.size()];
                    for (int i = 0; i < urllist.length; i++) {
                        urllist[i] = temp.get(i).getAsString();
                    }
                }
            }

            if (dataObject.has("namelist")) {
                JsonArray temp = dataObject.get("namelist").getAsJsonArray();
                if (temp != null && temp.size() > 0) {
                    namelist = new String[temp.size()];
                    for (int i = 0; i < namelist.length; i++) {
                        namelist[i] = temp.get(i).getAsString();
                    }
                }
            }

            if (dataObject.has("desclist")) {
                JsonArray temp = dataObject.get("desclist").getAsJsonArray();
                if (temp != null && temp.size() > 0) {
                    desclist = new String[temp.size()];
                    for (int i = 0; i < desclist.length; i++) {
                        desclist[i] = temp.get(i).getAsString();
                    }
                }
            }

            if (dataObject.has("thumblist")) {
                JsonArray temp = dataObject.get("thumblist").getAsJsonArray();
                if (temp != null && temp.size() > 0) {
                    thumblist = new String[temp.size()];
                    for (int i = 0; i < thumblist.length; i++) {
                        thumblist[i] = temp.get(i).getAsString();
                    }
                }
            }

            // Example: a urllist of 3 entries with a thumblist of 2 makes thumblist the very same
            // array as urllist. getUrlList relies on that identity to avoid listing the URLs
            // twice.
            if (urllist != null) {
                if (thumblist == null
                        || thumblist.length != urllist.length) {
                    thumblist = urllist;
                }
            }
        }

    }

    @Override
    public boolean draw(Canvas canvas) {
        boolean result = false;
        Paint paint = new Paint();
        // Returns false without drawing when pic is empty or its bitmap cannot be loaded.
        if (!Checker.isEmpty(pic)) {
            Bitmap bitmap = BitmapUtil.getBitmapFromLocalWithUrl(pic, 800, 800, false);
            if (bitmap == null) {
                // Marks the file as not downloaded in ResourceManager when the local bitmap could
                // not be read.
                ResourceManager.getInstance().setSDCardResourceDownloaded(pic, false);
                TSLog.v("draw lbs pic is null or recycled:" + pic);
            } else {
            		scale = getPositiveNum(scale, 100);

            		paint.setFilterBitmap(true);    
            		if (scale != 100) {
            			// Example: a 200x100 bitmap at scale 50 becomes 100x50. A side that rounds
            			// down to 0 is passed to getPositiveNum with 1 as the fallback.
            			int nScaledWidth = getPositiveNum(bitmap.getWidth() * scale / 100, 1);
            			int nScaledHeight = getPositiveNum(bitmap.getHeight() * scale / 100, 1);
            			Bitmap scaledBitmap = BitmapUtil.createScaledBitmap(bitmap, nScaledWidth, nScaledHeight, true);
            			canvas.drawBitmap(scaledBitmap, x, y, paint);
        				// tw and th hold the size actually drawn, which together with tx and ty
        				// are set before drawFrame runs.
        				tw = scaledBitmap.getWidth();
        				th = scaledBitmap.getHeight();
	        			// Only the size of the scaled copy is kept, so the copy is recycled right
	        			// after drawing. The loaded source bitmap is not recycled here.
	        			scaledBitmap.recycle();
            		} else {
            			canvas.drawBitmap(bitmap, x, y, paint);
        				tw = bitmap.getWidth();
        				th = bitmap.getHeight();
            		}
                tx = x;
                ty = y;
                drawFrame(canvas);
                canvas.save();
                result = true;
            }
        } else {
            TSLog.v("draw pic type but pic url is null");
        }
        return result;
    }

    @Override
    public void adjust() {

        // Sets pic only while it is null, so a picture chosen through setData or doAction survives
        // later adjust calls. With no URLs, pic stays null and draw skips the element.
        if (pic == null) {// 只变换一次
            if (Checker.isEmpty(urllist)) {
                pic = null;
            } else {
                pic = urllist[0];
            }

        }
    }

    @Override
    public boolean hasAction() {
        // An action is offered only when there are at least two candidate images to switch
        // between.
        return urllist == null || urllist.length <= 1 ? false : true;
    }

    @Override
    public void setData(Object pdata, boolean isTemp) {
        // Data that is not a String is ignored; isTemp plays no part here.
        if (pdata instanceof String) {
            this.pic = (String) pdata;
        }
    }

    @Override
    public Object getData() {
        return pic;
    }

    @Override
    public String getActionName() {
        // Falls back to the localized default action name when no title is set.
        return Checker.isEmpty(title) ? Configuration.getApplication().getString(R.string.actionname_img)
                : title;
    }

    @Override
    public List<String> getUrlList() {
        // Returns a new mutable list, with the URLs first and then the thumbnails. It is empty
        // when urllist is null, and SmileImageElement appends to this list.
        List<String> result = new LinkedList<String>();
        List<String> urls = urllist != null ? Arrays.asList(urllist) : null;
        if (urls != null) {
            result.addAll(urls);
        }
        List<String> thumbUrls = thumblist != null ? Arrays.asList(thumblist) : null;
        // Thumbnails are added only when urllist exists and thumblist is a separate array. When
        // the constructor aliased thumblist to urllist, the URLs are not repeated.
        if (thumbUrls != null && urls != null && thumblist != urllist) {
            result.addAll(thumbUrls);
        }
        return result;
    }

    @Override
    public void doAction(int nActionSeq) {
        // An index outside urllist is ignored and leaves pic unchanged.
        if (urllist != null && urllist.length > nActionSeq && nActionSeq >= 0) {
            this.setData(urllist[nActionSeq], false);
        }
    }

    @Override
    public Element clone() {
        ImageElement result = (ImageElement) super.clone();
        result.scale = scale;
        result.urllist = urllist;
        result.namelist = namelist;
        result.desclist = desclist;
        // Copies scale, the three list references and pic onto the object returned by super.clone.
        if (pic != null) {
            result.pic = pic.substring(0);
        }
        return result;
    }
}
