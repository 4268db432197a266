/*
 * A process-wide holder of the screen size as a {width, height} pixel array. Once init has
 * measured an activity's display, that stored pair is returned; before that, each call reads the
 * system's metrics afresh.
 */
package com.belmetra.app.provider;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels: the display's until an activity is measured by init.
 */
public class DimenProvider {
    private static final DimenProvider instance = new DimenProvider();
    private int[] screenSize;

    public static DimenProvider getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills the metrics from the activity window's default display, so the stored size is that
        // of the display the activity runs on.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenSize = new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public int[] getScreenSize() {
        if (screenSize == null) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            return new int[]{metrics.widthPixels, metrics.heightPixels};
        }
        return screenSize;
    }
}
