/*
 * Builds a plain-text ACTION_SEND intent with the app's name as subject and its name and file URL
 * as text, and opens it in a chooser.
 */
package com.belmetra.app.provider;

import android.app.Activity;
import android.content.Intent;

import com.belmetra.app.bean.App;
import com.belmetra.app.ui.activities.app.ActAppDetail;

/**
 * Shares the app of the detail screen through Android's share chooser.
 */
public class SocialProvider {
    private final Activity activity;

    public SocialProvider(Activity activity) {
        this.activity = activity;
    }

    public void shareApp() {
        // The activity must be an ActAppDetail with its app set, or the cast or getName throws.
        App app = ((ActAppDetail) activity).app;
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");
        it.putExtra(Intent.EXTRA_SUBJECT, app.getName());
        it.putExtra(Intent.EXTRA_TEXT, app.getName() + " " + app.getFileUrl());
        activity.startActivity(Intent.createChooser(it, "分享到"));
    }
}
