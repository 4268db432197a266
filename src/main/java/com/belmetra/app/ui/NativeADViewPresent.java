/*
 * Requests one native express ad, full width with wrap-content height, and acts as its listener. A
 * loaded ad replaces any earlier one in the container. No ad, a failed render or a close hides the
 * container. destroy releases the current ad view and also runs before each new ad is put in.
 */
package com.belmetra.app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Loads one native ad into a container: the container is shown when an ad arrives and hidden
 * when there is none or it is closed.
 */
public class NativeADViewPresent implements NativeExpressAD.NativeExpressADListener {

    private final Activity activity;
    private final ViewGroup container;
    private NativeExpressADView adView;

    public NativeADViewPresent(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public void loadAD() {
        // Asks for a single ad; the answer arrives in onADLoaded or onNoAD on this object.
        new NativeExpressAD(activity, new ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), "YOUR_AD_APP_ID", "YOUR_AD_POS_ID", this).loadAD(1);
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // The previous ad is released before the container is cleared, so a reload never leaves an
        // old view undestroyed.
        destroy();
        container.removeAllViews();
        if (list != null && !list.isEmpty()) {
            adView = list.get(0);
            container.addView(adView);
            container.setVisibility(View.VISIBLE);
            // Rendering starts after the view is attached and shown; if it fails, onRenderFail
            // hides the container again.
            adView.render();
        } else {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        container.setVisibility(View.GONE);
    }

    @Override
    public void onRenderFail(NativeExpressADView view) {
        container.setVisibility(View.GONE);
    }

    @Override
    public void onADClosed(NativeExpressADView view) {
        container.removeAllViews();
        container.setVisibility(View.GONE);
        // The closed view is taken off screen first and only then released.
        destroy();
    }

    @Override
    public void onRenderSuccess(NativeExpressADView view) {
    }

    @Override
    public void onADExposure(NativeExpressADView view) {
    }

    @Override
    public void onADClicked(NativeExpressADView view) {
    }

    @Override
    public void onADLeftApplication(NativeExpressADView view) {
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView view) {
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView view) {
    }
}
