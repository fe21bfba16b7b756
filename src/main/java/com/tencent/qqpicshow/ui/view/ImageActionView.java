/*
 * Builds, once per instance, a picker for an ImageElement in one of three forms: a grid of
 * thumbnails when the element has names, a text list when it has descriptions, or otherwise a list
 * of thumbnails. getView chooses the form and caches the result, and each processType method wires
 * an adapter and a click listener onto it. The initially highlighted row comes from
 * getSelectedIndex, which matches the element's stored data against urllist. A click moves the
 * highlight in the adapter, runs the element's action for that position and reports the chosen url
 * to the listener, so urllist and the displayed list are indexed in parallel.
 */
package com.tencent.qqpicshow.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.model.element.ImageElement;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

public class ImageActionView extends ActionView {
	
	/**
	 * Cached root built by the first successful getView; later calls return it unchanged.
	 */
	private View view;
	/**
	 * Assigned in getView before any processType call, because those methods and getSelectedIndex
	 * read it.
	 */
	private ImageElement imageElement;
	private int wScreen;
	private int wItem;
	private int wGap;
	private int wGapRight;
	
	public ImageActionView(Context ctx){
		super(ctx);
		
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		wScreen = dm.widthPixels;
		// Each grid cell is 44% of the screen width and the leftover is split into gaps. With a
		// 720 px screen: wItem = 316, wGap = (720 - 632) / 3 = 29, wGapRight = 720 - 632 - 58 =
		// 30. The integer-division remainder goes to the right padding, so left pad, two cells,
		// one spacing and right pad add up to exactly 720.
		wItem = wScreen * 44 / 100;
		wGap = (wScreen - (wItem * 2)) / 3;
		wGapRight = wScreen - (wItem * 2) - (wGap * 2);
	}
		
	@Override
	public View getView() {
		
		if (view != null) {
			return view;
		}
		
		// Returns null without caching when the element is of another type or has no urls, so each
		// later call checks again.
		if ( !(element instanceof ImageElement) )
		{
			return null;
		}
		
		imageElement = (ImageElement) element;
		
		if(imageElement.urllist==null)
			return null;	
		
		// namelist takes precedence over desclist; the thumbnail list is the fallback when neither
		// is set.
		if(imageElement.namelist!=null)
		{
			LinearLayout layout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.image_action_view_grid, null);
			view = layout;
			
			// Left and top padding and the horizontal spacing all use wGap, while the right
			// padding takes wGapRight; see the constructor for the sum.
			layout.setPadding(wGap, wGap, wGapRight, 0);
			
			GridView grid = (GridView)layout.findViewById(R.id.id_grid_view);
			grid.setHorizontalSpacing(wGap);
			
			processType1(layout);
		}
		else if(imageElement.desclist != null)
		{
			LinearLayout layout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.image_action_text_list, null);
			view = layout;
			
			TSLog.v("imageAction:type2");
			
