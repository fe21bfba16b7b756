/*
 * Describes one item style, both as JSON and as a database row. Gson fills the fields from the
 * keys id, name, icon and seq. ActiveAndroid stores them in the ItemStyle table of the CommonDb
 * database.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;

@DatabaseMetaData(metadataClass = CommonDb.class)
@Table(name = "ItemStyle")
public class ItemStyle extends Model {
    /**
     * The column names are public so that queries can use them. The JSON id is stored under the
     * column sid.
     */
    public static final String COLUMN_SID = "sid";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ICON_URL = "icon_url";
    public static final String COLUMN_SEQ = "seq";
    @SerializedName("id")
    @Column(name = COLUMN_SID)
    public int id;
    @SerializedName("name")
    @Column(name = COLUMN_NAME)
    public String name;
    @SerializedName("icon")
    @Column(name = COLUMN_ICON_URL)
    public String iconUrl;
    @SerializedName("seq")
    @Column(name = COLUMN_SEQ)
    public int seq;

    @Override
    public String toString() {
        // The text form leaves out seq and labels iconUrl as icon_url.
        return "ItemStyle{" +
                "id=" + id +
                ", name='" + name + "'" +
                ", icon_url=" + iconUrl +
                "}";
    }
}
