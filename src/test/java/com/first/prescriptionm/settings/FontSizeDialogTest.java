/*
 * Shows the font size dialog on a bare activity, drags its seek bar from a quarter of its width to
 * 70% and confirms. It then checks that the chosen scale of 1.2 is both stored in FontScalePrefs
 * and applied to the activity's current configuration.
 */
package com.first.prescriptionm.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.first.prescriptionm.R;
import com.xw.repo.BubbleSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FontSizeDialogTest {

    /**
     * Sends one synthetic touch at x, vertically centred on the bar. The caller sends down, move
     * and up in turn, so the bar sees one drag gesture.
     */
    private static void touch(BubbleSeekBar bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void aConfirmedScaleIsStoredAndReachesTheOpenActivities() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new FontSizeDialog(activity).showDialog();
        // Runs queued main-looper work before the dialog and its bar are looked up and measured.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        BubbleSeekBar bar = dialog.findViewById(R.id.seek_bar);
        float unscaled = bar.getWidth() / 4f;
        touch(bar, MotionEvent.ACTION_DOWN, unscaled);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.7f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.7f);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button queued, so the stored scale and the applied scale can
        // both be read afterwards.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1.2f, FontScalePrefs.getInstance(activity).getFontScale(), 0.001f);
        assertEquals(1.2f, activity.getResources().getConfiguration().fontScale, 0.001f);
    }
}
