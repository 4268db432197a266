/*
 * Holder created on the first getInstance call, which is synchronized so two threads cannot create
 * two; unlike the providers, it needs no init call.
 */
package com.belmetra.app.download;

/**
 * Holds the one FileDownloadManager of the app.
 */
public class Core {
    private static Core instance;
    private final FileDownloadManager fileDownloadManager = new FileDownloadManager();

    public static synchronized Core getInstance() {
        if (instance == null) {
            instance = new Core();
        }
        return instance;
    }

    public FileDownloadManager getFileDownloadManager() {
        return fileDownloadManager;
    }
}
