/*
 * Builds the frame choice list from history ids and resolves the selected row back to a Frame.
 * init rebuilds listAdapter as a leading no-frame entry, then one entry per history id that
 * FrameManager can still resolve, then a trailing more-frames entry. frameList records the same
 * resolved ids in the same order. Because frameList is offset by the leading entry,
 * getCurrentFrame subtracts one from currentListIndex. hasDeco is true only when that index lands
 * on a real frame.
 */
package com.tencent.qqpicshow.ui.adapter;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.FrameHistoryManager;
import com.tencent.qqpicshow.model.Frame;
import com.tencent.qqpicshow.model.FrameManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 取得边框列表
 *
 */
public class DecoFrameAdapter extends DecoAdapter {

    /**
     * Sentinel id of the trailing entry that leads to more frames.
     */
    public static final int ID_RESCENTER = -1;

    /**
     * Sentinel id of the leading no-frame entry.
     */
    public static final int ID_NOFRAME =   -2;

    public DecoFrameAdapter(int type) {
        super(type);
    }
    
    /**
     * 设置这一类别选中的id
     * @param listId code标签id
     * @param decoId 边框id
     */
    @Override
    public void setSelected(int listId, int decoId) {
        setCurrentListIndex(listId);
        getCurrentAdapter().setCurrentListIndex(decoId);
    }

    /**
     * 初始化本地边框列表
     */
    @Override
    public void init() {
        //清空现有列表
        listAdapter.clear();
        
        List<Integer> allIds = FrameHistoryManager.getInstance().getAllIds();
        frameList = new ArrayList<Integer>();
        
        DecoAdapter da;
        
        //首项为无边框
        da = new DecoFrameAdapter(1);
        da.id=ID_NOFRAME;
        da.iconResource=R.drawable.no_deco;
        listAdapter.add(da);
        
        if(allIds != null){
            for (int i = 0; i < allIds.size(); i++) {
                int id = allIds.get(i);
                Frame frame = FrameManager.getInstance().getFrame(id);
                // Ids whose frame no longer resolves are skipped in both lists, so row i+1 of
                // listAdapter and index i of frameList stay aligned.
                if (frame != null) {
                    frameList.add(id);
                    da = new DecoFrameAdapter(1);
                    da.id = id;
                    da.iconUrl = frame.thumb;
                    listAdapter.add(da);
                }
            }
        }
        
        //最后更多边框
        da = new DecoFrameAdapter(1);
        da.id = ID_RESCENTER;
        da.iconResource = R.drawable.more_deco;
        listAdapter.add(da);
    }
    
    private List<Integer> frameList;
    
    /**
     * 列表是否选中状态
     * @return
     */
    @Override
    public boolean hasDeco() {
        return getCurrentFrame() != null;
    }
    
    /**
     * 取得当前选中的边框
     * @return
     */
    public Frame getCurrentFrame(){
        
        // Example: rows [no frame, 7, 9, more] give frameList [7, 9]. Index 2 yields frame 9.
        // Index 0 gives -1 and index 3 gives 2; both are out of range, so the result is null.
        int index = currentListIndex-1;
        return (frameList != null && frameList.size() > 0 && index >= 0 && index < frameList.size()) ? FrameManager.getInstance().getFrame(frameList.get(index)):null;
    }
}
