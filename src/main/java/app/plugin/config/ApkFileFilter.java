/*
 * Accepts a file for a directory listing only when its name ends with ".apk" (case-sensitive); the
 * directory argument is ignored.
 */
package app.plugin.config;

import java.io.File;
import java.io.FilenameFilter;

class ApkFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String filename) {
        if (filename.endsWith(".apk")) {
            return true;
        }
        return false;
    }
}
