/*
 * Click callback carrying the list position and the SingleModelView that was clicked.
 */
package com.tencent.qqpicshow.listener;

import com.tencent.qqpicshow.ui.view.SingleModelView;

public interface OnModelHeadClickedListener {

    public void onModelHeadClicked(int position, SingleModelView view);
}
