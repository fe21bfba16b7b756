/*
 * Describes one ad, both as JSON and as a database row. Gson fills the fields from the keys named
 * in the column constants, and ActiveAndroid stores them in the OreoAd table of CommonDb. The JSON
 * adsid goes to the field id in column adsid. The showedTimes key and column map to the field
 * showCounter.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;

@Table(name = "OreoAd")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class OreoAd extends Model {

    /**
     * The column names are public for use in queries. Each one is identical to the JSON key of its
     * field.
     */
    public static final String COLUMN_ID = "adsid";//广告ID
    public static final String COLUNM_STARTTIME = "startTime";//开始时间
    public static final String COLUNM_ENDTIME = "endTime";//结束时间
    public static final String COLUNM_MODULE = "module";//模块ID
    public static final String COLUNM_MT = "mt";//版式
    public static final String COLUNM_SHOWTIMES = "showTimes";
    public static final String COLUNM_URL = "url";//图片下载地址
    public static final String COLUNM_LOGO_NORMAL = "logoNormal";//正常态logo地址
    public static final String COLUNM_LOGO_PRESS = "logoPress";//按压态logo地址
    public static final String COLUNM_SHOWEDTIMES = "showedTimes";//展现计数
    public static final String COLUNM_PROMOTIONTIMES = "promotionTimes";
    public static final String COLUNM_FAILURETIMES = "failureTimes";//失败计数

    @SerializedName("adsid")
    @Column(name = COLUMN_ID)
    public int id;
    @SerializedName("startTime")
    @Column(name = COLUNM_STARTTIME)
    public int startTime;
    @SerializedName("endTime")
    @Column(name = COLUNM_ENDTIME)
    public int endTime;
    @SerializedName("module")
    @Column(name = COLUNM_MODULE)
    public int module;
    @SerializedName("mt")
    @Column(name = COLUNM_MT)
    public int mt;
    @SerializedName("showTimes")
    @Column(name = COLUNM_SHOWTIMES)
    public int showTimes;
    @SerializedName("url")
    @Column(name = COLUNM_URL)
    public String url;
    @SerializedName("logoNormal")
    @Column(name = COLUNM_LOGO_NORMAL)
    public String logoNormal;
    @SerializedName("logoPress")
    @Column(name = COLUNM_LOGO_PRESS)
    public String logoPress;
    /**
     * The field name differs from its key and column. Queries must use showedTimes, the value of
     * COLUNM_SHOWEDTIMES.
     */
    @SerializedName("showedTimes")
    @Column(name = COLUNM_SHOWEDTIMES)
    public int showCounter;
    @SerializedName("promotionTimes")
    @Column(name = COLUNM_PROMOTIONTIMES)
    public int promotionTimes;
    @SerializedName("failureTimes")
    @Column(name = COLUNM_FAILURETIMES)
    public int failureTimes;

    @Override
    public String toString() {
        // The text starts with a line break, so the first field begins on its own line. It lists
        // the fields from id through logoPress and leaves out showCounter, promotionTimes and
        // failureTimes.
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("\n");
        sBuilder.append("id:").append(id).append("\n");
        sBuilder.append("startTime:").append(startTime).append("\n");
        sBuilder.append("endTime:").append(endTime).append("\n");
        sBuilder.append("module").append(module).append("\n");
        sBuilder.append("mt:").append(mt).append("\n");
        sBuilder.append("showTimes:").append(showTimes).append("\n");
        sBuilder.append("url:").append(url).append("\n");
        sBuilder.append("logoNormal:").append(logoNormal).append("\n");
        sBuilder.append("logoPress:").append(logoPress);
        return sBuilder.toString();
    }
}
