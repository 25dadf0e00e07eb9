/*
 * Copies picture files into one image folder on external storage, and saves bitmaps as JPEG files
 * with unique numbered names. backupImages rewrites the given list in place, replacing each copied
 * path with its path in the backup folder, so the list becomes the record of where the images now
 * live. Entries already inside the folder, unreadable files and paths without a slash or dot are
 * left as they are. fileNameWithoutExtension supplies the base name for each copy. saveBitmap is
 * independent of the other two.
 */
package com.first.prescriptionm.backup;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ImageBackupUtils {

    /**
     * Built once when the class is initialised, from the external storage directory at that
     * moment.
     */
    private static final String imageBackupDir =
            Environment.getExternalStorageDirectory() + "/prescriptionm/backup/image";

    public static void backupImages(List<String> images) {

        File backupDirFile = new File(imageBackupDir);
        // Returns before any directory is created when there is nothing to copy.
        if (images == null || images.size() == 0) {
            return;
        }

        if (backupDirFile.exists() || backupDirFile.mkdirs()) {

            for (int i = 0, imgLen = images.size(); i < imgLen; ++i) {

                final String img = images.get(i);
                File imgFile = new File(img);
                // The prefix test keeps images that were already backed up from being copied onto
                // themselves on a later run.
                if (img.startsWith(imageBackupDir) ||
                        !imgFile.exists() || !imgFile.isFile() || !imgFile.canRead()) {
                    continue; // 已在备份目录中或文件不可读则跳过
                }
                // The copy is stored under the bare base name with no extension; for
                // /sdcard/DCIM/a.jpg the target is <imageBackupDir>/a.
                String name = fileNameWithoutExtension(img);
                if (name == null) {
                    continue; // 找不到文件名，跳过
                }

                // 查看有没有重名的文件，加一个后缀
                File destImgFile;
                destImgFile = new File(imageBackupDir, name);
                // An existing file of the same length counts as the same image and is replaced. A
                // different length counts as a different image, so idx_name candidates are tried.
                // For a 500-byte source where a holds 800 bytes, 0_a holds 300 and 1_a holds 500,
                // the loop deletes 1_a and copies there.
                if (destImgFile.exists()) {
                    if (destImgFile.length() != imgFile.length()) {
                        // 不同文件使用新的文件名，添加一个不存在的后缀
                        for (int idx = 0; ; ++idx) {
                            destImgFile = new File(imageBackupDir, idx + "_" + name);
                            // length() is 0 for a missing file, so for an empty source the length
                            // test picks the first free name just as the exists test would.
                            if (destImgFile.length() == imgFile.length()) {
                                // 找到大小一样的文件，删除后重新复制
                                destImgFile.delete();
                                break;
                            } else if (!destImgFile.exists()) {
                                break;
                            }
                        }
                    } else {
                        // 已经备份过了，删除原来的文件，使用新的文件路径
                        destImgFile.delete();
                    }
                }

                // createNewFile returns false if the name was taken in the meantime. The image is
                // then skipped, and its list entry keeps the original path.
                boolean created = false;
                try {
                    created = destImgFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (created) {
                    InputStream in = null;
                    OutputStream os = null;
                    // 复制原始图片到目标文件位置
                    try {
                        int bufSize;

                        bufSize = 1024;
                        in = new FileInputStream(imgFile);
                        os = new FileOutputStream(destImgFile);
                        byte[] bytes = new byte[bufSize];
                        int c;
                        // Copies in 1024-byte chunks until read reports end of stream.
                        while ((c = in.read(bytes)) > 0) {
                            os.write(bytes, 0, c);
                        }
                        os.flush();
                        // The entry is replaced only after the whole copy and flush succeed. On an
                        // IOException it keeps the source path.
                        images.set(i, destImgFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                            if (os != null) {
                                os.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public static String fileNameWithoutExtension(String fullPath) {
        int last_slash = fullPath.lastIndexOf("/");
        int last_dot = fullPath.lastIndexOf(".");
        if (last_slash != -1 && last_dot != -1) {
            return fullPath.substring(last_slash + 1, last_dot);
        } else {
            return null;
        }
    }

    /**
     * Tries 0_name, 1_name and so on until a name is free, then writes the bitmap there as JPEG at
     * quality 100 and returns its absolute path. The name is used as given, so the caller supplies
     * any extension. Only the first free name is attempted: if creating or writing it fails, null
     * is returned. For example, if dirPath does not exist, createNewFile throws, the exception is
     * caught and the result is null.
     */
    public static String saveBitmap(String dirPath, String name, Bitmap imageBitmap) {
        boolean hasSaved = false;

        int idx = 0;
        for (; ; ++idx) {
            File file = new File(dirPath, idx + "_" + name);
            if (!file.exists()) {

                FileOutputStream out = null;
                try {
                    if (file.createNewFile()) {
                        out = new FileOutputStream(file);
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        hasSaved = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (hasSaved) {
                    return file.getAbsolutePath();
                } else {
                    return null;
                }
            }
        }
    }
}
