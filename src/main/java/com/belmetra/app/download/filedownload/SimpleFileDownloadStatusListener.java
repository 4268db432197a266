/*
 * Adapter over the engine's listener: each of the seven status callbacks wraps its record in a
 * DownloadStatusInfo and forwards it to the one abstract onStatusChange. Subclasses therefore
 * handle every transition in one place and read the status from the record.
 */
package com.belmetra.app.download.filedownload;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.OnFileDownloadStatusListener;

/**
 * Folds every status callback of the engine into one onStatusChange.
 */
public abstract class SimpleFileDownloadStatusListener implements OnFileDownloadStatusListener {

    public abstract void onStatusChange(DownloadStatusInfo info);

    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
        // Speed is 0 here and in every other callback except downloading.
        onStatusChange(new DownloadStatusInfo(downloadFileInfo, 0));
    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
        onStatusChange(new DownloadStatusInfo(downloadFileInfo, 0));
    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
        onStatusChange(new DownloadStatusInfo(downloadFileInfo, 0));
    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed) {
        // The only callback that passes the engine's speed on.
        onStatusChange(new DownloadStatusInfo(downloadFileInfo, downloadSpeed));
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
        onStatusChange(new DownloadStatusInfo(downloadFileInfo, 0));
    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        onStatusChange(new DownloadStatusInfo(downloadFileInfo, 0));
    }

    @Override
    public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo) {
        // The url argument is not forwarded; the listener sees only the record.
        onStatusChange(new DownloadStatusInfo(downloadFileInfo, 0));
    }
}
