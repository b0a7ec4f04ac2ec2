/*
 * Maps OrgPersonBean objects to rows of the ORG_PERSON_BEAN SQLite table through greenDAO's
 * AbstractDao. Scalar fields go into their own columns. The three list fields are turned into TEXT
 * by per-field converters on write and parsed back on read. Write and read must agree on one
 * column order: Properties ordinal n is cursor offset n and statement bind index n + 1. A new row
 * gets its key from SQLite, and updateKeyAfterInsert copies that key back into the entity.
 */
package com.tencent.qcloud.tim.uikit.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.tencent.qcloud.tim.uikit.bean.DepsBean;
import com.tencent.qcloud.tim.uikit.bean.OrgPersonBean;
import com.tencent.qcloud.tim.uikit.bean.OrgsBean;
import com.tencent.qcloud.tim.uikit.bean.PersonsBean;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Keyed by Long because the key column is the nullable _id INTEGER PRIMARY KEY, which is null
 * until the row is inserted.
 */
public class OrgPersonBeanDao extends AbstractDao<OrgPersonBean, Long> {

    public static final String TABLENAME = "ORG_PERSON_BEAN";

    /**
     * 属性
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 fix the column order that createTable, both bindValues overloads and
         * both readEntity methods depend on.
         */
        public final static Property PrimaryId = new Property(0, Long.class, "primaryId", true, "_id");
        public final static Property Md5 = new Property(1, String.class, "md5", false, "MD5");
        /**
         * Declared as primitive boolean and stored as INTEGER NOT NULL holding 1 or 0, so it never
         * reads back as null.
         */
        public final static Property Change = new Property(2, boolean.class, "change", false, "CHANGE");
        public final static Property Orgs = new Property(3, String.class, "orgs", false, "ORGS");
        public final static Property Deps = new Property(4, String.class, "deps", false, "DEPS");
        public final static Property Persons = new Property(5, String.class, "persons", false, "PERSONS");
    }

    /**
     * One converter per list field, shared by the write and read paths, so a list written by one
     * converter is parsed by the same one.
     */
    private final OrgPersonBean.OrgsBeanConverter orgsConverter = new OrgPersonBean.OrgsBeanConverter();
    private final OrgPersonBean.DepsBeanConverter depsConverter = new OrgPersonBean.DepsBeanConverter();
    private final OrgPersonBean.PersonsBeanConverter personsConverter = new OrgPersonBean.PersonsBeanConverter();

    public OrgPersonBeanDao(DaoConfig config) {
        super(config);
    }

    public OrgPersonBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 创建表
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, creating a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ORG_PERSON_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"MD5\" TEXT," +
                "\"CHANGE\" INTEGER NOT NULL ," +
                "\"ORGS\" TEXT," +
                "\"DEPS\" TEXT," +
                "\"PERSONS\" TEXT);");
    }

    /**
     * 删除表
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ORG_PERSON_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OrgPersonBean entity) {
        // greenDAO reuses statements, and null fields below are skipped rather than bound. Without
        // clearing, inserting an entity with md5 "a" and then one with null md5 would give the
        // second row "a" as well.
        stmt.clearBindings();

        Long primaryId = entity.getPrimaryId();
        // A null id stays unbound, so SQLite sees NULL and AUTOINCREMENT assigns the next key.
        if (primaryId != null) {
            stmt.bindLong(1, primaryId);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(2, md5);
        }
        stmt.bindLong(3, entity.getChange() ? 1L : 0L);

        List<OrgsBean> orgs = entity.getOrgs();
        if (orgs != null) {
            // A null list leaves the column NULL, which readEntity turns back into null. An empty
            // list is still converted and bound.
            stmt.bindString(4, orgsConverter.convertToDatabaseValue(orgs));
        }

        List<DepsBean> deps = entity.getDeps();
        if (deps != null) {
            stmt.bindString(5, depsConverter.convertToDatabaseValue(deps));
        }

        List<PersonsBean> persons = entity.getPersons();
        if (persons != null) {
            stmt.bindString(6, personsConverter.convertToDatabaseValue(persons));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OrgPersonBean entity) {
        // Same binding as the Database overload for a raw Android statement. Both must change
        // together or rows written through the two paths will differ.
        stmt.clearBindings();

        Long primaryId = entity.getPrimaryId();
        if (primaryId != null) {
            stmt.bindLong(1, primaryId);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(2, md5);
        }
        stmt.bindLong(3, entity.getChange() ? 1L : 0L);

        List<OrgsBean> orgs = entity.getOrgs();
        if (orgs != null) {
            stmt.bindString(4, orgsConverter.convertToDatabaseValue(orgs));
        }

        List<DepsBean> deps = entity.getDeps();
        if (deps != null) {
            stmt.bindString(5, depsConverter.convertToDatabaseValue(deps));
        }

        List<PersonsBean> persons = entity.getPersons();
        if (persons != null) {
            stmt.bindString(6, personsConverter.convertToDatabaseValue(persons));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so _id sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public OrgPersonBean readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the Properties order. A NULL column gives a null field, and
        // a list column is parsed only when it holds text.
        OrgPersonBean entity = new OrgPersonBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // primaryId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // md5
                cursor.getShort(offset + 2) != 0, // change
                cursor.isNull(offset + 3) ? null : orgsConverter.convertToEntityProperty(cursor.getString(offset + 3)), // orgs
                cursor.isNull(offset + 4) ? null : depsConverter.convertToEntityProperty(cursor.getString(offset + 4)), // deps
                cursor.isNull(offset + 5) ? null : personsConverter.convertToEntityProperty(cursor.getString(offset + 5)) // persons
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OrgPersonBean entity, int offset) {
        // Fills an existing instance in the same column order as the constructor path, so greenDAO
        // can refresh an entity in place.
        entity.setPrimaryId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMd5(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChange(cursor.getShort(offset + 2) != 0);
        entity.setOrgs(cursor.isNull(offset + 3) ? null : orgsConverter.convertToEntityProperty(cursor.getString(offset + 3)));
        entity.setDeps(cursor.isNull(offset + 4) ? null : depsConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setPersons(cursor.isNull(offset + 5) ? null : personsConverter.convertToEntityProperty(cursor.getString(offset + 5)));
    }

    @Override
    protected final Long updateKeyAfterInsert(OrgPersonBean entity, long rowId) {
        // Copies the SQLite-assigned row id into the entity so that later updates and deletes can
        // find the row.
        entity.setPrimaryId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(OrgPersonBean entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getPrimaryId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OrgPersonBean entity) {
        return entity.getPrimaryId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true tells greenDAO that update and refresh may be used on this entity.
        return true;
    }

}
