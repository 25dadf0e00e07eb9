/*
 * Checks that BackupManager can restore the patient database to the state it had when it was
 * backed up, and that a restore with nothing to copy reports failure. Rows are counted by opening
 * the database file directly, not through the repository.
 */
package com.first.prescriptionm.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.first.prescriptiondb.Patient;
import com.first.prescriptiondb.PrescriptionRepository;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {

    /**
     * Opens the database file read-only and counts PATIENT rows, so the count reflects what is on
     * disk after a file-level restore. The finally block closes the handle even when the query
     * throws.
     */
    private static long patientsOnDisk(Application app) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("PrescriptionTable.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "PATIENT");
        } finally {
            db.close();
        }
    }

    /**
     * Every test runs with external storage reported as mounted.
     */
    @Before
    public void mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void restoreBringsBackTheBackedUpDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        // Worked case: one patient is backed up and a second is added, so the disk holds 2 rows.
        // Restoring brings back the copy with 1 row.
        PrescriptionRepository.insertPatient(new Patient(null, "张三", 0L, 1, "13800000000"));
        assertTrue(new BackupManager(app).backup());
        PrescriptionRepository.insertPatient(new Patient(null, "李四", 0L, 2, "13900000000"));
        assertEquals(2, patientsOnDisk(app));

        assertTrue(new BackupManager(app).restore());
        assertEquals(1, patientsOnDisk(app));
    }

    @Test
    public void aFailedCopyIsReportedAsAFailure() {
        // No backup is taken in this test, so restore has nothing to copy. It must return false
        // and show its failure toast.
        assertFalse(new BackupManager(RuntimeEnvironment.getApplication()).restore());
        assertEquals("恢复数据库文件失败", ShadowToast.getTextOfLatestToast());
    }
}
