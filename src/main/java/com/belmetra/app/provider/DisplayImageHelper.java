/*
 * Builds Universal Image Loader options that show one placeholder drawable while loading, for an
 * empty URL and on failure, and cache in memory and on disk. Images are displayed with these
 * options, and the URL is replaced by null when the user's show-network-pictures setting is off.
 */
package com.belmetra.app.provider;

import android.widget.ImageView;

import com.belmetra.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Image display through Universal Image Loader. With network pictures turned off in the settings
 * only the placeholder shows.
 */
public class DisplayImageHelper {

    public static void displayImage(String url, ImageView iv, DisplayImageOptions options) {
        // The setting is read on every call, so a change in the settings applies to the next image
        // shown.
        boolean show = new UserPrefs_(iv.getContext()).isShowNetworkPicture().get();
        ImageLoader.getInstance().displayImage(show ? url : null, iv, options);
    }

    private static DisplayImageOptions options(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static DisplayImageOptions appList() {
        return options(R.drawable.load_app_icon);
    }

    public static DisplayImageOptions featureBigList() {
        return options(R.drawable.load_special_banner);
    }

    public static DisplayImageOptions profileAvatar() {
        return options(R.drawable.load_me_head);
    }

    public static DisplayImageOptions avatarList() {
        return options(R.drawable.load_me_head);
    }
}
