package dexloader;

import dalvik.system.BaseDexClassLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the Dalvik runtime's dex loading, which the JVM under Robolectric can't do: a
 * Robolectric shadow of BaseDexClassLoader, and so of DexClassLoader, that finds a plug-in apk's
 * classes in the jar it carries (classes.jar) instead of in its classes.dex. Tests and examples
 * that load plug-ins register it with @Config(shadows = ShadowDexClassLoader.class).
 */
@Implements(BaseDexClassLoader.class)
public class ShadowDexClassLoader {

    private ClassLoader jarLoader;

    /**
     * optimizedDirectory and librarySearchPath are ignored here, unlike BaseDexClassLoader, which
     * looks for the plug-in's native libraries in librarySearchPath.
     */
    @Implementation
    protected void __constructor__(String dexPath, File optimizedDirectory, String librarySearchPath,
            ClassLoader parent) {
        try {
            ZipFile apk = new ZipFile(dexPath);
            try {
                ZipEntry entry = apk.getEntry("classes.jar");
                if (entry == null) {
                    return;
                }
                File jar = File.createTempFile("plugin", ".jar");
                jar.deleteOnExit();
                InputStream in = apk.getInputStream(entry);
                Files.copy(in, jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
                in.close();
                jarLoader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, parent);
            } finally {
                apk.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Implementation
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (jarLoader == null) {
            throw new ClassNotFoundException(name);
        }
        return jarLoader.loadClass(name);
    }
}
