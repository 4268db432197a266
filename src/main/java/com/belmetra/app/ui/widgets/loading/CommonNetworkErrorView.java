/*
 * A centred, padded text view with a fixed network-failure message, built in code with no XML
 * attributes.
 */
package com.belmetra.app.ui.widgets.loading;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.belmetra.app.utils.DisplayUtils;

/**
 * The message shown when a request fails.
 */
public class CommonNetworkErrorView extends TextView {

    public CommonNetworkErrorView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 20dp on every side, converted to pixels for this screen.
        int padding = DisplayUtils.dip2px(context, 20);
        setPadding(padding, padding, padding, padding);
        setText("网络不给力，请稍后再试");
    }
}
