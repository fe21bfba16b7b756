/*
 * Loads one of two builds of a native face library when the class is first used, then exposes
 * native face detection, attribute, scoring and image-generation calls. The CPU check picks
 * between the builds, so every native method here depends on that static block having loaded
 * successfully. FaceAttribute is the only Java-side wrapper. It copies RGB_565 bitmaps into
 * ARGB_8888 through convert, passes the result to nativeFaceAttribute, and then recycles any copy
 * it made.
 */
package com.tencent.qqface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.tencent.qqpicshow.util.ArmDetect;

public class QQFace {

    // Load the NEON build of the native library when the CPU supports it
    static {
        // The v7 build is chosen only when both checks pass; any other CPU gets the generic build.
        if (ArmDetect.isAboveV7() && ArmDetect.hasNeon()) {
            System.loadLibrary("qqface_v7");
        } else {
            System.loadLibrary("qqface");
        }
    }

    public static native QQFaceNode[] DetectFace(Bitmap bitmap);

    public static native QQFaceNode[] DetectFaceWithEyes(Bitmap bitmap);

    public static QQFaceNode[] FaceAttribute(Bitmap bitmap) {
        Bitmap.Config aConfig = bitmap.getConfig();
        Bitmap inputBitmap = bitmap;
        QQFaceNode[] nodes;
        Bitmap tmpBmp;

        // Only RGB_565 is converted; ARGB_8888 and every other config reach the native call
        // unchanged.
        switch (aConfig) {
        case RGB_565:
            tmpBmp = convert(bitmap, Bitmap.Config.ARGB_8888);
            inputBitmap = tmpBmp;
            break;
        default:
            break;
        }

        nodes = nativeFaceAttribute(inputBitmap);

        // The reference comparison tells whether convert made a copy. Only that copy is recycled,
        // never the caller's bitmap, and only after the native call has returned.
        if (inputBitmap != bitmap) {
            inputBitmap.recycle();
            inputBitmap = null;
            tmpBmp = null;
        }
        return nodes;
    }

    private static Bitmap convert(Bitmap bitmap, Bitmap.Config config) {
        // The new bitmap has the source's size. Drawing at (0,0) with no paint copies the pixels
        // unscaled, and the format changes to the target config.
        Bitmap convertedBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), config);

        Canvas canvas = new Canvas(convertedBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return convertedBitmap;

    }

    public static native int[] GetControlPointsAndCurve(Bitmap bitmap,
            QQFaceNode node, Point[] outfaceCurve);

    private static native QQFaceNode[] nativeFaceAttribute(Bitmap bitmap);

    public static native int HoneyScore(Bitmap rg, Bitmap rb);

    public static native int FaceFlag(Bitmap bitmap, Bitmap bm_bg,
            String template_file_name, QQFaceNode node, Point[] out_rect, int y_flag, int file_name_seq, int license_flag);

    public static native float[] GenerateHeaderImage(Bitmap bitmap,
            Bitmap bm_bg, float[] rect, String header_file_path);

    public static native int GenerateDynamicEmotionN(Bitmap[] bitmaps, float[][] keyPoint,
            String[] nativePath, String template_file_name, String[] format, String out_file_path);

    public static native int GenerateDynamicEmotion(Bitmap bitmap,
            float[] rect, String[] labelNames, String template_file_name,
            String[] nativePath, String header_file_path, int[] delayTimes, Bitmap[] bm_bg);

}
