/*
 * Stores downloaded bytes as files named by the key's hash code in one directory. The directory is
 * on external storage when InputValidator reports a card, and in the app cache dir otherwise. put
 * writes the file and charges its length against a 10 MB budget computed lazily from the
 * directory. When the budget goes negative, put deletes whatever the EvictableLister returns, and
 * getFile refreshes a file's modified time, which an age-based lister reads.
 */
package image.loader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import pay.util.FileUtil;
import pay.util.InputValidator;

/** 磁盘cache */
class DiskCache {

    private File directory;

    private final String suffix;

    private final EvictableLister evictor;

    /**
     * Long.MIN_VALUE marks the budget as not yet computed; initSize recomputes from disk whenever
     * the value is negative, including after an eviction that left it below zero.
     */
    private long remainingSize = Long.MIN_VALUE;

    DiskCache(Context context, String name, EvictableLister evictor) {
        this(context, name, "", evictor);
    }

    private DiskCache(Context context, String name, String suffix, EvictableLister evictor) {
        this.suffix = suffix;
        if (InputValidator.isSdCardAvailable()) {
            directory = new File(Environment.getExternalStorageDirectory(), name);
        } else {
            directory = new File(context.getCacheDir(), name);
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        this.evictor = evictor;
    }

    /**
     * 计算当前最大剩余size（上限10MB）
     */
    private void initSize() {
        if (remainingSize < 0) {
            remainingSize = 10485760L - calculateSize();
        }
    }

    /**
     * Static synchronized, so one lock serves all instances; a plain file sitting at the directory
     * path is deleted before the directory is made.
     */
    private static synchronized void ensureDirectory(File dir) {
        if (dir == null) {
            return;
        }
        if (!dir.isDirectory()) {
            if (dir.exists()) {
                dir.delete();
            }
            dir.mkdirs();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static void writeFile(byte[] bytes, File file) {
        try {
            FileUtil.writeBytes(bytes, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private long calculateSize() {
        long size = 0;
        File[] files = directory.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    private String hashKey(String key) {
        int hc = key.hashCode();
        // With the empty suffix from the public constructor, key "a" becomes "97", its hash code;
        // keys with equal hash codes share one file.
        return String.valueOf(hc) + suffix;
    }

    File getFile(String key) {
        String hashKey = hashKey(key);
        File file = new File(directory, hashKey);
        if (file.exists()) {
            // Touching the file on every lookup keeps recently used images out of age-based
            // eviction.
            file.setLastModified(System.currentTimeMillis());
        }
        return file;
    }

    void put(String key, byte[] value) {
        File file = getFile(key);
        ensureDirectory(file.getParentFile());
        initSize();
        writeFile(value, file);
        // Charges the whole new length: a first put of 1 MB into an empty directory leaves
        // 10485760 - 1048576 = 9437184 bytes.
        remainingSize -= file.length();
        if (remainingSize < 0 && evictor != null) {
            List evictable = evictor.listEvictable(directory);
            if (evictable != null) {
                for (Iterator iterator = evictable.iterator(); iterator.hasNext();) {
                    File f = (File) iterator.next();
                    remainingSize += f.length();
                    f.delete();
                }
            }
        }
    }

    interface EvictableLister {

        List listEvictable(File file);
    }
}
