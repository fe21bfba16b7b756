/*
 * Stores a decoration theme as an ActiveAndroid row in CommonDb and as a Gson-mapped JSON object,
 * with name, description, icon, size, modify time and sequence fields.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;

@Table(name = "DecoItemTheme")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class DecoItemTheme extends Model {

    /**
     * The server id goes in column sid while the JSON key is id.
     */
    public static final String COLUMN_ID = "sid";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_DESC = "desc";

    public static final String COLUMN_ICON = "icon";

    public static final String COLUMN_SIZE = "size";

    public static final String COLUMN_TIME = "mt";

    public static final String COLUME_SEQ = "seq";

    @Column(name = COLUMN_ID)
    @SerializedName("id")
    public int id;

    @Column(name = COLUMN_NAME)
    @SerializedName("name")
    public String name;

    @Column(name = COLUMN_DESC)
    @SerializedName("desc")
    public String desc;

    @Column(name = COLUMN_ICON)
    @SerializedName("icon")
    public String icon;

    @Column(name = COLUMN_SIZE)
    @SerializedName("size")
    public int size;

    /**
     * The modify time is read from JSON key mt and stored as an int in column mt.
     */
    @Column(name = COLUMN_TIME)
    @SerializedName("mt")
    public int modifytime;

    /**
     * The sequence value comes from JSON key seq and is stored in the column of the same name.
     */
    @Column(name = COLUME_SEQ)
    @SerializedName("seq")
    public int seq;

}
