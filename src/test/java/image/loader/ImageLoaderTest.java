/*
 * Exercises ImageLoader through PluginImageView against a local PayServer, which serves a 4x4 PNG
 * built in the constructor. The server's request count shows where each load came from: first the
 * network, then the memory cache, then, after the singleton is reset by reflection, the disk
 * cache. Other tests cover a load with no view or callback, and a URL the server has no handler
 * for. Native graphics mode makes Bitmap encoding and decoding produce real pixels.
 */
package image.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

import pay.keyboard.PluginImageView;
import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    private final PayServer server;

    /**
     * JUnit makes a new instance for each test, so each test gets its own server, started here and
     * stopped in stopServer.
     */
    public ImageLoaderTest() throws Exception {
        server = PayServer.start();
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xff3593dc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is encoded once, so every request to /icon.png returns the same bytes.
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        server.handle("/icon.png", request -> new PayServer.Response(200, "image/png", bytes));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Loads url into a new view and waits until the image is there, or, when none is awaited,
     * a while after the server has the request.
     */
    private PluginImageView show(String url, boolean awaitImage) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginImageView view = new PluginImageView(activity, null);
        activity.setContentView(view);
        view.setImageUrl(url);
        // Polls up to 800 times at 50 ms each, about 40 s, and stops as soon as the view has a
        // drawable. When no image is awaited, it also stops after ten more polls once the server
        // has logged a request, about half a second, so a failed load does not wait the full time.
        for (int i = 0, settled = 0; i < 800 && view.getDrawable() == null && settled < 10; i++) {
            Thread.sleep(50);
            // Runs whatever has been posted to the main looper since the last poll, so results
            // meant for the view can reach it.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (!awaitImage && !server.getRequests().isEmpty()) {
                settled++;
            }
        }
        return view;
    }

    @Test
    public void imageComesFromTheServerThenFromMemoryThenFromDisk() throws Exception {
        String url = server.getBaseUrl() + "/icon.png";

        assertNotNull(show(url, true).getDrawable());
        // One request so far: the first load went to the network.
        assertEquals(1, server.getRequests().size());

        assertNotNull(show(url, true).getDrawable());
        // Still one request, so the second view was served without the server, from memory.
        assertEquals(1, server.getRequests().size());

        // Setting the private static field instance to null drops the singleton along with its
        // memory cache. getInstance then builds a fresh loader whose memory cache is empty, as the
        // null check shows.
        Field instance = ImageLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertNull(ImageLoader.getInstance(RuntimeEnvironment.getApplication()).getCachedBitmap(url));
        assertNotNull(show(url, true).getDrawable());
        // The third load also leaves the count at 1, so the image came from disk.
        assertEquals(1, server.getRequests().size());
        // Each decode closes the cache file it read.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // getCanonicalPath follows each descriptor's link to the file it refers to, so an open
            // cache file shows up by its path.
            assertFalse(fd.getCanonicalPath().contains("image_cache"));
        }
    }

    @Test
    public void aLoadWithoutCallbackStillCachesTheImage() throws Exception {
        ImageLoader loader = ImageLoader.getInstance(RuntimeEnvironment.getApplication());
        String url = server.getBaseUrl() + "/icon.png";
        // LoadTask runs on the test thread with null for its last two arguments. Both the memory
        // cache and loadFromDisk are still expected to find the image afterwards.
        new LoadTask(loader, url, null, null).run();
        assertNotNull(loader.getCachedBitmap(url));
        assertTrue(loader.loadFromDisk(url, null, null));
    }

    @Test
    public void aMissingImageLeavesTheViewEmpty() throws Exception {
        assertNull(show(server.getBaseUrl() + "/missing.png", false).getDrawable());
        // Exactly one request within the wait shows the missing image was asked for once.
        assertEquals(1, server.getRequests().size());
    }
}
