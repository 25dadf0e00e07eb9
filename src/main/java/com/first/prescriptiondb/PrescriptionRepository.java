/*
 * Static data-access layer for patients and prescriptions, built on one greenDAO session. init
 * opens the database file PrescriptionTable.db through DevOpenHelper and stores the session in a
 * static field, so init must run once before any other method, or every call fails on a null
 * session. The other methods pass straight through to the Patient and Prescription DAOs, build
 * filtered prescription queries from whichever search inputs are present, format a timestamp, and
 * return raw cursors of distinct names or diseases for autocomplete.
 */
package com.first.prescriptiondb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.query.QueryBuilder;

public class PrescriptionRepository {
    /**
     * Serves only as the marker that init has already run; the actual work is done by static
     * methods.
     */
    private static PrescriptionRepository instance;
    /**
     * Set by the private constructor and read by every data method.
     */
    private static DaoSession daoSession;

    private PrescriptionRepository() {}

    /**
     * Double-checked locking makes a second or concurrent call to init do nothing, so the database
     * is opened once per process.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (PrescriptionRepository.class) {
                if (instance == null) {
                    // The instance is created only here, and its constructor fills the static
                    // daoSession.
                    instance = new PrescriptionRepository(context);
                }
            }
        }
    }

    private PrescriptionRepository(Context context) {
        // DevOpenHelper drops and recreates all tables whenever the schema version changes, so an
        // upgrade wipes stored data.
        PrescriptionDaoMaster.DevOpenHelper spDatabaseHelper = new PrescriptionDaoMaster.DevOpenHelper(context, "PrescriptionTable.db", null);
        // getWritableDatabase creates the file on first use and runs onCreate or onUpgrade as
        // needed before returning.
        SQLiteDatabase spWritableDatabase = spDatabaseHelper.getWritableDatabase();
        PrescriptionDaoMaster prescriptionDaoMaster = new PrescriptionDaoMaster(spWritableDatabase);
        // newSession uses the Session identity scope; this one session is shared by all callers.
        daoSession = prescriptionDaoMaster.newSession();
    }

    // Add, Get, Save, Delete ============================
    public static void insertPatient(Patient patient) {
        daoSession.getPatientDao().insert(patient);
    }

    public static void insertPrescription(Prescription prescription) {
        daoSession.getPrescriptionDao().insert(prescription);
    }

    /**
     * update matches the row by the entity's id, so the entity must carry one from an earlier
     * insert or load.
     */
    public static void updatePatient(Patient patient) {
        daoSession.getPatientDao().update(patient);
    }

    public static void updatePrescription(Prescription prescription) {
        daoSession.getPrescriptionDao().update(prescription);
    }

    /**
     * load returns null when no row has that key.
     */
    public static Patient loadPatient(long id) {
        return daoSession.getPatientDao().load(id);
    }

    public static Prescription loadPrescription(long id) {
        return daoSession.getPrescriptionDao().load(id);
    }

    public static List<Prescription> loadAllPrescriptions() {
        // Newest Date first; rows sharing a Date are ordered by Name ascending.
        // searchPrescriptions falls back to this list when no input is given.
        return daoSession.getPrescriptionDao().queryBuilder().orderDesc(PrescriptionDao.Properties.Date).orderAsc(PrescriptionDao.Properties.Name).list();
    }

    public static List<Patient> loadAllPatients() {
        // Highest id first.
        return daoSession.getPatientDao().queryBuilder().orderDesc(PatientDao.Properties.Id).list();
    }

