package com.tencent.qqpicshow.upload;

/**
 * Size and quality an image is scaled to before upload; 0 keeps the original.
 */
public class UploadImageSize {
    public int width;
    public int height;
    public int quality;

    public UploadImageSize(int width, int height, int quality) {
        this.width = width;
        this.height = height;
        this.quality = quality;
    }
}
