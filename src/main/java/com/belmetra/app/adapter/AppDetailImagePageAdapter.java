/*
 * Pager adapter that builds one ImageView per screenshot URL on demand, full width and a third of
 * the screen high, and loads it through DisplayImageHelper. The view itself is the page key, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.belmetra.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belmetra.app.provider.DimenProvider;
import com.belmetra.app.provider.DisplayImageHelper;

import java.util.List;

/**
 * The screenshots of an app, one per page.
 */
public class AppDetailImagePageAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> images;

    public AppDetailImagePageAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    /**
     * A third of the screen height.
     */
    public int getImageHeight() {
        // Index 1 of the screen size is taken as the height; for 1920 it gives 640, and integer
        // division drops any remainder.
        return DimenProvider.getInstance().getScreenSize()[1] / 3;
    }

    @Override
    public int getCount() {
        // The list must not be null; its size fixes the page count.
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getImageHeight()));
        DisplayImageHelper.displayImage(images.get(position), iv, DisplayImageHelper.featureBigList());
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
