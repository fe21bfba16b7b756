/*
 * Feeds a ListView with one DecoItemCollectionView row per DecoThemeNode and passes each row the
 * BatchItemActivity as its picture loader. Rows are recycled through convertView, so getView
 * rebinds the loader and the data on every call.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.qqpicshow.model.DecoThemeNode;
import com.tencent.qqpicshow.ui.activity.BatchItemActivity;
import com.tencent.qqpicshow.ui.view.DecoItemCollectionView;

import java.util.List;

public class DecoItemListAdapter extends BaseAdapter {

    private List<DecoThemeNode> mThemeNode;
    private BatchItemActivity mLoader = null;
    
    public DecoItemListAdapter(List<DecoThemeNode> data, BatchItemActivity loader) {
        mThemeNode = data;
        mLoader = loader;
    }
    
    @Override
    public int getCount() {
        // A null list shows as empty. getView relies on this, since it reads mThemeNode without a
        // null check.
        return mThemeNode == null ? 0 : mThemeNode.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed: getItem returns null and getItemId returns 0, so callers cannot
        // look rows up through them.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
		DecoItemCollectionView curView = null;
        if (convertView == null) {
            curView = new DecoItemCollectionView(parent.getContext(), null);
            convertView = curView;
        } else
            curView = (DecoItemCollectionView)convertView;
        
        curView.setPicLoader(mLoader).setData(mThemeNode.get(position));
        return convertView;
	}
}
