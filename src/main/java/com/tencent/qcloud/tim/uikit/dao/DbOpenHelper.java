/*
 * Open helper whose database version comes from DaoMaster.SCHEMA_VERSION. Creating the database
 * builds the contact table, and any upgrade throws that table away and builds it again.
 */
package com.tencent.qcloud.tim.uikit.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

/**
 * 通讯录数据库（每个账号一个文件）的建表与升级
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    public DbOpenHelper(Context context, String name) {
        super(context, name, null, DaoMaster.SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // false means a plain CREATE TABLE, because the database has just been created.
        OrgPersonBeanDao.createTable(new StandardDatabase(db), false);
    }

    /**
     * 表里只是服务器快照，md5 丢失后会重新拉取，升级时直接重建
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Database database = new StandardDatabase(db);
        // true drops the table only if it exists, so an upgrade still succeeds when the table is
        // missing.
        OrgPersonBeanDao.dropTable(database, true);
        OrgPersonBeanDao.createTable(database, false);
    }
}
