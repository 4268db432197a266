// Stand-in for FileDownloader (org.wlf.filedownloader): real HTTP downloads into the configured
// folder (file name = the URL's last path segment) or a given file, each on its own worker thread,
// at most taskSize at once while the rest wait; a paused or failed download resumes from its
// partial file with a Range header. Records live in memory only; callbacks run on the main thread.
package org.wlf.filedownloader;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileDownloader {

    private static FileDownloadConfiguration configuration;
    private static final Map<String, DownloadFileInfo> records = new HashMap<>();
    private static final LinkedList<DownloadFileInfo> waiting = new LinkedList<>();
    private static final Set<DownloadFileInfo> running = new HashSet<>();
    /** Running downloads asked to pause; their worker stops at its next read. */
    private static final Set<DownloadFileInfo> pausing = new HashSet<>();
    private static final List<OnFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<>();

    /** A fresh start: no records; downloads still running from before stop at their next read. */
    public static synchronized void init(FileDownloadConfiguration config) {
        configuration = config;
        pausing.addAll(running);
        running.clear();
        waiting.clear();
        records.clear();
    }

    /** New folder and task size; the records stay. */
    public static synchronized void reInit(FileDownloadConfiguration config) {
        configuration = config;
        schedule();
    }

    /** Null when this URL was never started. */
    public static synchronized DownloadFileInfo getDownloadFile(String url) {
        return records.get(url);
    }

    /** Starts or resumes; does nothing for a download that is waiting, running or completed. */
    public static synchronized void start(String url) {
        createAndStart(url, configuration.downloadDir, Uri.parse(url).getLastPathSegment());
    }

    /** As start; a download new to the engine is saved as saveDir/fileName. */
    public static synchronized void createAndStart(String url, String saveDir, String fileName) {
        DownloadFileInfo info = records.get(url);
        if (info == null) {
            info = new DownloadFileInfo(url, new File(saveDir, fileName).getAbsolutePath());
            records.put(url, info);
        } else if (running.contains(info)) {
            pausing.remove(info);
            return;
        } else if (waiting.contains(info) || info.status == 5) {
            return;
        }
        info.status = 1;
        waiting.add(info);
        post(info, 0);
        schedule();
    }

    public static synchronized void pause(String url) {
        DownloadFileInfo info = records.get(url);
        if (info == null) {
            return;
        }
        if (waiting.remove(info)) {
            info.status = 6;
            post(info, 0);
        } else if (running.contains(info)) {
            pausing.add(info);
        }
    }

    /** Deletes the file and downloads it again from the start; ignored while it waits or runs. */
    public static synchronized void reStart(String url) {
        DownloadFileInfo info = records.get(url);
        if (info != null) {
            if (waiting.contains(info) || running.contains(info)) {
                return;
            }
            new File(info.getFilePath()).delete();
            info.downloadedSize = 0;
            info.status = 0;
        }
        start(url);
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    private static void schedule() {
        while (running.size() < configuration.taskSize && !waiting.isEmpty()) {
            DownloadFileInfo info = waiting.poll();
            running.add(info);
            new Thread(() -> download(info)).start();
        }
    }

    private static synchronized void setStatus(DownloadFileInfo info, int status, float speed) {
        info.status = status;
        post(info, speed);
    }

    /** Ends a worker's run with that status and lets the next waiting download start. */
    private static synchronized void finish(DownloadFileInfo info, int status) {
        pausing.remove(info);
        if (running.remove(info)) {
            setStatus(info, status, 0);
            schedule();
        }
    }

    private static synchronized boolean isPausing(DownloadFileInfo info) {
        return pausing.contains(info);
    }

    private static void download(DownloadFileInfo info) {
        HttpURLConnection connection = null;
        try {
            setStatus(info, 2, 0);
            File file = new File(info.getFilePath());
            file.getParentFile().mkdirs();
            long have = file.length();
            connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                have = 0;
            }
            info.downloadedSize = have;
            info.fileSize = have + connection.getContentLengthLong();
            setStatus(info, 3, 0);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, have > 0)) {
                byte[] buffer = new byte[8192];
                long mark = 0;
                long markSize = have;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (isPausing(info)) {
                        finish(info, 6);
                        return;
                    }
                    out.write(buffer, 0, n);
                    info.downloadedSize += n;
                    long now = System.nanoTime();
                    // The first chunk reports 0 KB/s, then the speed every 300 ms
                    if (mark == 0 || now - mark >= 300_000_000L) {
                        float speed = mark == 0 ? 0 : (info.downloadedSize - markSize) / 1024f / ((now - mark) / 1e9f);
                        mark = now;
                        markSize = info.downloadedSize;
                        setStatus(info, 4, speed);
                    }
                }
            }
            finish(info, 5);
        } catch (IOException e) {
            finish(info, 7);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Tells every listener, on the main thread, the status the record has now. */
    private static void post(DownloadFileInfo info, float speed) {
        int status = info.status;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnFileDownloadStatusListener listener : listeners) {
                switch (status) {
                    case 1:
                        listener.onFileDownloadStatusWaiting(info);
                        break;
                    case 2:
                        listener.onFileDownloadStatusPreparing(info);
                        break;
                    case 3:
                        listener.onFileDownloadStatusPrepared(info);
                        break;
                    case 4:
                        listener.onFileDownloadStatusDownloading(info, speed);
                        break;
                    case 5:
                        listener.onFileDownloadStatusCompleted(info);
                        break;
                    case 6:
                        listener.onFileDownloadStatusPaused(info);
                        break;
                    case 7:
                        listener.onFileDownloadStatusFailed(info.getUrl(), info);
                        break;
                }
            }
        });
    }
}
