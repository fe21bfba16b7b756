/*
 * Helpers for ad data and display: parse server date strings into epoch seconds, size the splash
 * ad image to the screen area left above the app logo, and swap the ad host in a URL for a test
 * host.
 */
package com.tencent.qqpicshow.ads;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpicshow.ui.activity.BaseActivity;
import com.tencent.snslib.statistics.TSLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 * 广告工具类
 */
public class AdsUtil {
    
    /** 
     * 将日期转化为时间整形值，通过除以1000计算而来
     * @param date 需要计算的字符串
     * @return 所对应的整型值
     */
    @SuppressLint("SimpleDateFormat")
    public static int converDate2Int(String date) {
        // Parsed in the device's default time zone; any string that does not match returns -1,
        // which OreoADs stores as a start, end or modification time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d;
        try {
            d = sdf.parse(date);
            if (d == null) {
                return -1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
        // Milliseconds divided by 1000 give epoch seconds, the unit OreoADs compares against the
        // current time.
        int integer = (int) (d.getTime() / 1000);
        return integer;
    }
    
    /** 
     * 开屏广告LOGO的大小，这个数字是0.25555557f * width
     * @return 运行时获得的高度
     */
    public static int getAppLogoSize() {
        float f = 0.25555557f;
        // Example: a 1080-pixel-wide screen gives a 276-pixel logo, and 720 gives 184.
        int size = (int) (BaseActivity.mScreenWidth * f);
        return size;
    }
    
    /**
     * Scales the ad to the screen width, then either keeps the full scaled height or centre-crops
     * it to the area above the logo; null or recycled input returns null, and the caller keeps
     * ownership of bmp.
     */
    public static Bitmap getProperSizeAd(Bitmap bmp) {
        Bitmap bitmap;
        if (bmp == null || bmp.isRecycled()) {
            bitmap = null;
        } else {
            int adsHeight = (BaseActivity.mScreenHeight - getAppLogoSize());
            int bmpHeight = bmp.getHeight();
            int bmpWidth = bmp.getWidth();
            int orgScaledHeight = (int) (bmpHeight * (BaseActivity.mScreenWidth * 1.0f / bmpWidth));
            float orgRate = 1.0f * bmpWidth / bmpHeight;
            float afterRate = 1.0f * BaseActivity.mScreenWidth / adsHeight;
            // Example on a 1080x1920 screen (ad area 1644 high): a 640x960 image has ratio 0.667
            // above 0.657, so it becomes 1080x1620 uncut; a 640x1280 image scales to 1080x2160,
            // cutHeight is 258, and rows 258 to 1902 fill the result.
            if (orgRate > afterRate) {
                TSLog.d("not need cut");
                bitmap = Bitmap.createScaledBitmap(bmp, BaseActivity.mScreenWidth, orgScaledHeight, false);
            } else {
                TSLog.d("need cut");
                int cutHeight = (int) ((orgScaledHeight - adsHeight) * .5f);
                Canvas canvas = new Canvas();
                Paint paint = new Paint();
                Bitmap bp = Bitmap.createBitmap(
                        BaseActivity.mScreenWidth, orgScaledHeight, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bp);
                canvas.drawBitmap(bmp, null, new Rect(0, 0, BaseActivity.mScreenWidth, orgScaledHeight), paint);
                bitmap = Bitmap.createBitmap(BaseActivity.mScreenWidth, adsHeight, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
                canvas.drawBitmap(bp, 
                        new Rect(0, cutHeight, BaseActivity.mScreenWidth, cutHeight + adsHeight),
                        new Rect(0, 0, BaseActivity.mScreenWidth, adsHeight), paint);
                TSLog.d("adsHeight:" + adsHeight 
                        + ", cutHeight:" + cutHeight 
                        + ",orgScaledHeight:" + orgScaledHeight
                        + ",srcHeight:" + bmpHeight 
                        + ",mScreenWidth:" + BaseActivity.mScreenWidth
                        + ",mScreenHeight:" + BaseActivity.mScreenHeight);
                // Only the temporary full-height copy is recycled; the input bitmap is left to the
                // caller.
                bp.recycle();
            }
        }
        return bitmap;
    }
    
    public static String getDebugUrl(String url) {
        String testUrl = null;
        if (!TextUtils.isEmpty(url)) {
            // Replaces the production ad host with a test host and path and keeps the rest of the
            // URL; null or empty input is returned as is.
            testUrl = url.replace("img.adhost.example", "203.0.113.10/img"); 
        } else {
            testUrl = url;
        }
        return testUrl;
    }
}
