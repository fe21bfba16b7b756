/*
 * Small Gson mapping example: the JSON key id fills id123, while haha uses its own field name as
 * the key.
 */
package com.tencent.qqpicshow.model;

import com.google.gson.annotations.SerializedName;

public class TestGson {

	@SerializedName("id")
	public int id123;

	public int haha;
	
	@Override
    public String toString() {
	    return "TestGson{" +
	            "id123=" + id123 +
	            ", haha=" + haha +
	            '}';
    }
}
