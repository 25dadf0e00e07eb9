/*
 * Checks that the application starts with the repository usable and empty. It also checks that a
 * stored "fontscale" preference, once onCreate runs again, sets the font scale of activities
 * created afterwards.
 */
package com.first.prescriptionm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.first.prescriptiondb.PrescriptionRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionMTest {

    @Test
    public void startsWithRepositoryOpenAndStoredFontScaleApplied() {
        PrescriptionM app = (PrescriptionM) RuntimeEnvironment.getApplication();
        assertTrue(PrescriptionRepository.loadAllPatients().isEmpty());

        // commit writes synchronously, so the second onCreate reads 1.3.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("fontscale", 1.3f).commit();
        app.onCreate();
        // Only create is needed, since the check reads the new activity's resource configuration.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        assertEquals(1.3f, controller.get().getResources().getConfiguration().fontScale, 0.001f);
    }
}
