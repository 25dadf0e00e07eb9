/*
 * Entry point for the greenDAO schema: it registers the Patient and Prescription DAO classes so
 * that their configs land in daoConfigMap, creates or drops both tables on request, and opens
 * DaoSessions over the wrapped database. The nested helpers tie table creation to SCHEMA_VERSION,
 * and the dev helper rebuilds from scratch on every version change.
 */
package com.first.prescriptiondb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class PrescriptionDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; raising it makes Android call onUpgrade on an existing database.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        PatientDao.createTable(db, ifNotExists);
        PrescriptionDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        PatientDao.dropTable(db, ifExists);
        PrescriptionDao.dropTable(db, ifExists);
    }
    
    public static abstract class BaseOpenHelper extends DatabaseOpenHelper {
        public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a new database file, where no
            // table exists yet.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends BaseOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // All stored patients and prescriptions are lost here; the tables are then recreated
            // empty through onCreate.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public PrescriptionDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public PrescriptionDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Both DAO classes must be registered before any session is made, since DaoSession takes
        // their configs from daoConfigMap.
        registerDaoClass(PatientDao.class);
        registerDaoClass(PrescriptionDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope means repeated loads of the same key in this session return the same
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
