// Stand-in for FileDownloader (org.wlf.filedownloader): where files go and how many download at once.
package org.wlf.filedownloader;

import android.content.Context;
import android.os.Environment;

public class FileDownloadConfiguration {

    final String downloadDir;
    final int taskSize;

    private FileDownloadConfiguration(Builder builder) {
        downloadDir = builder.downloadDir;
        taskSize = builder.taskSize;
    }

    public static class Builder {

        private String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        private int taskSize = 2;

        public Builder(Context context) {
        }

        public Builder configFileDownloadDir(String downloadDir) {
            this.downloadDir = downloadDir;
            return this;
        }

        public Builder configDownloadTaskSize(int taskSize) {
            this.taskSize = taskSize;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