    /**
     * Picks the first branch, top to bottom, whose inputs are all present, and ANDs its
     * conditions; a name or disease counts as present when not null or empty, a date when greater
     * than zero. name and disease match as substrings with LIKE, so a % or _ typed by the user
     * acts as a wildcard. When date and nextDate are both present, they bound Date with an
     * inclusive between; nextDate without date is compared with Date by eq, and onlyDate is always
     * compared with NextDate.
     */
    public static List<Prescription> searchPrescriptions(String name, Long date, Long nextDate, String disease, Long onlyDate) {
        QueryBuilder<Prescription> qb;
        // Branches are ordered from five inputs down to one, so a fuller set of inputs is not
        // caught by a looser branch further down.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(disease) && date > 0 && nextDate > 0 && onlyDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Name.like("%" + name + "%"),
                            PrescriptionDao.Properties.Date.between(date, nextDate),
                            PrescriptionDao.Properties.NextDate.eq(onlyDate),
                            PrescriptionDao.Properties.Disease.like("%" + disease + "%"));
        } else if (!TextUtils.isEmpty(disease) && date > 0 && nextDate > 0 && onlyDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Date.between(date, nextDate),
                            PrescriptionDao.Properties.NextDate.eq(onlyDate),
                            PrescriptionDao.Properties.Disease.like("%" + disease + "%"));
        } else if (!TextUtils.isEmpty(name) && date > 0 && nextDate > 0 && onlyDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Name.like("%" + name + "%"),
                            PrescriptionDao.Properties.Date.between(date, nextDate),
                            PrescriptionDao.Properties.NextDate.eq(onlyDate));
        } else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(disease) && nextDate > 0 && onlyDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Name.like("%" + name + "%"),
                            PrescriptionDao.Properties.Date.eq(nextDate),
                            PrescriptionDao.Properties.NextDate.eq(onlyDate),
                            PrescriptionDao.Properties.Disease.like("%" + disease + "%"));
        } else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(disease) && date > 0 && onlyDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Name.like("%" + name + "%"),
                            PrescriptionDao.Properties.Date.eq(date),
                            PrescriptionDao.Properties.NextDate.eq(onlyDate),
                            PrescriptionDao.Properties.Disease.like("%" + disease + "%"));
        } else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(disease) && date > 0 && nextDate > 0 ) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Name.like("%" + name + "%"),
                            PrescriptionDao.Properties.Date.between(date,nextDate),
                            PrescriptionDao.Properties.Disease.like("%" + disease + "%"));
        } else if (date > 0 && nextDate > 0 && onlyDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Date.between(date, nextDate),
                            PrescriptionDao.Properties.NextDate.eq(onlyDate));
        } else if (!TextUtils.isEmpty(disease) && nextDate > 0 && onlyDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Date.eq(nextDate),
                            PrescriptionDao.Properties.NextDate.eq(onlyDate),
                            PrescriptionDao.Properties.Disease.like("%" + disease + "%"));
        } else if (!TextUtils.isEmpty(disease) && date > 0 && onlyDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Date.eq(date),
                            PrescriptionDao.Properties.NextDate.eq(onlyDate),
                            PrescriptionDao.Properties.Disease.like("%" + disease + "%"));
        } else if (!TextUtils.isEmpty(disease) && date > 0 && nextDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Date.between(date, nextDate),
                            PrescriptionDao.Properties.Disease.like("%" + disease + "%"));
        } else if (!TextUtils.isEmpty(name) && nextDate > 0 && onlyDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Name.like("%" + name + "%"),
                            PrescriptionDao.Properties.Date.eq(nextDate),
                            PrescriptionDao.Properties.NextDate.eq(onlyDate));
        } else if (!TextUtils.isEmpty(name) && date > 0 && onlyDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Name.like("%" + name + "%"),
                            PrescriptionDao.Properties.Date.eq(date),
                            PrescriptionDao.Properties.NextDate.eq(onlyDate));
        } else if (!TextUtils.isEmpty(name) && date > 0 && nextDate > 0) {
            // Worked example: name "ab", disease "", date 100, nextDate 200 and onlyDate 0 skip
            // every earlier branch, since each needs disease or onlyDate, and land here, giving
            // Name LIKE "%ab%" AND Date BETWEEN 100 AND 200.
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Name.like("%" + name + "%"),
                            PrescriptionDao.Properties.Date.between(date, nextDate));
        } else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(disease) && onlyDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Name.like("%" + name + "%"),
                            PrescriptionDao.Properties.NextDate.eq(onlyDate),
                            PrescriptionDao.Properties.Disease.like("%" + disease + "%"));
        } else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(disease) && nextDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Name.like("%" + name + "%"),
                            PrescriptionDao.Properties.Date.eq(nextDate),
                            PrescriptionDao.Properties.Disease.like("%" + disease + "%"));
        } else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(disease) && date > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Name.like("%" + name + "%"),
                            PrescriptionDao.Properties.Date.eq(date),
                            PrescriptionDao.Properties.Disease.like("%" + disease + "%"));
        } else if (nextDate > 0 && onlyDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Date.eq(nextDate),
                            PrescriptionDao.Properties.NextDate.eq(onlyDate));
        } else if (date > 0 && onlyDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Date.eq(date),
                            PrescriptionDao.Properties.NextDate.eq(onlyDate));
        } else if (date > 0 && nextDate > 0) {
            // Range only: Date between date and nextDate inclusive, so 100 to 200 keeps rows dated
            // 100, 150 or 200.
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Date.between(date, nextDate));
        } else if (!TextUtils.isEmpty(disease) && onlyDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Disease.like("%" + disease + "%"),
                            PrescriptionDao.Properties.NextDate.eq(onlyDate));
        } else if (!TextUtils.isEmpty(disease) && nextDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Date.eq(nextDate),
                            PrescriptionDao.Properties.Disease.like("%" + disease + "%"));
        } else if (!TextUtils.isEmpty(name) && onlyDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Name.like("%" + name + "%"),
                            PrescriptionDao.Properties.NextDate.eq(onlyDate));
        } else if (!TextUtils.isEmpty(name) && nextDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Name.like("%" + name + "%"),
                            PrescriptionDao.Properties.Date.eq(nextDate));
        } else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(disease) ) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Name.like("%" + name + "%"),
                            PrescriptionDao.Properties.Disease.like("%" + disease + "%"));
        } else if (!TextUtils.isEmpty(disease) && date > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Date.eq(date),
                            PrescriptionDao.Properties.Disease.like("%" + disease + "%"));
        } else if (!TextUtils.isEmpty(name) && date > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Name.like("%" + name + "%"),
                            PrescriptionDao.Properties.Date.eq(date));
        } else if (!TextUtils.isEmpty(disease) && nextDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Date.eq(nextDate),
                            PrescriptionDao.Properties.Disease.like("%" + disease + "%"));
        } else if (!TextUtils.isEmpty(name)) {
            // From here on, one input at a time in the order name, disease, date, nextDate,
            // onlyDate; the first one present is the only filter applied.
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Name.like("%" + name + "%"));
        } else if (!TextUtils.isEmpty(disease)) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Disease.like("%" + disease + "%"));
        } else if (date > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Date.eq(date));
        } else if (nextDate > 0) {
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.Date.eq(nextDate));
        } else if (onlyDate > 0) {
            // With no input at all, the method returns every prescription, sorted, rather than an
            // empty list.
            qb = daoSession.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.NextDate.eq(onlyDate));
        } else return loadAllPrescriptions();

        // Filtered results carry no ORDER BY, so their order is whatever SQLite returns, unlike
        // the sorted fallback.
        return qb.list();
    }

    public static List<Patient> searchPatientsByName(String name) {
        // Substring match on the patient name, highest id first; an empty name gives %% and
        // matches every patient whose name is not null.
        return daoSession.getPatientDao().queryBuilder().where(PatientDao.Properties.Name.like("%" + name + "%")).orderDesc(PatientDao.Properties.Id).list();
    }

    public static void deletePatient(long id) {
        // Deletes by primary key; an id with no row deletes nothing.
        daoSession.getPatientDao().deleteByKey(id);
    }

    public static void deletePrescription(long id) {
        daoSession.getPrescriptionDao().deleteByKey(id);
    }

    //Util =======================================================

    public static String getCurrentTimestamp() {
        // Reads the current time in the default time zone and formats it as year, month, day,
        // hour, minute and second with no separators, 14 characters for a four-digit year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Calendar.MONTH counts from 0, hence month+1, so month index 2 prints as 03;
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        return String.format(Locale.ENGLISH, "%4d%02d%02d%02d%02d%02d", year, (month+1), day, hour, minute, second);
    }

    // Searchable Data Auto complete =============

    public static Cursor searchNames(String text) {
        // Returns one row per distinct name containing the text, with the name column and an _id
        // taken from one row of each group; the text is bound as a parameter and wrapped in % for
        // a substring match. The caller owns the cursor and must close it.
        return daoSession.getDatabase().rawQuery("SELECT _id," + PrescriptionDao.Properties.Name.columnName + " FROM PRESCRIPTION WHERE " + PrescriptionDao.Properties.Name.columnName + " LIKE ? group by " + PrescriptionDao.Properties.Name.columnName, new String[]{"%" + text + "%"});
    }

    public static String getNameFromCursor(Cursor cursor) {
        // Reads the name from the cursor's current row, so the cursor must already be moved to a
        // row returned by searchNames.
        return cursor.getString(cursor.getColumnIndex(PrescriptionDao.Properties.Name.columnName));
    }

    public static Cursor searchDiseases(String text) {
        // Same shape as searchNames, with one row per distinct disease containing the text.
        return daoSession.getDatabase().rawQuery("SELECT _id," + PrescriptionDao.Properties.Disease.columnName + " FROM PRESCRIPTION WHERE " + PrescriptionDao.Properties.Disease.columnName + " LIKE ? group by " + PrescriptionDao.Properties.Disease.columnName, new String[]{"%" + text + "%"});
    }

    public static String getDiseaseFromCursor(Cursor cursor) {
        // Works only on cursors that include the disease column, such as those from
        // searchDiseases.
        return cursor.getString(cursor.getColumnIndex(PrescriptionDao.Properties.Disease.columnName));
    }

}
