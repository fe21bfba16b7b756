/*
 * Sub-category row with a numeric id and a name, read from JSON by Gson and stored by
 * ActiveAndroid in the SubCategory table of CommonDb. The JSON key id maps to the column sid,
 * which COLUMN_SID names for queries.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;

@Table(name = "SubCategory")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class SubCategory extends Model {
	@SerializedName("id")
	@Column(name = "sid")
    public int id;

	@SerializedName("name")
	@Column(name = "name")
    public String name;
	   
	public static final String COLUMN_NAME = "name";
	
	public static final String COLUMN_SID = "sid";
	
    @Override
    public String toString() {
        return "SubCategory{" +
                "id=" + id +
                ", name='" + name +
                '}';
    }
}
