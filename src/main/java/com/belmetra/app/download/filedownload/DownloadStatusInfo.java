package com.belmetra.app.download.filedownload;

import org.wlf.filedownloader.DownloadFileInfo;

/**
 * One status report of the download engine: the live record and, while downloading, the speed in
 * KB/s.
 */
public class DownloadStatusInfo {
    public DownloadFileInfo info;
    public float downloadSpeed;

    public DownloadStatusInfo(DownloadFileInfo info, float downloadSpeed) {
        this.info = info;
        this.downloadSpeed = downloadSpeed;
    }
}
