package com.belmetra.app.bean;

import org.parceler.Parcel;

/**
 * Payload of a push message: the app whose detail screen it opens.
 */
@Parcel
public class JPushBaseData {
    int appId;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
}