			processType2(layout);
		}
		else
		{
			LinearLayout layout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.image_action_view_list, null);
			view = layout;
			
			TSLog.v("imageAction:type3");
			
			processType3(layout);
		}

		return view;
	}
	
	@Override
	public void confirmData(){
		//do nothing now
	}
	/**
	 * Hides the soft keyboard when the context is an Activity with a focused view; any other
	 * context does nothing.
	 */
	@Override
	public void showDoSth(){
		if(mContext instanceof Activity){
			Activity  activity = (Activity)mContext;
			    InputMethodManager imm = (InputMethodManager)
		   	       mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		   	   View focus = activity.getCurrentFocus();
		   	   if (imm != null && focus != null) {
		   	       imm.hideSoftInputFromWindow(focus.getWindowToken(),
		   	                                   InputMethodManager.HIDE_NOT_ALWAYS);
		   	   }
		}
	}
	
	private void processType1(LinearLayout layout)
	{
		GridView gv = (GridView)layout.findViewById(R.id.id_grid_view);
		
		if( gv != null)
		{
			int defaultIndex = getSelectedIndex();
			// The grid adapter's cell count follows thumblist, while clicks index urllist with the
			// same position, so urllist needs an entry for every cell.
			final ImageActionImageGridAdapter adapter = new ImageActionImageGridAdapter(mContext, imageElement.thumblist, imageElement.namelist,defaultIndex, layout);
			gv.setAdapter(adapter);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					
					// Highlight first, then run the element's action, then notify the listener;
					// the same three steps appear in each click handler below.
					adapter.setSelectedIndex(parent, view, position, id);
		
					imageElement.execAction(position);
					
					if( listener != null)
					{
						// urllist[position] is reported as the chosen value, the same kind of
						// string getSelectedIndex matches against the element's data.
						listener.onConfirm(ImageActionView.this, element, position, imageElement.urllist[position]);
					}
				}
				
			});
		}
	}

	private void processType2(LinearLayout layout)
	{
		ListView lv = (ListView)layout.findViewById(R.id.id_list);
		
		if( lv != null)
		{
			int defaultIndex = getSelectedIndex();
			
			// Text mode: rows show desclist entries and the highlight is a text color rather than
			// a background.
			final ImageActionImageListAdapter adapter = new  ImageActionImageListAdapter(mContext, ImageActionImageListAdapter.VIEW_TYPE_TEXT, defaultIndex, imageElement.desclist);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					adapter.setSelectedIndex(parent, view, position, id);
					
					imageElement.execAction(position);
					
					if( listener != null)
					{
						listener.onConfirm(ImageActionView.this, element, position, imageElement.urllist[position]);
					}
				}
				
			});
		}
	}
	
	private void processType3(LinearLayout layout)
	{
		ListView lv = (ListView)layout.findViewById(R.id.id_list);
		
		if( lv != null)
		{
			int defaultIndex = getSelectedIndex();
			// Image mode: rows show thumblist thumbnails with a background highlight, like the
			// grid cells.
			final ImageActionImageListAdapter adapter = new  ImageActionImageListAdapter(mContext, ImageActionImageListAdapter.VIEW_TYPE_IMAGEVIEW, defaultIndex, imageElement.thumblist);
	
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					adapter.setSelectedIndex(parent, view, position, id);
					
					imageElement.execAction(position);
					
					if( listener != null)
					{
						listener.onConfirm(ImageActionView.this, element, position, imageElement.urllist[position]);
					}
				}
				
			});
		}
	}
	
	/**
	 * Returns the index of the first urllist entry equal to the element's data when that data is a
	 * String, else 0. For example, data equal to urllist[2] gives 2, while a null, non-String or
	 * unmatched value falls back to the first row.
	 */
	private int getSelectedIndex()
	{
		Object  obj =  imageElement.getData();
		int defaultIndex = 0;
		
		if( obj != null && obj instanceof String)
		{
			String pic = (String)obj;
			
			for(int i = 0; i < imageElement.urllist.length; i++)
			{
				if(pic.equals(imageElement.urllist[i]))
				{
					defaultIndex = i;
					break;
				}
			}
		}
		
		return defaultIndex;
	}
	
	
	/**
	 * Adapter for the grid form: one square cell per url, loaded from local storage or through
	 * BitmapUtil, with a focus background on the selected cell. It keeps the highlighted cell view
	 * so a click can reset it without rebinding the grid.
	 */
	class ImageActionImageGridAdapter extends BaseAdapter
	{
	
		private int selectedIndex = 0;
		private Context mContext;
		/**
		 * Cell view currently drawn with the focus background; setSelectedIndex resets it before
		 * highlighting the new one.
		 */
		private View lastSelectView;
		
		private boolean init = false;
		String[] urllist;
		String[] namelist;
		ViewGroup parentGroup;
		
        public ImageActionImageGridAdapter(Context c, String[] ul, String[] dl, int index, ViewGroup group) {
            mContext = c;
            urllist = ul;
            namelist = dl;
            parentGroup = group;
            selectedIndex = index;
        }

        public int getCount() {
        	// Zero cells when Checker.isEmpty reports the array empty, otherwise one cell per url.
        	return Checker.isEmpty(urllist) ? 0 : urllist.length;
            
        }

        public Object getItem(int position) {
            return urllist[position];
        }

        public long getItemId(int i) {
            // Every item id is 0; the click handlers rely on position, never on id.
            return 0;
        }
        
        /**
         * Does nothing when the clicked position is already selected. Otherwise the previous cell
         * goes back to the normal background and the clicked one gets the focus background;
         * selectedIndex only moves when a view was supplied.
         */
        public void setSelectedIndex(AdapterView<?> parent, View view, int position, long id)
        {
			if(position != selectedIndex)
			{
				if(lastSelectView != null)
				{
					lastSelectView.setBackgroundResource(R.drawable.action_grid_background_normal);
				}
				
				if(view != null)
				{
					view.setBackgroundResource(R.drawable.action_grid_background_focus);
					lastSelectView = view;
					selectedIndex = position;
				}
			}
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	
        	ViewHolder viewHolder;
        	
        	if ( convertView == null ) {
        		convertView = LayoutInflater.from(mContext).inflate(R.layout.image_action_griditem, null);
        		
        		// New cells get square AbsListView params of wItem on both sides; recycled cells
        		// keep the params set here.
        		convertView.setLayoutParams(new AbsListView.LayoutParams(wItem,wItem));
        		
                viewHolder = new ViewHolder();

                convertView.setTag(viewHolder);
	        }
        	else
        	{
        		viewHolder = (ViewHolder)convertView.getTag();
        	}

        	// Looked up again on every bind, so the holder saves only the tag allocation, not the
        	// search.
        	viewHolder.iv = (ImageView)convertView.findViewById(R.id.id_imageview);
		
        	String  url = urllist[position];
        	
        	TSLog.v("url:" + url);
        	
        	// A url already stored locally is decoded on this thread with 800, 800 as the size
        	// arguments; otherwise a non-null url is handed to BitmapUtil to load into the image
        	// view.
        	if(ResourceHelpManager.getInstance().existLocalUrl(url)) {
    			Bitmap bitmap = BitmapUtil.getBitmapFromLocalWithUrl(url, 800, 800, false);
    			viewHolder.iv.setImageBitmap(bitmap);
    		} else if (url != null) {
    			BitmapUtil.setBitmapWithURL(viewHolder.iv, url, 800,800, 0, 0, null);
    		}
        	
			// The background is set on every bind, since a recycled cell may still carry the
			// highlight of the position it showed before.
			if(position == selectedIndex)
			{
				convertView.setBackgroundResource(R.drawable.action_grid_background_focus);
				
				// Every cell built for the selected index is recorded as lastSelectView, so it
				// always points at the cell currently showing the highlight.
				lastSelectView = convertView;
				init = true;
			}
			else
				convertView.setBackgroundResource(R.drawable.action_grid_background_normal);
			
            return convertView;
        }
 
    }
	
	class ViewHolder{
		ImageView      iv;
		TextView       tv;
	}
	
	/**
	 * List adapter with two render modes chosen by type: VIEW_TYPE_TEXT shows strings in TextViews
	 * with a focus color, VIEW_TYPE_IMAGEVIEW shows thumbnails with a focus background. Selection
	 * tracking works like the grid adapter's.
	 */
	class ImageActionImageListAdapter extends BaseAdapter
	{
		private int type = 0;
	
		private int selectedIndex = 0;
		private boolean init = false;
		
		private View lastSelectView;
		
	    Context mContext;
	    String[] list;
		
       public ImageActionImageListAdapter(Context ctx, int t, int index, String[] l) {
            mContext = ctx;
            list = l;
            type = t;
            selectedIndex = index;
        }

        public int getCount() {
            return Checker.isEmpty(list) ? 0 : list.length;
        }

        public Object getItem(int position) {
            return list[position];
        }

        public long getItemId(int position) {
            return 0;
        }
        
        public void setSelectedIndex(AdapterView<?> parent, View view, int position, long id)
        {
			if(position != selectedIndex)
			{
				// In text mode the row is the TextView itself (see getTextView), and
				// View.findViewById returns the view itself when its id matches, so the inflated
				// TextView must carry id_textview for the color change to reach it.
				if(type == ImageActionImageListAdapter.VIEW_TYPE_TEXT)
				{
					if(lastSelectView != null)
					{
						((TextView)lastSelectView.findViewById(R.id.id_textview)).setTextColor(mContext.getResources().getColor(R.color.action_text_normal));
					}
					
					if(view != null)
					{
						((TextView)view.findViewById(R.id.id_textview)).setTextColor(mContext.getResources().getColor(R.color.action_text_focus));
						lastSelectView = view;
						selectedIndex = position;
					}
				}
				else
				{
					if(lastSelectView != null)
					{
						lastSelectView.setBackgroundResource(R.drawable.action_grid_background_normal);
					}
					
					if(view != null)
					{
						view.setBackgroundResource(R.drawable.action_grid_background_focus);
						lastSelectView = view;
						selectedIndex = position;
					}
				}
			}
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	
     	
        	// type is fixed at construction, so every row of one adapter uses the same layout and
        	// a recycled view fits the mode.
        	return type == VIEW_TYPE_TEXT ? getTextView(position, convertView) 
        			: getImageView(position, convertView);
        }
        
        private View getImageView(int position, View convertView){
        	ViewHolder viewHolder;
        	if ( convertView == null ) {
        		convertView = LayoutInflater.from(mContext).inflate(R.layout.imageview_item, null);
        		
                viewHolder = new ViewHolder();

                convertView.setTag(viewHolder);
	        }
        	else
        	{
        		viewHolder = (ViewHolder)convertView.getTag();
        	}

        	viewHolder.iv = (ImageView)convertView.findViewById(R.id.id_imageview);
		
        	String  url = list[position];
        	
        	TSLog.v("url:" + url);
        	
        	if(ResourceHelpManager.getInstance().existLocalUrl(url)) {
    			Bitmap bitmap = BitmapUtil.getBitmapFromLocalWithUrl(url, 800, 800, false);
    			viewHolder.iv.setImageBitmap(bitmap);
    		} else if (url != null) {
    			BitmapUtil.setBitmapWithURL(viewHolder.iv, url, 800,800, 0, 0, null);
    		}
        	
			if(position == selectedIndex)
			{
				// The focus background is applied whenever the selected row is built, and that row
				// is recorded as lastSelectView. Clicks change the highlight in setSelectedIndex.
				convertView.setBackgroundResource(R.drawable.action_grid_background_focus);
				lastSelectView = convertView;
				init = true;
			}
			else
				convertView.setBackgroundResource(R.drawable.action_grid_background_normal);
			
			return convertView;
        }
        
        private View getTextView(int position, View convertView)
        {
            TextView tv;  
            if ( convertView == null ) {
            	// textview_item must inflate to a bare TextView, because the row is cast and
            	// returned as one.
            	tv = (TextView)LayoutInflater.from(mContext).inflate(R.layout.textview_item, null);
            }
            else
            {
            	tv = (TextView)convertView;
            }

            String text = list[position];
            
            tv.setText(text);
            
			// The color is set on every bind so a recycled TextView drops a stale highlight.
			if(position == selectedIndex)
			{
				tv.setTextColor(mContext.getResources().getColor(R.color.action_text_focus));
				lastSelectView = tv;
			}
			else
				tv.setTextColor(mContext.getResources().getColor(R.color.action_text_normal));

            return tv;
        }
        
        /**
         * Mode values passed as the adapter's type; they share the numbering of the type2 and
         * type3 log tags in getView.
         */
        public final static int VIEW_TYPE_TEXT      = 2;
        public final static int VIEW_TYPE_IMAGEVIEW = 3;
    }

}
