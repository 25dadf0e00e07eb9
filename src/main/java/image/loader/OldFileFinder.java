/*
 * Age-based EvictableLister: returns the files in the directory last modified over 10 days ago, or
 * null when the path is not an existing directory.
 */
package image.loader;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

class OldFileFinder implements DiskCache.EvictableLister {

    OldFileFinder(ImageLoader loader) {
        super();
    }

    @Override
    public List listEvictable(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            return null;
        }
        List list = new LinkedList();
        File[] files = dir.listFiles();
        // 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms, which still fits in an int.
        long time = System.currentTimeMillis() - 10 * 24 * 60 * 60 * 1000; // 清除早于10天的文件
        for (File file : files) {
            if (file.lastModified() < time) {
                list.add(file);
            }
        }
        return list;
    }
}
