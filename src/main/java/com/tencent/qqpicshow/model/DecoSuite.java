/*
 * Persists a decoration suite from JSON and composes its parts into one 600x800 bitmap.
 * getDecoItemInfo (or resolveItems) must run first: it parses content into parts looked up by
 * name, sorts them by type and appends the location-based parts listed in lbs_content.
 * drawFixedBmp, getFaceItemBmp and hasLbsItems all read what it builds. Every addItem clears the
 * cached frame and the cached composed bitmap, whose accessors are synchronized so threads can
 * share it.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;
import com.tencent.qqpicshow.mgr.LbsItemManager;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

@Table(name = "DecoSuit")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class DecoSuite extends Model {

    public static final String COLUMN_S_ID = "sid";

    public static final String COLUMN_STYLE = "style";

    public static final String COLUMN_ICON_LABEL = "icon_label";

    public static final String COLUMN_CONTENT = "content";

    public static final String COLUMN_LBS = "lbs_content";

    public static final String COLUMN_UPDATE_TIME = "update_time";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_THEME = "theme";

    public static final String COLUMN_URL_ICON = "url_icon";

    public static final String COLUMN_SHOWINFRONT = "show_in_front";

    public static final String COLUMN_DOWNLOAD_TIMESTAMP = "download_time";
    @Column(name = COLUMN_S_ID)
    @SerializedName("id")
    public int id;
    public List<DecoItem> decoItems; // 套装组成的部件列表
    @Column(name = COLUMN_NAME)
    @SerializedName("name")
    public String name;
    @Column(name = COLUMN_THEME)
    @SerializedName("theme")
    public int theme;
    @Column(name = COLUMN_URL_ICON)
    @SerializedName("asset_url_picsuit")
    public String urlIcon; // icon图片
    @Column(name = COLUMN_CONTENT)
    @SerializedName("content")
    public String content; // 各个部件组成套装的内容描述.
    @Column(name = COLUMN_LBS)
    @SerializedName("lbs_content")
    public String lbs_content;
    @Column(name = COLUMN_UPDATE_TIME)
    @SerializedName("mt")
    public long updateTime;
    @Column(name = COLUMN_ICON_LABEL)
    @SerializedName("label")
    public String iconLabel;
    @Column(name = COLUMN_STYLE)
    @SerializedName("style")
    public String style;
    @Column(name = COLUMN_SHOWINFRONT)
    @SerializedName("front")
    public int showInFront;
    @Column(name = COLUMN_DOWNLOAD_TIMESTAMP)
    public long downloadTime;

    private StyleProcessor mStyleProcessor;

    /**
     * Parsed forms of content and lbs_content, each filled once and reused, so later edits to
     * those strings are not picked up.
     */
    private List<ItemInSuit> mItemsInSuit = null;

    private List<Integer> mLbsKey = null;

    /**
     * The StyleProcessor is built from style on the first call and reused, so changing style
     * afterwards does not change the answer.
     */
    public boolean isStyle(int styleId) {
        if (mStyleProcessor == null) {
            mStyleProcessor = new StyleProcessor(style);
        }

        return mStyleProcessor.isStyle(styleId);
    }


    /**
     * Splits content on "|" into entries and each entry on "_": field 0 is the part name, 1 and 2
     * its position, 5 its rotation, so "hat_10_20_a_b_45" gives name hat, x 10, y 20, rotation 45.
     * An entry with fewer than six fields or a non-numeric field throws.
     */
    private List<ItemInSuit> parseDecoItem(String content) {
        if (mItemsInSuit == null) {
            String[] sets = TextUtils.split(content, "\\|");

            List<ItemInSuit> temp = new LinkedList<ItemInSuit>();
            if (sets != null && sets.length > 0) {
                for (int i = 0; i < sets.length; i++) {
                    ItemInSuit itemStr = new ItemInSuit();
                    String[] setsItem = TextUtils.split(sets[i], "_");

                    itemStr.name = setsItem[0];
                    itemStr.xInSuit = Float.parseFloat(setsItem[1]);
                    itemStr.yInSuit = Float.parseFloat(setsItem[2]);
                    itemStr.rotation = Float.parseFloat(setsItem[5]);

                    temp.add(itemStr);
                }
            }
            mItemsInSuit = temp;
        }
        return mItemsInSuit;
    }

    /**
     * Parses ids separated by "_", e.g. "345_5439".
     */
    private List<Integer> parseLbsDecoItem(String lbs_content) {
        // With empty lbs_content mLbsKey stays null; a non-numeric id throws
        // NumberFormatException.
        if (mLbsKey == null && !Checker.isEmpty(lbs_content)) {
            String[] lbs = TextUtils.split(lbs_content, "_");
            int length = lbs.length;
            mLbsKey = new ArrayList<Integer>();
            for (int i = 0; i < lbs.length; i++) {
                mLbsKey.add(Integer.valueOf(lbs[i]));
            }
        }

        return mLbsKey;
    }


    /**
     * Parts named in content come from ItemManager, and unknown names are logged and skipped. The
     * list is sorted by ascending type before the location-based parts are appended, so those stay
     * last, in lbs_content order, and are drawn on top.
     */
    public List<DecoItem> getDecoItemInfo() {
        if (decoItems == null) {
            decoItems = new LinkedList<DecoItem>();
            List<ItemInSuit> mItemsInSuit = parseDecoItem(content);
            for (int i = 0; i < mItemsInSuit.size(); i++) {
                ItemInSuit sets = mItemsInSuit.get(i);

                DecoItem item = ItemManager.getInstance()
                        .getItemByName(sets.name);

                if (item != null) {
                    addItem(item);
                } else {
                    TSLog.e("item is null");
                }
            }
            // 按照type排序
            Collections.sort(decoItems, new Comparator<DecoItem>() {
                @Override
                public int compare(DecoItem o1, DecoItem o2) {
                    return o1.type - o2.type;
                }
            });
            parseLbsDecoItem(lbs_content);
            if (mLbsKey != null) {
                for (int i = 0; i < mLbsKey.size(); i++) {
                    DecoItem item = LbsItemManager.getInstance()
                            .getDecoItemById(mLbsKey.get(i));

                    if (item != null) {
                        addItem(item);
                    }
                }
            }
        }
        return decoItems;
    }


    public void resolveItems() {
        getDecoItemInfo();
    }


    public Bitmap getIcon(float density) {
        return BitmapUtil.getBitmapFromLocalFile(urlIcon, density, true);
    }

    public boolean existIconImg() {
        return DecoItem.existUrlImg(urlIcon);
    }


    /**
     * decoItems must already exist; ItemChanged drops the frame and composed bitmap that no longer
     * match the part list.
     */
    public boolean addItem(DecoItem item) {
        decoItems.add(item);
        ItemChanged();
        return true;
    }


    public int selectItem(int x, int y) {
        return -1;
    }


    public void ItemChanged() {
        rectFrame = null;
        removeFixedBmp();
    }

    private RectF rectFrame;

    // Suite的大小是600*800
    public RectF getSuiteFrame() {
        // Centered on the origin, so part coordinates are relative to the suite center.
        if (rectFrame == null) {
            rectFrame = new RectF(-300, -400, 300, 400);
        }
        return rectFrame;
    }


    @Override
    public String toString() {
        return "DecoSuite{" + "id=" + id + ", name='" + name + '\'' + ", type=" + theme + ", urlIcon='" + urlIcon +
                '\'' +
                ", content='" + content + '\'' + ", updateTime=" + updateTime + ", decoItems=" + decoItems + '}';
    }

    /**
     * mLbsKey is only filled while getDecoItemInfo runs, so this reports false until the parts are
     * resolved.
     */
    public boolean hasLbsItems() {
        return mLbsKey != null && mLbsKey.size() > 0;
    }

    /**
     * bmpFixedFailed records that a drawFixedBmp attempt failed.
     */
    private Bitmap bmpFixed;
    private boolean bmpFixedFailed;

    public synchronized Bitmap getFixedBmp() {
        if (bmpFixed != null && !bmpFixed.isRecycled())
            return bmpFixed;
        return null;
    }

    /**
     * The previous bitmap is recycled, so callers must stop drawing with it.
     */
    public synchronized void setFixedBmp(Bitmap bmp) {
        if (bmpFixed != null)
            bmpFixed.recycle();
        bmpFixed = bmp;
    }

    /**
     * The failure flag is cleared only when a bitmap was present.
     */
    public synchronized void removeFixedBmp() {
        if (bmpFixed != null) {
            bmpFixed.recycle();
            bmpFixed = null;
            bmpFixedFailed = false;
        }
    }

    public boolean isFixedBmpFailed() {
        return bmpFixedFailed;
    }

    public synchronized boolean checkFixedBmp() {
        return bmpFixed != null && !bmpFixed.isRecycled();
    }

    private Bitmap[] bmpFaceItems;

    /**
     * decoItems must already be built; the cache is sized from it on the first call. Only
     * TYPE_FACE parts are cached; other indices return null and are rechecked each call.
     */
    public Bitmap getFaceItemBmp(int idx) {
        if (bmpFaceItems == null)
            bmpFaceItems = new Bitmap[decoItems.size()];
        if (bmpFaceItems[idx] == null) {
            if (decoItems.get(idx).type == DecoItem.TYPE_FACE)
                bmpFaceItems[idx] = decoItems.get(idx).getBitmap();
        }
        return bmpFaceItems[idx];
    }

    /**
     * Draws in list order, so lower types end up underneath. Frames stretch over the whole bitmap
     * (getBitmap3 at level 0, otherwise getBitmap); OTHERS and LBS parts go into their own
     * rectangles and their sources are recycled after drawing; other types are skipped. A missing
     * source recycles the result, sets bmpFixedFailed and returns null. The result is not kept
     * here; setFixedBmp stores it.
     */
    public Bitmap drawFixedBmp(int level) {
        RectF clipRect = getSuiteFrame();
        Bitmap bmp = null;
        if (clipRect.isEmpty()) {
            bmpFixedFailed = true;
        } else {
            bmp = BitmapUtil.createBitmap((int) clipRect.width(),
                    (int) clipRect.height(), Bitmap.Config.ARGB_8888);
            if (bmp == null) {
                bmpFixedFailed = true;
            } else {
                Canvas c = new Canvas(bmp);
                for (int i = 0; i < decoItems.size(); i++) {
                    final DecoItem deco = decoItems.get(i);
                    switch (deco.type) {
                        case DecoItem.TYPE_FRAME: {
                            Bitmap tempBmp;  // 获取Bitmap
                            if (level == 0) {
                                tempBmp = deco.getBitmap3();
                            } else {
                                tempBmp = deco.getBitmap();
                            }
                            if (tempBmp != null) {
                                RectF r = new RectF(0, 0, clipRect.width(), clipRect.height());
                                Paint paint = new Paint();
                                paint.setFilterBitmap(true);
                                c.drawBitmap(tempBmp, null, r, paint);
                            } else {
                                bmp.recycle();
                                bmpFixedFailed = true;
                                return null;
                            }
                            break;
                        }
                        case DecoItem.TYPE_OTHERS:
                        case DecoItem.TYPE_LBS: {
                            // getBitmap must run before mapItemRect: for LbsDecoItem it sets the
                            // position and size that getX, getY, getWidth and getHeight return.
                            Bitmap tempBmp = deco.getBitmap();
                            RectF r = mapItemRect(deco);
                            if (tempBmp == null) {
                                bmp.recycle();
                                bmpFixedFailed = true;
                                return null;
                            }
                            Paint paint = new Paint();
                            paint.setFilterBitmap(true);
                            c.drawBitmap(tempBmp, null, r, paint);
                            if (!tempBmp.isRecycled()) {
                                tempBmp.recycle();
                            }
                            break;
                        }
                    }
                }
            }
        }
        return bmp;
    }

    // 获取一个矩形
    private RectF getItemRect(DecoItem item) {
        // Centers the size on x/y: x 0, y 0, width 100, height 50 give (-50, -25, 50, 25).
        RectF r = new RectF(0, 0, item.getWidth(), item.getHeight());
        r.offset(item.getX() - item.getWidth() / 2,
                item.getY() - item.getHeight() / 2);
        return r;
    }

    /**
     * Subtracting the frame's left and top maps suite to bitmap coordinates: (-50, -25, 50, 25)
     * becomes (250, 375, 350, 425).
     */
    private RectF mapItemRect(DecoItem item) {
        RectF r = getItemRect(item);
        r.offset(-getSuiteFrame().left, -getSuiteFrame().top);
        return r;
    }

}
