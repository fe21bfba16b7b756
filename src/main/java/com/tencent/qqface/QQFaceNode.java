/*
 * Plain data holder filled by the native calls: a face rectangle (x, y, w, h), three landmark
 * points and integer gender, beauty and expression values.
 */
package com.tencent.qqface;

import android.graphics.Point;

public class QQFaceNode {
    public Point leftEye;
    public Point rightEye;
    public Point midMouth;
    public int y;
    public int x;
    public int h;
    public int w;
    public int gender;
    public int beauty;
    public int expression;

    {
        // Every node starts with three non-null points at (0,0), so coordinates can be set without
        // allocating.
        leftEye = new Point();
        rightEye = new Point();
        midMouth = new Point();
    }
}
