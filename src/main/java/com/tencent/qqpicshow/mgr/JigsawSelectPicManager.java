/*
 * Keeps, in one process-wide instance, the file paths of the pictures picked for a jigsaw together
 * with the number of pictures the jigsaw needs, so the count picked can be checked against the
 * count needed.
 */
package com.tencent.qqpicshow.mgr;

import java.util.ArrayList;
import java.util.List;

//保存拼图选择的图片
public class JigsawSelectPicManager {
    private List<String> mSelectPicList = new ArrayList<String>();
    private int mNeedSelectNum;//需要选择图片的张数
    private static JigsawSelectPicManager mInstance;
    
    public synchronized static JigsawSelectPicManager getInstance() {
        if (mInstance == null) {
            mInstance = new JigsawSelectPicManager();
        }

        return mInstance;
    }
        
    public int getNeedSelectNum() {
        return mNeedSelectNum;
    }

    public void setNeedSelectNum(int mNeedSelectNum) {
        this.mNeedSelectNum = mNeedSelectNum;
    }

    public List<String> getAllSelectedPic(){
        // Returns the live list, so the caller's changes alter the stored selection;
        // clearSelectPic swaps in a new list and leaves earlier references untouched.
        return mSelectPicList;
    }
    
    public int getSelectPicSize(){
        return mSelectPicList == null ? 0 : mSelectPicList.size();
    }
    
    /**
     * 清除选择图片的信息
     */
    public void clearSelectPic(){
        this.mSelectPicList = new ArrayList<String>();      
    }

    public void addSelectedPic(String filePath) {
        if(mSelectPicList == null){
            mSelectPicList = new ArrayList<String>();
        }
        mSelectPicList.add(filePath);
    }

    public void removeSelectedPic(int deletePos) {
        if(mSelectPicList != null){
            // Removes by index, not by path; an index outside the list throws
            // IndexOutOfBoundsException.
            mSelectPicList.remove(deletePos);
        }        
    }
}
