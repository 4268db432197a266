// Stand-in for the GDT ad SDK (com.qq.e): one placeholder ad (the word 广告 on a coloured ground, with a
// close mark). render() reports onRenderSuccess; a tap reports onADClicked, the close mark onADClosed.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.AdStandIn;

public class NativeExpressADView extends FrameLayout {

    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean destroyed;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        float density = getResources().getDisplayMetrics().density;
        int height = (int) ((size.height > 0 ? size.height : 150) * density);
        TextView ad = AdStandIn.placeholder(context);
        ad.setOnClickListener(v -> listener.onADClicked(this));
        addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(0xFFFFFFFF);
        close.setPadding((int) (8 * density), 0, (int) (8 * density), 0);
        close.setOnClickListener(v -> listener.onADClosed(this));
        addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void render() {
        AdStandIn.post(() -> {
            if (!destroyed) listener.onRenderSuccess(this);
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
