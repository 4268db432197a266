package com.belmetra.app.bean;

import java.io.Serializable;

/**
 * The store's own release: newest versionCode, its notes, whether it is forced, and its APK.
 */
public class AppConfig implements Serializable {
    private int versionCode;
    private String updateContent;
    private boolean forceUpdate;
    private String apkUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getApkUrl() {
        return apkUrl;
    }
}
