/*
 * greenDAO access object that maps Patient entities to the PATIENT table. Its five columns keep
 * one order across Properties, createTable, bindValues and both readEntity methods. Inserts and
 * updates bind through bindValues, and queries read rows back through readKey and readEntity at a
 * cursor offset. After an insert, the generated row id is written back into the entity.
 */
package com.first.prescriptiondb;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PATIENT".
 */
public class PatientDao extends AbstractDao<Patient, Long> {

    public static final String TABLENAME = "PATIENT";

    /**
     * Properties of entity Patient.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 are the column offsets the read methods add to the cursor offset; the id
         * property maps to the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Birthday = new Property(2, Long.class, "birthday", false, "BIRTHDAY");
        public final static Property Age = new Property(3, int.class, "age", false, "AGE");
        public final static Property Remark = new Property(4, String.class, "remark", false, "REMARK");
    }

    private DaoSession daoSession;

    public PatientDao(DaoConfig config) {
        super(config);
    }

    public PatientDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AGE is NOT NULL because the entity holds it as a primitive int; the other columns accept
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PATIENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"BIRTHDAY\" INTEGER," + // 2: birthday
                "\"AGE\" INTEGER NOT NULL ," + // 3: age
                "\"REMARK\" TEXT);"); // 4: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PATIENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Patient entity) {
        // clearBindings leaves every parameter NULL, so each null field below that is not bound is
        // written as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays NULL and SQLite picks the key, which updateKeyAfterInsert then stores in
        // the entity.
        if (id != null) {
            // Bind indexes are 1-based, one above each property's ordinal.
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        Long birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindLong(3, birthday);
        }
        // Age is always bound, since an int cannot be null.
        stmt.bindLong(4, entity.getAge());
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(5, remark);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Patient entity) {
        // Wraps the platform statement so both overloads share one implementation.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Patient entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session, which is null when the one-argument constructor was
        // used.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Patient readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order; age is read without a null check because its column
        // is NOT NULL.
        return new Patient(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // birthday
                cursor.getInt(offset + 3), // age
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // remark
        );
    }

    @Override
    public void readEntity(Cursor cursor, Patient entity, int offset) {
        // Refills an existing entity in place from the same columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBirthday(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAge(cursor.getInt(offset + 3));
        entity.setRemark(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(Patient entity, long rowId) {
        // The row id SQLite assigned becomes the entity's id; rowId 12 makes getId() return 12.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Patient entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Patient entity) {
        // Expects a non-null entity; true once it has been inserted or given an id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
