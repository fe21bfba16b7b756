/*
 * Builds navigation views for a list of decoration suites grouped by style. getMenuLayout splits
 * the styles into pages of three text labels, each wired to report the style's absolute index to
 * the registered listener. getSlideMenuLinerLayout separately builds one horizontal row of white
 * labels from plain strings. The caller sets the listener, and clicks check for null at click
 * time, so it may be set before or after the views are built.
 */
package com.tencent.qqpicshow.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.DecoSuite;
import com.tencent.qqpicshow.model.ItemStyle;

import java.util.ArrayList;
import java.util.List;

public class ResCenterMenu {
    /**
     * Labels per page, matching the three TextViews res_menu1 to res_menu3 in the layout.
     */
    private static final int menuNumPerPage = 3;
    private Activity mActivity;
    /**
     * Held across calls, and getMenuLayout appends new pages to it each time it runs.
     */
    private List<android.view.View> menuViewList = new ArrayList<View>();
    private OnMenuClickListener listener;
    private List<Pair<ItemStyle,List<DecoSuite>>> suitList;
    public ResCenterMenu(Activity activity,List<Pair<ItemStyle,List<DecoSuite>>> suitList) {
        mActivity = activity;
        this.suitList = suitList;
    }

    public void setMenuClickListener(OnMenuClickListener listener){
    	this.listener = listener;
    }
    public interface OnMenuClickListener{
    	void onClick(View v,int position);
    }
    
    /**
     * Adds one centred TextView per string, tagged with its own text, to a horizontal row. Each
     * label is added with weight 1, so the labels share the row's width equally.
     */
    public View getSlideMenuLinerLayout(String[] menuTextViews, int layoutWidth) {    	
        LinearLayout menuLinerLayout = new LinearLayout(mActivity);
        menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams menuLinerLayoutParames = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        menuLinerLayoutParames.gravity = Gravity.CENTER_HORIZONTAL;
        for (int i = 0; i < menuTextViews.length; i++) {
            TextView tvMenu = new TextView(mActivity);
            tvMenu.setTag(menuTextViews[i]);
            tvMenu.setLayoutParams(new ViewGroup.LayoutParams(
            		layoutWidth/4, 30));
            tvMenu.setPadding(30, 14, 30, 10);
            tvMenu.setText(menuTextViews[i]);
            tvMenu.setTextColor(Color.WHITE);
            tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
            menuLinerLayout.addView(tvMenu, menuLinerLayoutParames);
        }
        return menuLinerLayout;
    }
    
    public List<View> getMenuLayout(){
    	// A null or empty suite list adds no pages and returns the list as it stands.
    	if(suitList==null || suitList.size()==0){
    		return menuViewList;
    	}
    	int size = suitList.size();
    	// Ceiling of size divided by three. For example, 7 styles give (7-1)/3+1 = 3 pages, and
    	// the last page fills only its first label, with index 6.
    	int pages = (size-1)/menuNumPerPage+1;
        for(int i=0;i<pages;i++){
	        RelativeLayout rootLayout = (RelativeLayout)LayoutInflater.from(mActivity).inflate(R.layout.resource_center_menu, null);
	        TextView tv1 = (TextView)rootLayout.findViewById(R.id.res_menu1);
	        TextView tv2 = (TextView)rootLayout.findViewById(R.id.res_menu2);
	        TextView tv3 = (TextView)rootLayout.findViewById(R.id.res_menu3);
			// Captured as a final copy so each click listener reports the index of its own page.
			final int idx = i;
			if(i*menuNumPerPage<size){
				tv1.setText(suitList.get(i*menuNumPerPage).first.name);
				tv1.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(listener!=null){
							// Reports the absolute style index. The first label on page 2 gives
							// 2*3 = 6.
							listener.onClick(v,idx*menuNumPerPage);
						}
					}});
			}
			// Labels beyond the end of the list keep the layout's default text and get no click
			// listener.
			if(i*menuNumPerPage+1<size){
				tv2.setText(suitList.get(i*menuNumPerPage+1).first.name);
				tv2.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(listener!=null){
							listener.onClick(v,idx*menuNumPerPage+1);
						}
					}});
			}
			if(i*menuNumPerPage+2<size){
				tv3.setText(suitList.get(i*menuNumPerPage+2).first.name);
				tv3.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(listener!=null){
							listener.onClick(v,idx*menuNumPerPage+2);
						}
					}});
			}
			menuViewList.add(rootLayout);
		}
        return menuViewList;
    }
}
