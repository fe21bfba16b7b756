/*
 * Fills lookup maps from weather names and solar-term names to picture URLs, and reads and stores
 * decoded pictures in the shared bitmap cache. Each assign method writes into the caller's map. It
 * does nothing unless the map and array are non-null and the array has exactly the expected
 * length: 18 for weather, 24 for solar terms. The cache pair lets a caller take a bitmap for a URL
 * and hand it back after drawing.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;

import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.cache.mem.BitmapCache;

import java.util.HashMap;

public class LbsItemHelper {
    /**
     * Each slot of value holds one picture URL, and several weather names can share one slot. For
     * example, 暴雨, 大暴雨, 特大暴雨 and 大雨-暴雨 all map to value[6].
     */
    public static void assignWeather(HashMap<String, String> pic2url, String[] value) {
        if (null == pic2url || null == value || 18 != value.length) {
            return;
        }
        // 按照数组下标填充字典
        pic2url.put("晴", value[0]);
        pic2url.put("阴", value[1]);
        pic2url.put("多云", value[2]);
        pic2url.put("小雨", value[3]);
        pic2url.put("中雨", value[4]);
        // A range of two intensities takes the slot of the heavier one. For example, 小雨-中雨 gets
        // value[4], the same as 中雨.
        pic2url.put("小雨-中雨", value[4]);
        pic2url.put("大雨", value[5]);
        pic2url.put("中雨-大雨", value[5]);
        pic2url.put("暴雨", value[6]);
        pic2url.put("大暴雨", value[6]);
        pic2url.put("特大暴雨", value[6]);
        pic2url.put("大雨-暴雨", value[6]);
        pic2url.put("大暴雨", value[6]);
        pic2url.put("特大暴雨", value[6]);
        pic2url.put("阵雨", value[7]);
        pic2url.put("雷阵雨", value[7]);
        pic2url.put("雷阵雨伴有冰雹", value[7]);
        pic2url.put("雨夹雪", value[8]);
        pic2url.put("冻雨", value[8]);
        pic2url.put("小雪", value[9]);
        pic2url.put("中雪", value[10]);
        pic2url.put("小雪-中雪", value[10]);
        pic2url.put("大雪", value[11]);
        pic2url.put("中雪-大雪", value[11]);
        pic2url.put("暴雪", value[12]);
        pic2url.put("大雪-暴雪", value[12]);
        pic2url.put("阵雪", value[13]);
        pic2url.put("雾", value[14]);
        pic2url.put("沙尘暴", value[15]);
        pic2url.put("强沙尘暴", value[15]);
        pic2url.put("浮尘", value[16]);
        pic2url.put("扬沙", value[16]);
        pic2url.put("大风", value[17]);
        pic2url.put("龙卷风", value[17]);
    }

    /**
     * The slots follow the 24 solar terms in calendar order, from 立春 at 0 to 大寒 at 23. A put
     * overwrites any entry already in the map under the same name.
     */
    public static void assignSolor(HashMap<String, String> pic2url, String[] value) {
        if (null == pic2url || null == value || 24 != value.length) {
            return;
        }
        // 按照数组下标填充字典
        pic2url.put("立春", value[0]);
        pic2url.put("雨水", value[1]);
        pic2url.put("惊蛰", value[2]);
        pic2url.put("春分", value[3]);
        pic2url.put("清明", value[4]);
        pic2url.put("谷雨", value[5]);
        pic2url.put("立夏", value[6]);
        pic2url.put("小满", value[7]);
        pic2url.put("芒种", value[8]);
        pic2url.put("夏至", value[9]);
        pic2url.put("小暑", value[10]);
        pic2url.put("大暑", value[11]);
        pic2url.put("立秋", value[12]);
        pic2url.put("处暑", value[13]);
        pic2url.put("白露", value[14]);
        pic2url.put("秋分", value[15]);
        pic2url.put("寒露", value[16]);
        pic2url.put("霜降", value[17]);
        pic2url.put("立冬", value[18]);
        pic2url.put("小雪", value[19]);
        pic2url.put("大雪", value[20]);
        pic2url.put("冬至", value[21]);
        pic2url.put("小寒", value[22]);
        pic2url.put("大寒", value[23]);
    }

    /**
     * The picture of a url from the bitmap cache, decoded from its local file on a miss.
     */
    public static Bitmap getBitmapFromLru(String url) {
        Bitmap b = BitmapCache.get(url);
        // A cached bitmap that has been recycled counts as a miss. The bitmap read from the local
        // file is not added to the cache here; returnBitmapToLru does that.
        return b != null && !b.isRecycled() ? b : BitmapUtil.getBitmapFromLocalWithUrl(url, false);
    }

    /**
     * Keeps a drawn picture in the bitmap cache for the next draw.
     */
    public static void returnBitmapToLru(String url, Bitmap b) {
        BitmapCache.put(url, b);
    }
}
