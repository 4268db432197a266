package com.belmetra.app;

import android.content.Context;

import com.belmetra.app.bean.JPushBaseData;
import com.belmetra.app.ui.activities.app.ActAppDetail_;

/**
 * Push messages (the push service itself belongs to the host): a message opens its app's detail.
 */
public class MyJPushReceiver {

    public static void jumpToActivity(Context context, JPushBaseData data) {
        ActAppDetail_.intent(context).appId(data.getAppId()).start();
    }
}
