/*
 * Gives ActiveAndroid the database metadata: the name commondb, schema version 3, and that same
 * name as the migration path.
 */
package com.tencent.qqpicshow.model.db;

import com.activeandroid.DbMetaData;

public class CommonDb extends DbMetaData
{
    private final String DB_NAME = "commondb";
    @Override
    public int getDatabaseVersion()
    {
        return 3;
    }

    @Override
    public String getDatabaseName()
    {
        return DB_NAME;
    }

    @Override
    public String getMigrationPath()
    {
        return DB_NAME;
    }
}
