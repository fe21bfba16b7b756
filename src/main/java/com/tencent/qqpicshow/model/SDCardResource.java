/*
 * Database row that records whether a resource URL has been downloaded, kept in the SDCardResource
 * table of the CommonDb database. state holds UN_DOWNLOAD or DOWNLOADED, and the string constants
 * give the column names for queries.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.tencent.qqpicshow.model.db.CommonDb;

@Table(name = "SDCardResource")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class SDCardResource extends Model{
    @Column(name = "url")
    public String url;
    @Column(name = "state")
    public int    state;//0为未下载,1为下载完毕
    public static final String COLOMN_URL = "url";
    public static final String COLUMN_STATE = "state";
    
    public static final int UN_DOWNLOAD = 0;
    public static final int DOWNLOADED = 1;
}
