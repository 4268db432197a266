/*
 * setApp chooses the button's look, and the click chooses its action, from the same checks. The
 * app is openable if it is installed and not flagged for an update. Otherwise the downloader's
 * record for the file URL and its status code decide. The click first records the app with AppDao,
 * then opens, starts, pauses, installs or restarts. setApp must run before isOpenable is reached;
 * the click returns early while app is null.
 */
package com.belmetra.app.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.belmetra.app.bean.App;
import com.belmetra.app.dao.AppDao;
import com.belmetra.app.download.filedownload.DownloadStatusInfo;
import com.belmetra.app.provider.PackageInfoProvider;
import com.belmetra.app.utils.FileUtils;
import com.belmetra.app.utils.PackageUtils;
import com.xiaochen.progressroundbutton.AnimDownloadProgressButton;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

/**
 * The detail screen's download button: shows the app's install and download state with the
 * progress, and a click does what CircleDownloadView's click does. An installed app with a newer
 * version is offered as an upgrade.
 */
public class DetailDownloadButton extends AnimDownloadProgressButton {

    private App app;

    public DetailDownloadButton(Context context) {
        super(context);
        init();
    }

    public DetailDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Openable means installed and not flagged by PackageInfoProvider as needing an update for
     * this version code.
     */
    private boolean isOpenable() {
        return PackageUtils.isInstalled(getContext(), app.getPackageName())
                && !PackageInfoProvider.getInstance().isNeedUpdate(app.getPackageName(), app.getVersionCode());
    }

    private void init() {
        setOnClickListener(v -> {
            if (app == null) {
                return;
            }
            AppDao.getInstance().createOrUpdate(app);
            if (isOpenable()) {
                PackageUtils.startPackage(getContext(), app.getPackageName());
                return;
            }
            DownloadFileInfo info = FileDownloader.getDownloadFile(app.getFileUrl());
            // No record means the file was never queued, so the click starts it.
            if (info == null) {
                FileDownloader.start(app.getFileUrl());
                return;
            }
            // Statuses without a case here, such as 1 to 3 and 9, make the click do nothing.
            switch (info.getStatus()) {
                case 0:
                case 10:
                case 6:
                    FileDownloader.start(app.getFileUrl());
                    break;
                case 4:
                    FileDownloader.pause(app.getFileUrl());
                    break;
                case 5:
                    // If the file of a finished record was deleted, the click downloads again
                    // instead of trying to install a missing file.
                    if (FileUtils.exist(info.getFilePath())) {
                        PackageUtils.installPackage(getContext(), info.getFilePath());
                    } else {
                        FileDownloader.reStart(app.getFileUrl());
                    }
                    break;
                case 7:
                case 8:
                    FileDownloader.reStart(app.getFileUrl());
                    break;
            }
        });
    }

    public void setApp(App app, DownloadStatusInfo statusInfo) {
        this.app = app;
        if (isOpenable()) {
            show("打开");
            return;
        }
        DownloadFileInfo info = FileDownloader.getDownloadFile(app.getFileUrl());
        if (info == null) {
            // An installed app reaches this point only because it is not openable, so it needs an
            // update and gets the upgrade label.
            show(PackageUtils.isInstalled(getContext(), app.getPackageName()) ? "升级" : "下载");
            return;
        }
        switch (info.getStatus()) {
            case 5:
                show(FileUtils.exist(info.getFilePath()) ? "安装" : "下载");
                break;
            case 6:
                show("继续");
                break;
            case 7:
                show("重试");
                break;
            case 8:
                show("下载");
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
                setState(DOWNLOADING);
                // Shows the percent of bytes done: 500 of 2000 gives 25. A size of zero or less
                // shows 0 instead of dividing by it.
                setProgressText("", info.getFileSizeLong() > 0 ? 100f * info.getDownloadedSizeLong() / info.getFileSizeLong() : 0);
                break;
            default:
                show("下载");
                break;
        }
    }

    /**
     * Returns to the normal text state, leaving any downloading progress look.
     */
    private void show(String text) {
        setState(NORMAL);
        setCurrentText(text);
    }
}
