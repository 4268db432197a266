/*
 * Handles a package-added broadcast. With the setting on, it takes the package name from the
 * intent's data URI. For each stored app with that package name, it deletes the downloaded file,
 * but only when the FileDownloader record of the app's URL has status 5.
 */
package com.belmetra.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmetra.app.bean.App;
import com.belmetra.app.dao.AppDao;
import com.belmetra.app.provider.UserPrefs_;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;

/**
 * When a package is installed and the "remove file when installed" setting is on, deletes the
 * finished download of that package.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!new UserPrefs_(context).autoRemoveFileWhenInstalled().get()) {
            return;
        }
        // The scheme-specific part of a package: data URI is the bare package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        for (App app : AppDao.getInstance().getAll()) {
            if (packageName.equals(app.getPackageName())) {
                DownloadFileInfo info = FileDownloader.getDownloadFile(app.getFileUrl());
                if (info != null && info.getStatus() == 5) {
                    new File(info.getFilePath()).delete();
                }
            }
        }
    }
}
