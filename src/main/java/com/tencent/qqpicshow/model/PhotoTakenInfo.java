/*
 * Holds a photo's file path and when it was taken; takenTime stays -1 until it is set.
 */
package com.tencent.qqpicshow.model;

public class PhotoTakenInfo {

    private String filePath;
    
    private long takenTime = -1;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTakenTime() {
        return takenTime;
    }
    public void setTakenTime(long takenTime) {
        this.takenTime = takenTime;
    }
}
