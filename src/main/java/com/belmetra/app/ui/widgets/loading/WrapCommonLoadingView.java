/*
 * Lays out a small progress spinner and a text label side by side in a horizontal row, centred, as
 * a self-contained loading view.
 */
package com.belmetra.app.ui.widgets.loading;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmetra.app.utils.DisplayUtils;

/**
 * A small spinner with the words 正在加载, centred.
 */
public class WrapCommonLoadingView extends LinearLayout {

    public WrapCommonLoadingView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 20 dp of padding on every side, converted to pixels for the screen density.
        int padding = DisplayUtils.dip2px(context, 20);
        setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        TextView tv = new TextView(context);
        tv.setText("正在加载...");
        // 8 dp of left padding keeps the label clear of the spinner.
        tv.setPadding(DisplayUtils.dip2px(context, 8), 0, 0, 0);
        addView(tv);
    }
}
