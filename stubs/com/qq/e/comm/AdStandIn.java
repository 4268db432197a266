// Stand-in for the GDT ad SDK (com.qq.e): shared state of the stand-in. There is no ad network here:
// every load answers on the main thread with placeholder ads, or with no ad while fill is false
// (only tests set it, to reach the apps' no-fill branches).
package com.qq.e.comm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class AdStandIn {

    public static boolean fill = true;

    public static AdError noAd() {
        return new AdError();
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The placeholder creative: the word 广告 on a coloured ground. */
    public static TextView placeholder(Context context) {
        TextView tv = new TextView(context);
        tv.setText("广告");
        tv.setTextColor(0xFFFFFFFF);
        tv.setBackgroundColor(0xFFFF9800);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }
}
