// Stand-in for FileDownloader (org.wlf.filedownloader): one download's record, kept in memory.
// Status: 1 waiting, 2 preparing, 3 prepared, 4 downloading, 5 completed, 6 paused, 7 failed,
// 8 file gone, 9 retrying, 0/10 none.
package org.wlf.filedownloader;

public class DownloadFileInfo {

    private final String url;
    private final String filePath;
    volatile int status;
    volatile long downloadedSize;
    volatile long fileSize;

    DownloadFileInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    public long getFileSizeLong() {
        return fileSize;
    }
}
