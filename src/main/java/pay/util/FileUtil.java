/*
 * Copies bytes from arrays, files and streams into files, closing every stream it opens even when
 * writing fails.
 */
package pay.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes bytes and streams to files.
 */
public final class FileUtil {

	public static void writeBytes(byte[] data, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static void copyFile(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			copy(in, to);
		} finally {
			in.close();
		}
	}

	/** Returns whether the whole stream reached the file; the stream is left open. */
	public static boolean writeToFile(InputStream in, File file) {
		try {
			copy(in, file);
			return true;
		} catch (IOException e) {
			LogUtil.logError("FileUtil", "write " + file, e);
			return false;
		}
	}

	private static void copy(InputStream in, File to) throws IOException {
		File dir = to.getParentFile();
		// Missing parent directories are created first so opening the output does not fail on
		// them.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buffer = new byte[8192];
			// read may return fewer bytes than the buffer holds, so only n are written; a
			// 20000-byte stream read in full chunks is written as 8192, 8192 and 3616.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
