// Stand-in for the GDT ad SDK (com.qq.e): a banner slot; loadAD shows one placeholder ad (see AdStandIn).
// setRefresh does nothing: the placeholder never rotates.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.AdStandIn;

/**
 * The constructor drops appId and posId, which the GDT SDK sends with each ad request, and loadAD
 * answers from AdStandIn instead.
 */
public class BannerView extends FrameLayout {

    private AbstractBannerADListener listener;
    private boolean destroyed;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        AdStandIn.post(() -> {
            if (destroyed || listener == null) return;
            if (!AdStandIn.fill) {
                listener.onNoAD(AdStandIn.noAd());
                return;
            }
            removeAllViews();
            int height = (int) (50 * getResources().getDisplayMetrics().density);
            addView(AdStandIn.placeholder(getContext()), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            listener.onADReceiv();
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
