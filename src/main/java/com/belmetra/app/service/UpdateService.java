package com.belmetra.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belmetra.app.download.filedownload.DownloadStatusInfo;
import com.belmetra.app.download.filedownload.SimpleFileDownloadStatusListener;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.utils.PackageUtils;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

/**
 * Downloads the store's own new APK (the config's apkUrl) through FileDownloader, opens the
 * installer when it is done and stops; it also stops when the download fails.
 */
public class UpdateService extends Service {

    private String url;

    private SimpleFileDownloadStatusListener listener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            if (!info.info.getUrl().equals(url)) {
                return;
            }
            if (info.info.getStatus() == 5) {
                PackageUtils.installPackage(UpdateService.this, info.info.getFilePath());
                stopSelf();
            } else if (info.info.getStatus() == 7) {
                stopSelf();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        url = DataProvider.getInstance().getConfig().getApkUrl();
        FileDownloader.registerDownloadStatusListener(listener);
        DownloadFileInfo info = FileDownloader.getDownloadFile(url);
        // an earlier finished or failed download of it is fetched again from the start
        if (info != null && (info.getStatus() == 5 || info.getStatus() == 7 || info.getStatus() == 8)) {
            FileDownloader.reStart(url);
        } else {
            FileDownloader.start(url);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        FileDownloader.unregisterDownloadStatusListener(listener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
