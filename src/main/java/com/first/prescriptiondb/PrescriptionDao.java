/*
 * Maps Prescription objects to rows of the PRESCRIPTION table and back for greenDAO. The column
 * order in createTable, the ordinals in Properties, the 1-based bind indexes in bindValues and the
 * cursor offsets in both readEntity methods all follow one sequence, so adding or moving a column
 * means changing all four together. Only the medicines list passes through a converter: it is
 * turned into one TEXT value on write and split back on read. Every column is nullable; a null
 * field is left unbound and reads back as null.
 */
package com.first.prescriptiondb;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PRESCRIPTION".
 */
public class PrescriptionDao extends AbstractDao<Prescription, Long> {

    public static final String TABLENAME = "PRESCRIPTION";

    /**
     * Properties of entity Prescription.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, bind index 1 and cursor offset 0; the key column is named _id, not ID, and is
         * the only property flagged as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Disease = new Property(2, String.class, "disease", false, "DISEASE");
        public final static Property Date = new Property(3, Long.class, "date", false, "DATE");
        public final static Property NextDate = new Property(4, Long.class, "nextDate", false, "NEXT_DATE");
        public final static Property Instructions = new Property(5, String.class, "instructions", false, "INSTRUCTIONS");
        public final static Property Medicines = new Property(6, String.class, "medicines", false, "MEDICINES");
        public final static Property Note = new Property(7, String.class, "note", false, "NOTE");
        public final static Property PatientId = new Property(8, Long.class, "patientId", false, "PATIENT_ID");
    }

    /**
     * One converter per DAO instance, used by bindValues on write and by both readEntity methods
     * on read; the converter keeps no fields, so sharing it is harmless.
     */
    private final StringListConverter medicinesConverter = new StringListConverter();

    public PrescriptionDao(DaoConfig config) {
        super(config);
    }

    public PrescriptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so running it on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id makes SQLite choose the id when none is bound and never hand out
        // the id of a deleted row again.
        db.execSQL("CREATE TABLE " + constraint + "\"PRESCRIPTION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DISEASE\" TEXT," + // 2: disease
                "\"DATE\" INTEGER," + // 3: date
                "\"NEXT_DATE\" INTEGER," + // 4: nextDate
                "\"INSTRUCTIONS\" TEXT," + // 5: instructions
                "\"MEDICINES\" TEXT," + // 6: medicines
                "\"NOTE\" TEXT," + // 7: note
                "\"PATIENT_ID\" INTEGER);"); // 8: patientId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRESCRIPTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Prescription entity) {
        // The statement is reused for many rows and null fields are skipped rather than bound, so
        // clearing first keeps the previous row's values out of columns that should be NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id unbound, so an insert lets SQLite assign the key, which
        // updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String disease = entity.getDisease();
        if (disease != null) {
            stmt.bindString(3, disease);
        }
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date);
        }
        Long nextDate = entity.getNextDate();
        if (nextDate != null) {
            stmt.bindLong(5, nextDate);
        }
        String instructions = entity.getInstructions();
        if (instructions != null) {
            stmt.bindString(6, instructions);
        }
        List<String> medicines = entity.getMedicines();
        // Example: [a.jpg, b.jpg] is stored as a.jpg,b.jpg; an empty list is stored as an empty
        // string, not as NULL.
        if (medicines != null) {
            stmt.bindString(7, medicinesConverter.convertToDatabaseValue(medicines));
        }
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
        Long patientId = entity.getPatientId();
        if (patientId != null) {
            stmt.bindLong(9, patientId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Prescription entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; it is nonzero when the row
        // also carries other columns ahead of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Prescription readEntity(Cursor cursor, int offset) {
        // Arguments go to the Prescription constructor in column order, so the two must agree.
        return new Prescription(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // disease
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // date
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // nextDate
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // instructions
                cursor.isNull(offset + 6) ? null : medicinesConverter.convertToEntityProperty(cursor.getString(offset + 6)), // medicines
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // note
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // patientId
        );
    }

    @Override
    public void readEntity(Cursor cursor, Prescription entity, int offset) {
        // Overwrites every field of an existing entity, setting fields back to null where the
        // column is NULL, so the entity can be refreshed in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisease(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setNextDate(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setInstructions(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMedicines(cursor.isNull(offset + 6) ? null : medicinesConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setNote(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPatientId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(Prescription entity, long rowId) {
        // rowId equals _id because _id is an INTEGER PRIMARY KEY; storing it lets the same entity
        // be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Prescription entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Prescription entity) {
        // Unlike getKey this needs a non-null entity; one that was never inserted has no id and
        // gives false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
