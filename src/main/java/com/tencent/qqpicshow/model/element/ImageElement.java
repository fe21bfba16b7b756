/*
 * Image element that draws one picture, pic, chosen from a JSON list of URLs. adjust picks the
 * first URL when nothing is set, and doAction or setData switch to another entry. draw loads the
 * bitmap from local storage, scales it by the percent scale and the zoom, and draws it at the
 * zoomed position. It records the drawn rectangle for the frame and hit tests.
 */
package com.tencent.qqpicshow.model.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ImageElement extends Element
{

    /**
     * URL currently drawn; it comes from adjust, setData or doAction.
     */
    protected String pic;
    /**
     * Percent size; zero or negative is turned into 100 on the next draw.
     */
    public int scale;
    public String[] urllist;
    public String[] namelist;
    public String[] desclist;
    public String[] thumblist;

    public ImageElement(JsonObject datas)
    {
        super(datas);
        this.type = ELEMENT_TYPE_IMG;
        this.subtype = ELEMENT_SUBTYPE_NORMAL;
        if (datas != null)
        {
            if (datas.has("scale"))
            {
                this.scale = datas.get("scale").getAsInt();
            }
            if (datas.has("urllist"))
            {
                JsonArray array = datas.get("urllist").getAsJsonArray();
                if ((array != null) && (array.size() > 0))
                {
                    this.urllist = new String[array.size()];
                    for (int i = 0; i < this.urllist.length; i++)
                    {
                        this.urllist[i] = array.get(i).getAsString();
                    }
                }
            }
            if (datas.has("namelist"))
            {
                JsonArray array = datas.get("namelist").getAsJsonArray();
                if ((array != null) && (array.size() > 0))
                {
                    this.namelist = new String[array.size()];
                    for (int i = 0; i < this.namelist.length; i++)
                    {
                        this.namelist[i] = array.get(i).getAsString();
                    }
                }
            }
            if (datas.has("desclist"))
            {
                JsonArray array = datas.get("desclist").getAsJsonArray();
                if ((array != null) && (array.size() > 0))
                {
                    this.desclist = new String[array.size()];
                    for (int i = 0; i < this.desclist.length; i++)
                    {
                        this.desclist[i] = array.get(i).getAsString();
                    }
                }
            }
            if (datas.has("thumblist"))
            {
                JsonArray array = datas.get("thumblist").getAsJsonArray();
                if ((array != null) && (array.size() > 0))
                {
                    this.thumblist = new String[array.size()];
                    for (int i = 0; i < this.thumblist.length; i++)
                    {
                        this.thumblist[i] = array.get(i).getAsString();
                    }
                }
            }

            if (this.urllist != null && (this.thumblist == null || this.thumblist.length != this.urllist.length))
            {
                // Sharing the same array is what getUrlList checks to avoid listing the URLs
                // twice.
                this.thumblist = this.urllist;// fall back to the full images when thumbnails are missing or mismatched
            }
        }
    }

    public boolean draw(Canvas canvas, float zoom)
    {
        // Recomputed from the JSON position on every call, so repeated draws at a zoom do not
        // compound.
        this.x = this.x_;
        this.y = this.y_;
        if (Math.abs(zoom - 1.0) > 0.01 && zoom > 0)
        {
            this.x = Math.round(this.x_ * zoom);
            this.y = Math.round(this.y_ * zoom);
        }
        Paint paint = new Paint();
        if (Checker.isEmpty(this.pic))
        {
            TSLog.v("draw pic type but pic url is null");
            return false;
        }
        else
        {
            Bitmap bm = BitmapUtil.getBitmapFromLocalWithUrl(this.pic, 800, 800, false);
            if (bm == null)
            {
                // A failed load marks the resource as not downloaded before giving up.
                ResourceHelpManager.getInstance().setSDCardResourceDownloaded(this.pic, false);
                TSLog.v("draw lbs pic is null or recycled:" + this.pic);
                return false;
            }
            this.scale = getPositiveNum(this.scale, 100);
            paint.setFilterBitmap(true);
            int w = bm.getWidth(), h = bm.getHeight();// org width height
            if (this.scale != 100)
            { // default
                // A 200-pixel image at scale 50 becomes 100 pixels, and 150 after a zoom of 1.5;
                // getPositiveNum keeps each side at least 1.
                w = getPositiveNum(bm.getWidth() * this.scale / 100, 1);
                h = getPositiveNum(bm.getHeight() * this.scale / 100, 1);
            }
            if (Math.abs(zoom - 1.0) > 0.01 && zoom > 0)
            {
                w = getPositiveNum(Math.round(w * zoom), 1);
                h = getPositiveNum(Math.round(h * zoom), 1);
            }
            canvas.drawBitmap(bm, null, new Rect(x, y, x + w, y + h), paint);
            this.tx = this.x;
            this.ty = this.y;
            this.tw = w;
            this.th = h;
            // The bitmap is released after each draw and loaded again on the next.
            bm.recycle();
            drawFrame(canvas);
            return true;
        }
    }

    public void adjust()
    {
        if (this.pic == null)
        {
            if (Checker.isEmpty(this.urllist))
            {
                // With no URLs, pic stays null and draw returns false.
                this.pic = null;
            }
            else
            {
                this.pic = this.urllist[0];
            }
        }
    }

    public boolean hasAction()
    {
        // An action is only offered when there is more than one picture to choose from.
        return this.urllist != null && this.urllist.length > 1;
    }

    public void setData(Object obj, boolean isfirst)
    {
        // Anything other than a String is ignored, and isfirst is not used.
        if (obj instanceof String)
        {
            this.pic = (String) obj;
        }
    }

    public Object getData()
    {
        return this.pic;
    }

    public String getActionName()
    {
        return Checker.isEmpty(this.title) ? Configuration.getApplication().getString(R.string.actionname_img) : this.title;
    }

    @Override
    public List<String> getUrlList()
    {
        // Lists the full URLs, then the thumbnails when they are a separate array; thumbnails are
        // only added when urllist is present.
        List<String> dataList = new LinkedList<String>();
        List<String> list = null;
        if (this.urllist != null)
        {
            list = Arrays.asList(this.urllist);
            if (list != null)
            {
                dataList.addAll(list);
            }
        }

        if (this.thumblist != null)
        {
            List<String> list2 = Arrays.asList(this.thumblist);
            if (list2 != null && list != null && this.thumblist != this.urllist)
            {
                dataList.addAll(list2);
            }
        }
        return dataList;
    }

    @Override
    public void doAction(int index)
    {
        // Out-of-range indexes are ignored, leaving the current picture.
        if (this.urllist != null && this.urllist.length > index && index >= 0)
        {
            this.setData(this.urllist[index], false);
        }
    }

    @Override
    public Element clone()
    {
        // The arrays are shared between the clone and the original, and thumblist is carried over
        // by the shallow copy in Element.clone.
        ImageElement my = (ImageElement) super.clone();
        my.scale = this.scale;
        my.urllist = this.urllist;
        my.namelist = this.namelist;
        my.desclist = this.desclist;
        if (this.pic != null)
        {
            my.pic = this.pic.substring(0);
        }
        return my;
    }
}
