/*
 * Wraps one PopupWindow, created focusable in the constructor, and routes content setup, lookup,
 * showing and dismissal through it. Content can be replaced by a view or a layout id, and
 * getViewById searches whatever content is current. The show methods do nothing for a null parent.
 * showAtLocation also installs a touch listener that drops focus on the first touch.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class PopupWindowUitl {
	protected Context context;
	private PopupWindow popupWindow;

	public boolean isIsshow() {
		return popupWindow.isShowing();
	}

	public PopupWindowUitl(Context context, View view, int mWidth, int mHeight) {
		this.context = context;
		popupWindow = new PopupWindow(view, mWidth, mHeight, true);
		popupWindow.setFocusable(true);
		popupWindow.update();
	}

	public void setContentView(int view_id) {
		// Inflating with a null root means the layout's root view gets no layout params from a
		// parent.
		View view = LayoutInflater.from(context).inflate(view_id, null);
		setContentView(view);
	}

	public void setContentView(View view) {
		popupWindow.setContentView(view);
	}

	public View getViewById(int id) {
		return getContentView().findViewById(id);
	}

	public View getContentView() {
		return popupWindow.getContentView();
	}

	/**
	 * Shows below the anchor, offset by x and y, then turns on focus and outside touch; update()
	 * makes those flag changes take effect on the window that is already showing.
	 */
	public void ShowAsDrapDown(View parent, int x, int y) {
		if (parent != null) {
			popupWindow.showAsDropDown(parent, x, y);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();
		}
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (parent != null) {
			popupWindow.showAtLocation(parent, gravity, x, y);
			// Any touch on the content makes the popup non-focusable, hands the event to the view,
			// and returns false so normal dispatch continues.
			popupWindow.getContentView().setOnTouchListener(
					new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							popupWindow.setFocusable(false);
							popupWindow.update();
							v.onTouchEvent(event);
							return false;
						}
					});
		}
	}

	/**
	 * Shows the same way as showAtLocation but installs no touch listener.
	 */
	public void showAtLocationWithAnim(View parent, int gravity, int x, int y) {
		if (parent != null) {
			popupWindow.showAtLocation(parent, gravity, x, y);
		}
	}

	public void dismissWithAnim() {
		dismiss();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
