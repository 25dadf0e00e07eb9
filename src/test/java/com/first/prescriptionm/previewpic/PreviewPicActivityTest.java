/*
 * Drives the picture preview screen. It opens on three paths at position 0 with editing allowed,
 * then pages to the second picture and starts the editor for it. It feeds back a saved path and
 * checks that leaving returns the list with only that entry replaced. The steps must stay in this
 * order: the edit click comes after the page change, so the editor gets b.jpg.
 */
package com.first.prescriptionm.previewpic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.first.prescriptionm.PictureEditActivity;
import com.first.prescriptionm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreviewPicActivityTest {

    @Test
    public void pagesThroughAndReturnsListWithEditedPath() {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"));
        Activity activity = Robolectric.buildActivity(PreviewPicActivity.class, new Intent()
                .putExtra("mImgPths", paths).putExtra("position", 0).putExtra("edit", true)).setup().get();
        TextView title = activity.findViewById(R.id.picture_title);
        assertEquals("1/3", title.getText().toString());

        ((ViewPagerFixed) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The title is read only after the main looper has run its queued work, because the 2/3
        // check depends on the page change having been handled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/3", title.getText().toString());

        activity.findViewById(R.id.id_image_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("/sdcard/b.jpg", edit.getStringExtra("path"));
        // Answers the editor's request as if it had saved to a new path. Entry 1 of the returned
        // list is expected to take this savePath, while a.jpg and c.jpg stay as they were.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("savePath", "/sdcard/0_b.jpg"));

        activity.findViewById(R.id.left_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/0_b.jpg", "/sdcard/c.jpg"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("mImgPths"));
    }
}
