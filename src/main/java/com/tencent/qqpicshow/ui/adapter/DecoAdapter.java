package com.tencent.qqpicshow.ui.adapter;

import android.graphics.Bitmap;

import com.tencent.qqpicshow.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the decoration menu: an entry (its id, label and icon, a resource or, with
 * iconResource -1, a downloaded URL) holding a list of entries of which one may be current. Type 2
 * entries open their list as a sub menu.
 */
public abstract class DecoAdapter {
	public int type;
	public int id;
	public String label;
	public int iconResource = -1;
	public String iconUrl;
	protected List<DecoAdapter> listAdapter = new ArrayList<DecoAdapter>();
	/** -1: no entry is current. */
	protected int currentListIndex = -1;

	public DecoAdapter(int type) {
		this.type = type;
	}

	/** Fills the list. */
	public abstract void init();

	/** Makes entry listId current, and entry decoId of its list. */
	public abstract void setSelected(int listId, int decoId);

	public abstract boolean hasDeco();

	public DecoAdapter get(int index) {
		return listAdapter.get(index);
	}

	public int size() {
		return listAdapter.size();
	}

	public List<DecoAdapter> getListAdapter() {
		return listAdapter;
	}

	public int getCurrentListIndex() {
		return currentListIndex;
	}

	public void setCurrentListIndex(int index) {
		currentListIndex = index;
	}

	/** The current entry, or null if none is. */
	public DecoAdapter getCurrentAdapter() {
		return currentListIndex >= 0 && currentListIndex < listAdapter.size() ? listAdapter.get(currentListIndex) : null;
	}

	/** The downloaded icon scaled to the height in dp. */
	public Bitmap getIcon(int heightDp) {
		return BitmapUtil.getBitmapFromLocalWithUrl(iconUrl, (float) heightDp);
	}
}
