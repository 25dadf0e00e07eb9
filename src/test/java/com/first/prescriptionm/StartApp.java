/*
 * Starts the app under Robolectric and reports what its first screen shows, as a command run
 * through the test runner rather than a check, so nothing here asserts. The application comes from
 * the manifest, and the activity is either the one named by the activity system property or the
 * launcher activity. That activity is driven to resumed and its window is walked for visible
 * texts. The window is then drawn into a bitmap and written as a PNG.
 */
package com.first.prescriptionm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): Robolectric, as the host, starts the application from the manifest,
 * then the launcher activity (or the one named by -Dactivity=CLASS), brings it to resumed, prints
 * the texts on screen and writes a PNG of the window to target/screens/.
 * Run with: mvn -B test -Dtest=StartApp [-Dactivity=CLASS]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Started application " + app.getClass().getSuperclass().getName());
        // An explicit activity property always wins, and the launcher lookup is only the fallback
        // when it is absent.
        String name = System.getProperty("activity");
        if (name == null) {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // A manifest without a launcher entry ends the run quietly, not as a failure, so the
            // command still works on a bare project.
            if (launch == null) {
                System.out.println("The manifest declares no launcher activity yet.");
                return;
            }
            name = launch.getComponent().getClassName();
        }
        // setup() takes the activity through create, start and resume. A name that is not a class
        // fails in Class.forName, and a class that is not an Activity fails in asSubclass.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        // Idling runs work the activity posted while resuming, so the texts and pixels below
        // reflect it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Resumed " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // createBitmap rejects a zero width or height, so a window that was never measured still
        // yields a 1x1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Real pixels come only from the NATIVE graphics mode set on the class.
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        // The screens folder may not exist on a fresh checkout, so it is created before the stream
        // opens.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView text. Any view that is
     * not VISIBLE, whether INVISIBLE or GONE, cuts off its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
