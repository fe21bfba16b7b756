/*
 * Lazily created singleton that wraps the external filter library. Construction initializes the
 * library's tools with the application, getFilter picks a tool by index, and getFilterList builds
 * an ordered list from the fixed id table once.
 */
package com.tencent.qqpicshow.model;

import com.valtetor.filter.BaseFilterTool;
import com.tencent.qqpicshow.Configuration;

import java.util.Vector;

public class FilterManager {

    private static FilterManager _instance;

    /**
     * The order here becomes the order of getFilterList, and each entry indexes the library's tool
     * vector.
     */
    private int[] filterIdList =
            {0, 1, 2, 3, 6, 21, 20, 12, 13, 46, 55, 22, 26, 30, 19, 42, 41, 10, 11, 43, 57, 58, 56, 40};

    public static synchronized FilterManager getInstance() {
        if (_instance == null) {
            synchronized (FilterManager.class) {
                if (_instance == null) {
                    _instance = new FilterManager();
                }
            }
        }
        return _instance;
    }

    private FilterManager() {
        com.valtetor.filter.FilterManager.InitializeTools(Configuration.getApplication());
    }

    public BaseFilterTool getFilter(int id) {
        Vector<BaseFilterTool> filters = com.valtetor.filter.FilterManager.GetFilterTools();
        // Out-of-range ids yield null, and getFilterList adds any such nulls as they come.
        return (id >= 0 && id < filters.size()) ? filters.get(id) : null;
    }

    private Vector<BaseFilterTool> filterList;

    public Vector<BaseFilterTool> getFilterList() {
        if (filterList == null) {
            filterList = new Vector<BaseFilterTool>();
            for (int i = 0; i < filterIdList.length; i++) {
                filterList.add(getFilter(filterIdList[i]));
            }
        }
        return filterList;
    }

}
