/*
 * Copies a folder tree byte for byte, descending into each subfolder as it meets it and stopping
 * at the first failure.
 */
package com.first.prescriptionm.backup;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies the folder srcDir with everything in it into dstDir, which is made as needed. False
     * when srcDir is no folder or a file fails to copy.
     */
    public static boolean copy(String srcDir, String dstDir) {
        File[] files = new File(srcDir).listFiles();
        // listFiles returns null for a path that is not a folder or cannot be listed.
        if (files == null) {
            Log.e("FileUtils", "not a folder: " + srcDir);
            return false;
        }
        // The result is not checked; if the folder cannot be made, opening the first target file
        // fails and the copy returns false.
        new File(dstDir).mkdirs();
        for (File file : files) {
            File target = new File(dstDir, file.getName());
            if (file.isDirectory()) {
                if (!copy(file.getPath(), target.getPath())) {
                    // A failure anywhere below stops the whole copy; files already copied stay in
                    // dstDir.
                    return false;
                }
                continue;
            }
            // An existing target file is overwritten; try-with-resources closes both streams even
            // when reading or writing fails.
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
                Log.e("FileUtils", "copy failed: " + file, e);
                return false;
            }
        }
        return true;
    }
}
