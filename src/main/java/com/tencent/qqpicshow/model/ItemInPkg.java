/*
 * Places one item inside a package as an item id with per-match-id coordinates and a fixed flag,
 * and getItem() resolves that id through the ItemManager singleton.
 */
package com.tencent.qqpicshow.model;

import android.util.SparseArray;

/**
 * 包里面关联的Item
 */
public class ItemInPkg {
	/**
	 * 对于合成来说，那个deco的Id
	 */
	public int itemId;
	
	/**
	 * Keyed by match id. getX and getY return 0 for ids that were never set.
	 */
	private SparseArray<Coord> coord;
	
	/**
	 * 是不是不能调整位置
	 */
	public boolean fixed;

	public ItemInPkg() {
		coord = new SparseArray<ItemInPkg.Coord>();
	}
	
	public int getX(int matchId) {
		Coord cd = coord.get(matchId);
		return cd == null ? 0 : cd.x;
	}
	
	public int getY(int matchId) {
		Coord cd = coord.get(matchId);
		return cd == null ? 0 : cd.y;
	}
	
	public void setCoord(int matchId, int x, int y) {
		Coord cd = new Coord();
		cd.x = x;
		cd.y = y;
		coord.put(matchId, cd);
	}
	
	public boolean isFixed() {
		return fixed;
	}
	
	public Item getItem() {
		return ItemManager.getInstance().getItem(itemId);
	}
	
	private static final class Coord {
		public int x;
		
		public int y;
	}
}
