/*
 * Returns the device model name from the platform build info.
 */
package com.belmetra.app.utils;

import android.os.Build;

public class HardwareUtils {

    public static String getPhoneModel() {
        return Build.MODEL;
    }
}
