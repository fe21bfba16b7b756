/*
 * Builds the filter choice list from the shared FilterManager filter vector and maps selections
 * back to filters by their position in that vector. init fills listAdapter with one child
 * DecoFilterAdapter per filter, and each child's id is that filter's index, so list positions and
 * vector indexes line up. setSelected sets this object's list index and the chosen child's index.
 * getCurrentFilter reads the vector at this object's current index.
 */
package com.tencent.qqpicshow.ui.adapter;

import com.valtetor.filter.BaseFilterTool;
import com.tencent.qqpicshow.model.FilterManager;
import com.tencent.snslib.statistics.TSLog;

import java.util.Vector;

public class DecoFilterAdapter extends DecoAdapter{
   
    
    /**
     * @title 滤镜的名称
     */
    public String name;
    
    /**
     * @title 是否初始化过
     */
    private boolean initialized = false;
    
    public DecoFilterAdapter(int type) {
        super(type);
    }

    /**
     * 初始化列表
     */
    @Override
    public void init() {
        if (!initialized) {
            
            Vector<BaseFilterTool> filterList = FilterManager.getInstance().getFilterList();
            for(BaseFilterTool filter:filterList) {
                
                // Child entries use type 1. Their id is the filter's first index in the vector,
                // the same index that getCurrentFilter and setSelected(String) rely on.
                DecoFilterAdapter daItem = new DecoFilterAdapter(1);
                daItem.id = filterList.indexOf(filter);
                daItem.label = filter.label;
                daItem.name = filter.getName();
                daItem.iconResource = filter.iconId;
                
                listAdapter.add(daItem);
                
                TSLog.v("filter name: " + daItem.label );
            }
            
            initialized = true;
        }

    }
    
    /**
     * 重写此方法，设定当前选中的目录
     */
    @Override
    public void setSelected(int listId, int decoId) {
        setCurrentListIndex(listId);
        getCurrentAdapter().setCurrentListIndex(decoId);
    }
    
    /**
     * 列表是否选中某个项
     * @return
     */
    @Override
    public boolean hasDeco() {
        return (getCurrentAdapter() != null && getCurrentAdapter().getCurrentListIndex() >= 0);
    }
    
    /**
     * 取得当前选中的滤镜
     * @return
     */
    public BaseFilterTool getCurrentFilter() {
        Vector<BaseFilterTool> filterList = FilterManager.getInstance().getFilterList();
        // Throws if currentListIndex is not a valid index of the filter vector.
        return filterList.get(this.currentListIndex);
    }
    
    /**
     * 通过名字设置当前选中的滤镜
     * @param name
     */
    public void setSelected(String name) {
        
        Vector<BaseFilterTool> filterList = FilterManager.getInstance().getFilterList();
        for(BaseFilterTool filter:filterList) {
            if (filter.getName().equals(name)) {
                // The loop does not stop at a match, so if several filters share the name the last
                // one stays selected. The child's index is set to 0.
                setSelected(filterList.indexOf(filter), 0);
            }
        }
    }

}
