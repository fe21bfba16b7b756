package com.tencent.qqpicshow.ui.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Pages of the resource center's menu: the menu layouts, in order.
 */
public class ResCenterMenuPageAdapter extends IntroduceViewPageAdapter {

	public ResCenterMenuPageAdapter(Context context, List<View> menuViews) {
		super(context, menuViews);
	}
}
