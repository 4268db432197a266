/*
 * Declares the boolean settings. Those without DefaultBoolean start false; autoPopUpdateInfo and
 * isShowNetworkPicture start true.
 */
package com.belmetra.app.provider;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The user's settings (ActSystemSetting); AndroidAnnotations generates UserPrefs_.
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface UserPrefs {
    boolean autoRemoveFileWhenInstalled();

    boolean isWifiDownloadSelfUpdatePackage();

    @DefaultBoolean(true)
    boolean autoPopUpdateInfo();

    boolean isDownloadTaskMulti();

    /**
     * DisplayImageHelper reads this before every image load.
     */
    @DefaultBoolean(true)
    boolean isShowNetworkPicture();
}
