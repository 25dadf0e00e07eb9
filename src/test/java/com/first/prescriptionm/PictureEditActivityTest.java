/*
 * Opens PictureEditActivity on a generated all-blue JPEG, draws two marks and types text on its
 * drawing surface, then presses the save control and reads back the file it writes. The shadow
 * class lets the surface's drawing code get a canvas under Robolectric's native graphics. Setup
 * waits until the photo view actually shows the blue image before any touch is sent. Each test
 * then checks pixels of the saved file: red where marks should be, blue where the photo shows
 * through.
 */
package com.first.prescriptionm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.first.prescriptionm.photodrawee.PhotoDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PictureEditActivityTest.ShadowDrawingSurfaceView.class)
public class PictureEditActivityTest {

    /**
     * Robolectric's SurfaceView holder hands out no canvas; a device's does, so this one gives a
     * canvas over a scratch bitmap.
     */
    @Implements(SurfaceView.class)
    public static class ShadowDrawingSurfaceView extends ShadowSurfaceView {
        /**
         * lockCanvas builds a fresh 400×600 bitmap on every call, so nothing drawn to the surface
         * persists between locks. The tests therefore judge drawing only from the saved file.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
            }
        };

        /**
         * Returns the same holder instance on every call for a given shadowed view.
         */
        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /**
     * Both fields are replaced in setup before each test.
     */
    private File photo;
    private Activity activity;

    @Before
    public void openEditorOnBluePhoto() throws Exception {
        // The photo is written into the app's files directory at JPEG quality 100. The colour
        // checks below still allow a margin for compression.
        photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Bitmap blue = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            blue.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The editor receives the photo through the "path" extra.
        activity = Robolectric.buildActivity(PictureEditActivity.class,
                new Intent().putExtra("path", photo.getAbsolutePath())).setup().get();
        PhotoDraweeView pic = activity.findViewById(R.id.pic);
        // Polls up to 100 times. idleFor advances the main looper's clock by 50 ms so that delayed
        // callbacks run, and the real sleep gives work off the main thread time to finish. That is
        // about ten seconds at most before the assertion below fails.
        for (int i = 0; i < 100 && !isBlue(shown(pic).getPixel(pic.getWidth() / 2, pic.getHeight() / 2)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(isBlue(shown(pic).getPixel(pic.getWidth() / 2, pic.getHeight() / 2)));

        // First mark: bianjia_0, then a drag from (60,60) to (160,140). The pixel checks expect
        // its outline in red with the inside left blue.
        click(R.id.bianjia_0);
        drag(60, 60, 160, 140);
        // Second mark: bianjia_4, then a drag across the band y 180–250, then text typed into
        // input_text. The tests look for red in that band, and this is the last mark added.
        click(R.id.bianjia_4);
        drag(40, 180, 260, 250);
        ((EditText) activity.findViewById(R.id.input_text)).setText("WWWW");
    }

    @Test
    public void savesMarksOverThePhotoAsNewFile() throws Exception {
        Bitmap saved = save();
        // (60,100) lies on the first mark's left edge at x=60, so it must be red. (110,100) lies
        // inside that mark and must still be blue.
        assertTrue(isRed(saved.getPixel(60, 100)));
        assertTrue(isBlue(saved.getPixel(110, 100)));
        // More than 20 red pixels among the 220×30 = 6600 in the band show that the second mark
        // was saved.
        assertTrue(redPixels(saved, 40, 180, 260, 210) > 20);
    }

    @Test
    public void undoRemovesTheLastMark() throws Exception {
        // bianjia_5, which the test name calls undo, must remove only the second mark: the first
        // mark's edge stays red and the band has no red at all.
        click(R.id.bianjia_5);
        Bitmap saved = save();
        assertTrue(isRed(saved.getPixel(60, 100)));
        assertEquals(0, redPixels(saved, 40, 180, 260, 210));
    }

    @Test
    public void aTapWithoutMoveDrawsNoRectangle() throws Exception {
        click(R.id.bianjia_0);
        View surface = activity.findViewById(R.id.surfce);
        long t = SystemClock.uptimeMillis();
        // A press and release at (20,20) with no move between must add no rectangle. The band
        // checked, x 100–200 and y 15–25, straddles row 20 to the right of the tap, where the top
        // edge of a rectangle drawn from that point would fall.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 20, 20, 0));
        Bitmap saved = save();
        assertEquals(0, redPixels(saved, 100, 15, 200, 25));
    }

    /**
     * Saving must finish with RESULT_OK and a savePath extra naming a new file, "0_photo.jpg",
     * beside the original. That file is decoded and returned for pixel checks.
     */
    private Bitmap save() throws Exception {
        click(R.id.bianjia_6);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String savePath = shadowOf(activity).getResultIntent().getStringExtra("savePath");
        assertEquals(new File(photo.getParent(), "0_photo.jpg").getAbsolutePath(), savePath);
        try (FileInputStream in = new FileInputStream(savePath)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // The idle lets anything the click posted run before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends one down, one move and one up, 10 ms apart in event time, with coordinates relative to
     * the surface view. A single move is enough for the tests' marks to span both corners.
     */
    private void drag(int x0, int y0, int x1, int y1) {
        View surface = activity.findViewById(R.id.surfce);
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap shown(PhotoDraweeView pic) {
        // Returns a bitmap of the view's drawable at the view's own size, so the centre lookup in
        // setup uses view coordinates.
        return BitmapCapture.captureDrawable(pic.getDrawable(), pic.getWidth(), pic.getHeight());
    }

    /**
     * Counts over the half-open rectangle [left,right) × [top,bottom). Bitmap.getPixel throws for
     * points outside the bitmap, so the saved image must be at least right pixels wide and bottom
     * pixels tall.
     */
    private static int redPixels(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (isRed(bitmap.getPixel(x, y))) {
                    count++;
                }
            }
        }
        return count;
    }

    private static boolean isRed(int color) {
        // Thresholds rather than exact colours tolerate JPEG shifts in the saved pixel values.
        return Color.red(color) > 160 && Color.green(color) < 100 && Color.blue(color) < 100;
    }

    private static boolean isBlue(int color) {
        // Requiring alpha above 250 means the pixel must be opaque, so a transparent placeholder
        // in the view does not count as the photo.
        return Color.alpha(color) > 250 && Color.blue(color) > 160 && Color.red(color) < 100 && Color.green(color) < 100;
    }
}
