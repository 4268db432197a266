/*
 * Wraps the package manager and activity starts to install an APK from a file path, check whether
 * a package is installed and launch an installed app.
 */
package com.belmetra.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class PackageUtils {

    /** Opens the system installer for the APK at path. */
    public static void installPackage(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK is needed when the context is not an activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // An unknown package makes this lookup throw NameNotFoundException, which becomes
            // false below.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Launches the installed app; does nothing when it has no launcher activity. */
    public static void startPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
