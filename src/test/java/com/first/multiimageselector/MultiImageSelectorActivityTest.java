/*
 * Drives MultiImageSelectorActivity against a provider that answers media queries with three image
 * paths. The grid holds a camera cell at position 0 and the images after it, so position n is
 * image n-1. open waits for all four cells, taps are item clicks, and the choice is read from the
 * result intent. Mode 1 allows up to max_select_count images, while mode 0 returns on the first
 * tap.
 */
package com.first.multiimageselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.first.prescriptionm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiImageSelectorActivityTest {

    /** The device's media store, holding three images. */
    public static class Images extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the URI, selection and sort order and returns the same three rows for any
            // query; each row has one value, so the projection must have exactly one column or
            // addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"}) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Before
    public void registerMediaStore() {
        // Registers the provider before each test under the "media" authority that MediaStore URIs
        // use.
        Robolectric.buildContentProvider(Images.class).create("media");
    }

    private Activity open(int mode, String... chosen) throws InterruptedException {
        Intent intent = new Intent()
                .putExtra("show_camera", true)
                .putExtra("max_select_count", 2)
                .putExtra("select_count_mode", mode)
                .putStringArrayListExtra("default_list", new ArrayList<>(Arrays.asList(chosen)));
        Activity activity = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.grid);
        // Images load off the main thread, so this polls up to 100 times, 20 ms apart, for the
        // camera cell plus three images; the assert fails if they never arrive.
        for (int i = 0; i < 100 && grid.getCount() < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(4, grid.getCount());
        return activity;
    }

    private static void tap(Activity activity, int position) {
        ((GridView) activity.findViewById(R.id.grid)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ArrayList<String> result(Activity activity) {
        // RESULT_OK is checked first, so a cancelled or unset result fails here instead of
        // yielding null.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result");
    }

    @Test
    public void returnsChosenPathsUpToTheMaximum() throws Exception {
        // b starts chosen, and tapping a makes two, so tapping c is refused with the limit toast.
        // Tapping b removes it, then c is added, and commit returns a then c in the order chosen.
        Activity activity = open(1, "/sdcard/b.jpg");
        tap(activity, 1);
        tap(activity, 3);
        assertEquals(activity.getString(R.string.msg_amount_limit), ShadowToast.getTextOfLatestToast());
        tap(activity, 2);
        tap(activity, 3);
        activity.findViewById(R.id.commit).performClick();
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/c.jpg"), result(activity));
    }

    @Test
    public void singleModeReturnsTheTappedImage() throws Exception {
        // In single mode the pre-chosen b is dropped: tapping c finishes the activity at once with
        // c alone.
        Activity activity = open(0, "/sdcard/b.jpg");
        tap(activity, 3);
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("/sdcard/c.jpg"), result(activity));
    }

    @Test
    public void cameraPhotoIsAddedToTheChoice() throws Exception {
        // A resolvable capture activity lets the camera cell start one.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.camera";
        camera.activityInfo.name = "com.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Activity activity = open(1, "/sdcard/b.jpg");
        tap(activity, 0);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        // The photo's target URI uses the app's FileProvider authority; replying RESULT_OK with no
        // data signals that the photo was taken.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.first.prescriptionm.fileprovider", output.getAuthority());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        ArrayList<String> chosen = result(activity);
        assertEquals(2, chosen.size());
        // The photo path comes after the pre-chosen b and ends with the URI's last segment under
        // Pictures.
        assertTrue(chosen.get(1).endsWith("/Pictures/" + output.getLastPathSegment()));
    }
}
