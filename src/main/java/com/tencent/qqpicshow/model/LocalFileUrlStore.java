/*
 * An ActiveAndroid row in CommonDb that pairs a remote URL with a local file path.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.tencent.qqpicshow.model.db.CommonDb;

@DatabaseMetaData(metadataClass = CommonDb.class)
@Table(name = "LocalFileUrlStore")
public class LocalFileUrlStore extends Model {
    public String remoteURL;
    public String localPath;
}
