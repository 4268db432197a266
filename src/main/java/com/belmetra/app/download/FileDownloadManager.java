package com.belmetra.app.download;

import com.belmetra.app.bean.App;
import com.belmetra.app.dao.AppDao;
import com.belmetra.app.utils.FileUtils;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The apps' view of the download engine: the stored apps that have a download, each with its
 * state (0 waiting, 1 preparing, 2 downloading, 3 paused, 4 done, 5 failed). Every action goes to
 * the same FileDownloader that the other buttons use.
 */
public class FileDownloadManager {

    public List<App> getResourceList() {
        List<App> list = new ArrayList<>();
        for (App app : AppDao.getInstance().getAll()) {
            DownloadFileInfo info = FileDownloader.getDownloadFile(app.getFileUrl());
            if (info == null) {
                continue;
            }
            File file = new File(info.getFilePath());
            app.setResourceUrl(info.getUrl());
            app.setFileDirectory(file.getParent());
            app.setFileName(file.getName());
            app.setState(toState(info));
            app.setFinished(app.getState() == 4);
            list.add(app);
        }
        return list;
    }

    private int toState(DownloadFileInfo info) {
        switch (info.getStatus()) {
            case 1:
                return 0;
            case 2:
            case 3:
            case 9:
                return 1;
            case 4:
                return 2;
            case 6:
                return 3;
            case 5:
                // a finished download whose file is gone counts as failed
                return FileUtils.exist(info.getFilePath()) ? 4 : 5;
            case 7:
            case 8:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * Stores the app and starts its download into the app's folder under its file name. The
     * engine queues it by itself when all task slots are busy, so wait (see isTaskWait) changes
     * nothing here.
     */
    public void startResourceDownload(App app, boolean wait) {
        AppDao.getInstance().createOrUpdate(app);
        FileDownloader.createAndStart(app.getFileUrl(), app.getFileDirectory(), app.getFileName());
    }

    /** True while some download waits for a free task slot. */
    public boolean isTaskWait() {
        for (App app : getResourceList()) {
            if (app.getState() == 0) {
                return true;
            }
        }
        return false;
    }

    public void pauseResouseDownload(App app) {
        FileDownloader.pause(app.getFileUrl());
    }

    public void resumeResourceDownload(App app) {
        FileDownloader.start(app.getFileUrl());
    }

    public void reDownloadResource(App app) {
        FileDownloader.reStart(app.getFileUrl());
    }
}
