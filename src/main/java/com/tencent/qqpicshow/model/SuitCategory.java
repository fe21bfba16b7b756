/*
 * Keeps a static map from integer category keys to strings, shared by all callers.
 */
package com.tencent.qqpicshow.model;

import android.util.SparseArray;

import org.json.JSONArray;

public class SuitCategory{
	//类别映射表
	private static SparseArray<String> category = new SparseArray<String>();
	
	private static synchronized void updateItemCategory(JSONArray categoryArray){
	}
	
	private static void clearItemCategory(){
	}
}
