/*
 * Holds one photo album (bucket): its name, cover photo URL, cover date, cover id and image count.
 * Identity rests only on the bucket id. equals, hashCode and compareTo all use mId, so two
 * instances with the same id but different names or covers are equal.
 */
package com.tencent.qqpicshow.model;

public class QQAlbumInfo {

    private String mName;

    private String mCover; // Url of photo shown on thumbnail

    private long mCoverDate;

    private int mImageCount;

    private String mId; // Internal bucket ID
    
    private long coverId;

    /**
     * The image count starts at 1, so the album already counts the image it was created from;
     * callers change it through setImageCount.
     */
    public QQAlbumInfo(String bucketID, String bucketName) {
        mId = bucketID;
        mName = bucketName;
        mImageCount = 1;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public void setCoverDate(long coverDate) {
        mCoverDate = coverDate;
    }

    public void setImageCount(int cnt) {
        mImageCount = cnt;
    }

    public String getName() {
        return mName;
    }

    public String getCover() {
        return mCover;
    }

    public long getCoverDate() {
        return mCoverDate;
    }

    public int getImageCount() {
        return mImageCount;
    }

    public String getBuketID() {
        return mId;
    }

    public long getCoverId() {
        return coverId;
    }

    public void setCoverId(long coverId) {
        this.coverId = coverId;
    }

    @Override
    public boolean equals(Object o) {
        boolean b = true;
        // The same reference returns true at once; a null or non-album argument yields false.
        if (this != o) {
            if ((o != null) && (o instanceof QQAlbumInfo)) {
                b = (compareTo((QQAlbumInfo) o) == 0);
            } else {
                b = false;
            }
        }
        return b;
    }

    @Override
    public int hashCode() {
        // A null bucket id makes this throw NullPointerException, and the same holds for compareTo
        // and equals.
        return mId.hashCode();
    }

    /**
     * Plain string order on the bucket ids, so for example "10" sorts before "9".
     */
    public int compareTo(QQAlbumInfo o) {
        return mId.compareTo((o).mId);
    }
}
