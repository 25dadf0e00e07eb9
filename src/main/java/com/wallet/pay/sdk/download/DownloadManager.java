/*
 * Runs each plug-in download on its own thread and reports progress back to the main thread.
 * enqueue assigns an id, records a pending DownloadProgress and starts a thread running download,
 * which updates that same object as bytes arrive. Each report posts a snapshot to the main looper,
 * where the listeners registered under the id at that moment are called. removeDownload drops the
 * entry, and the thread notices at its next chunk and stops. queryProgress copies the live values
 * for callers that poll instead of listening.
 */
package com.wallet.pay.sdk.download;

import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_PAUSED;
import static android.app.DownloadManager.STATUS_PENDING;
import static android.app.DownloadManager.STATUS_RUNNING;
import static android.app.DownloadManager.STATUS_SUCCESSFUL;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import pay.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a plug-in's apk to <external storage>/Download/<key>.apk on a thread of its own. The
 * listeners registered for a download hear its progress on the main thread: running (at most every
 * 200 ms), then done, failed, or paused when it failed without a network.
 */
public class DownloadManager {

    public interface DownloadListener {
        void onDownloadStatus(DownloadProgress progress);
    }

    private static DownloadManager instance;

    private final Context context;

    /**
     * Uses the main looper, so listener callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A concurrent map, because download threads read it without holding the manager's lock.
     */
    private final Map<Long, DownloadProgress> downloads = new ConcurrentHashMap<Long, DownloadProgress>();

    /**
     * A plain map, guarded by the manager's lock in every method and in the runnable that report
     * posts.
     */
    private final Map<Long, List<DownloadListener>> listeners = new HashMap<Long, List<DownloadListener>>();

    /**
     * Pre-incremented in enqueue, so ids start at 1 and -1 never names a download.
     */
    private long lastId = 0;

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadManager(Context context) {
        this.context = context;
    }

    /**
     * Starts downloading url to the key's apk in the download folder and returns the download's
     * id, or -1 when there is no url. The three flags are not used.
     */
    public synchronized long enqueue(String key, final String url, boolean visible, boolean wifiOnly, boolean force) {
        if (url == null || url.length() == 0) {
            return -1;
        }
        final DownloadProgress progress = new DownloadProgress(++lastId);
        progress.status = STATUS_PENDING;
        // Put before the thread starts, so the thread's identity check finds it.
        downloads.put(progress.downloadId, progress);
        // For example, key "plugin" gives Download/plugin.apk under the external storage root;
        // FileOutputStream truncates any existing file there.
        final File file = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOWNLOADS + "/" + key + ".apk");
        new Thread("download " + key) {
            @Override
            public void run() {
                download(url, file, progress);
            }
        }.start();
        return progress.downloadId;
    }

    private void download(String url, File file, DownloadProgress progress) {
        long start = SystemClock.elapsedRealtime();
        // Starts at zero, compared against elapsedRealtime, so the first chunk read is always
        // reported.
        long reported = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode makes the connection; an error status becomes an IOException, so it
            // ends as failed or paused just like a network error.
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // getContentLength returns -1 when the server sends no length.
            progress.totalSize = connection.getContentLength();
            progress.status = STATUS_RUNNING;
            // Creates the download folder if it is missing.
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // The entry is missing only after removeDownload; the thread then returns with
                    // no final report, while both finally blocks still close the streams and the
                    // connection.
                    if (downloads.get(progress.downloadId) != progress) {
                        return;
                    }
                    out.write(buffer, 0, count);
                    progress.downloadedSize += count;
                    long now = SystemClock.elapsedRealtime();
                    // Average speed since the start: 2,000,000 bytes after 1,000 ms gives
                    // 2,000,000 B/s, and max(1, ...) avoids dividing by zero within the first
                    // millisecond.
                    progress.speed = progress.downloadedSize * 1000 / Math.max(1, now - start);
                    // Sends at most one running report per 200 ms; the end state is always
                    // reported after the loop.
                    if (now - reported >= 200) {
                        reported = now;
                        report(progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // Set only after both streams closed without error.
            progress.status = STATUS_SUCCESSFUL;
        } catch (IOException e) {
            e.printStackTrace();
            // without a network it waits to be started again, as a paused download
            progress.status = NetworkUtil.isNetworkAvailable(context) ? STATUS_FAILED : STATUS_PAUSED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // One final report for success, failure or pause.
        report(progress);
    }

    /** Posts a copy of progress as it is now to the download's listeners. */
    private void report(DownloadProgress progress) {
        // A copy, so the download thread's later writes cannot change what listeners see.
        final DownloadProgress snapshot = new DownloadProgress(progress.downloadId);
        snapshot.status = progress.status;
        snapshot.totalSize = progress.totalSize;
        snapshot.downloadedSize = progress.downloadedSize;
        snapshot.speed = progress.speed;
        handler.post(new Runnable() {
            public void run() {
                // Listeners are copied under the lock and called outside it, so a listener may
                // register or unregister from its own callback.
                List<DownloadListener> current = new ArrayList<DownloadListener>();
                synchronized (DownloadManager.this) {
                    // With no listener under the id, the report is dropped.
                    if (listeners.containsKey(snapshot.downloadId)) {
                        current.addAll(listeners.get(snapshot.downloadId));
                    }
                }
                for (DownloadListener listener : current) {
                    listener.onDownloadStatus(snapshot);
                }
            }
        });
    }

    public synchronized void registerListener(Context context, long downloadId, DownloadListener listener) {
        // A listener added twice for the same id is kept once, but it may be registered under
        // several ids.
        List<DownloadListener> registered = listeners.get(downloadId);
        if (registered == null) {
            registered = new ArrayList<DownloadListener>();
            listeners.put(downloadId, registered);
        }
        if (!registered.contains(listener)) {
            registered.add(listener);
        }
    }

    public synchronized void unregisterListener(Context context, long downloadId, DownloadListener listener) {
        List<DownloadListener> registered = listeners.get(downloadId);
        if (registered != null) {
            // The id's list stays in the map, even when it becomes empty.
            registered.remove(listener);
        }
    }

    /** Stops the download; a later query finds nothing under its id. */
    public synchronized void removeDownload(long downloadId) {
        // Leaves the listeners and the file as they are.
        downloads.remove(downloadId);
    }

    /** Fills in progress from its download; an unknown id leaves it at status 0. */
    public synchronized void queryProgress(DownloadProgress progress) {
        DownloadProgress download = downloads.get(progress.downloadId);
        if (download != null) {
            progress.status = download.status;
            progress.totalSize = download.totalSize;
            progress.downloadedSize = download.downloadedSize;
            progress.speed = download.speed;
        }
    }
}
