/*
 * Describes a flag sticker stored as an ActiveAndroid row in CommonDb and parsed from JSON through
 * Gson keys that match the column names. Through its ResourceModel overrides it reports its server
 * id and the list of resources to download; that list holds only the flag url, and only when the
 * url is non-empty. loctype gives the placement mode, while arcX/arcY and the eye coordinates are
 * stored for each sticker.
 */
package com.tencent.qqpicshow.model;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;

import java.util.LinkedList;
import java.util.List;

/**
 * 旗帜贴纸
 */
@Table(name = "FlagFaceItem")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class FlagFaceItem extends ResourceModel {

    public static final String COLUMN_ID = "sid";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_ARCX = "arcx";

    public static final String COLUMN_ARCY = "arcy";

    public static final String COLUMN_LEFTEYEX = "lefteyex";

    public static final String COLUMN_LEFTEYEY = "lefteyey";

    public static final String COLUMN_RIGHTEYEX = "righteyex";

    public static final String COLUMN_RIGHTEYEY = "righteyey";

    public static final String COLUMN_LOCTYPE = "loctype";

    public static final String COLUMN_EFFECT = "effect";

    public static final String COLUMN_LABEL = "label";

    public static final String COLUMN_STYLE = "style";

    public static final String COLUMN_THUMB = "thumb";

    public static final String COLUMN_TIME = "mt";

    public static final String COLUMN_URL = "url";

    /**
     * The server id is kept in column sid while the JSON uses key id.
     */
    @Column(name = COLUMN_ID)
    @SerializedName("id")
    public int id;

    @Column(name = COLUMN_NAME)
    @SerializedName("name")
    public String name;

    /**
     * 基于检测出来的眼睛，额外的图片坐标等信息
     */
    @Column(name = COLUMN_ARCX)
    @SerializedName("arcx")
    public int arcX;

    @Column(name = COLUMN_ARCY)
    @SerializedName("arcy")
    public int arcY;

    @Column(name = COLUMN_LEFTEYEX)
    @SerializedName("lefteyex")
    public int leftEyeX;

    @Column(name = COLUMN_LEFTEYEY)
    @SerializedName("lefteyey")
    public int leftEyeY;

    @Column(name = COLUMN_RIGHTEYEX)
    @SerializedName("righteyex")
    public int rightEyeX;

    @Column(name = COLUMN_RIGHTEYEY)
    @SerializedName("righteyey")
    public int rightEyeY;

    @Column(name = COLUMN_LOCTYPE)
    @SerializedName("loctype")
    public int locType;

    /**
     * 旗帜线效果
     */
    @Column(name = COLUMN_EFFECT)
    @SerializedName("effect")
    public int effect;

    /**
     * 旗帜原型url
     */
    @Column(name = COLUMN_URL)
    @SerializedName("url")
    public String url;

    /**
     * 旗帜文字url
     */
    @Column(name = COLUMN_LABEL)
    @SerializedName("label")
    public String label;

    /**
     * 旗帜大小
     */
    @Column(name = COLUMN_STYLE)
    @SerializedName("style")
    public int style;

    /**
     * 缩略图
     */
    @Column(name = COLUMN_THUMB)
    @SerializedName("thumb")
    public String thumb;

    /**
     * 更新时间
     */
    @Column(name = COLUMN_TIME)
    @SerializedName("mt")
    public int modifytime;

    /**
     * Returns the server id for ResourceModel, not the ActiveAndroid row id.
     */
    @Override
    public int getSId() {
        return id;
    }

    @Override
    public List<String> getDownloadRsc() {
        // A fresh LinkedList is built on each call, and a null or empty url gives an empty list
        // rather than null.
        List<String> downloadList = new LinkedList<String>();
        if (!TextUtils.isEmpty(url)) {
            downloadList.add(url);
        }
        return downloadList;
    }

    // loctype 1: aligned to the eyes
    public boolean isAlignEyes() {
        // Any loctype other than 0 or 1 makes both isAlignEyes and isNoExtraLocation return false.
        return locType == 1;
    }

    // loctype 0: no extra location info
    public boolean isNoExtraLocation() {
        return locType == 0;
    }
    
    /**
     * Left empty, so no field is derived after parsing; all values come straight from the mapped
     * columns and JSON keys.
     */
    @Override
    public void parse() {

    }

}
