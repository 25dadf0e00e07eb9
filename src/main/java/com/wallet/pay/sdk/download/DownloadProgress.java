/*
 * Its fields are written by DownloadManager from the same package, and the getters give read-only
 * access to listeners and to callers of queryProgress.
 */
package com.wallet.pay.sdk.download;

/**
 * The state of one download, filled in by DownloadManager. The statuses are those of
 * android.app.DownloadManager: 1 pending, 2 running, 4 paused, 8 successful, 16 failed.
 */
public class DownloadProgress {

    final long downloadId;

    int status;

    /**
     * Stays -1 until the server's length is read, and remains -1 when the server sends none.
     */
    long totalSize = -1;

    /**
     * Counts the bytes written to the file so far.
     */
    long downloadedSize;

    /** Bytes per second. */
    long speed;

    public DownloadProgress(long downloadId) {
        this.downloadId = downloadId;
    }

    public int getStatus() {
        return status;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getSpeed() {
        return speed;
    }
}
