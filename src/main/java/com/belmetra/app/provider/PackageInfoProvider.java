/*
 * Wraps the application's PackageManager in a singleton that init must create; until then
 * getInstance returns null. Lookups go through get, which turns a missing package into null, and
 * both checks build on it.
 */
package com.belmetra.app.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Looks up installed packages.
 */
public class PackageInfoProvider {
    private static PackageInfoProvider instance;
    private final PackageManager pm;

    private PackageInfoProvider(Context context) {
        pm = context.getPackageManager();
    }

    public static void init(Context context) {
        instance = new PackageInfoProvider(context.getApplicationContext());
    }

    public static PackageInfoProvider getInstance() {
        return instance;
    }

    /** Null when the package is not installed. */
    public PackageInfo get(String packageName) {
        try {
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isInstall(String packageName) {
        return get(packageName) != null;
    }

    public boolean isNeedUpdate(String packageName, int versionCode) {
        PackageInfo info = get(packageName);
        // True only for an installed package whose versionCode is below the given one. For
        // example, installed 12 gives true against 13 and false against 12.
        return info != null && info.versionCode < versionCode;
    }
}
