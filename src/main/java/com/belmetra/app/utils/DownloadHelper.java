package com.belmetra.app.utils;

import com.belmetra.app.bean.App;
import com.belmetra.app.download.Core;
import com.belmetra.app.download.FileDownloadManager;

public class DownloadHelper {

    /** Stores the app and starts its download through the shared manager. */
    public static void startDownload(App app) {
        FileDownloadManager manager = Core.getInstance().getFileDownloadManager();
        manager.startResourceDownload(app, manager.isTaskWait());
    }
}
