/*
 * Registers the only DAO, OrgPersonBeanDao, and builds sessions over the wrapped database.
 * SCHEMA_VERSION is also the version DbOpenHelper gives SQLite, so raising it triggers that
 * helper's drop-and-recreate upgrade.
 */
package com.tencent.qcloud.tim.uikit.dao;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * greenDAO 入口：登记 OrgPersonBeanDao，创建会话
 */
public class DaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(SQLiteDatabase db) {
        super(new StandardDatabase(db), SCHEMA_VERSION);
        registerDaoClass(OrgPersonBeanDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Default sessions cache entities per session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
