/*
 * Shows a QR code of the config's APK URL. It uses the cached config or, when none is cached,
 * fetches the welcome data, caches its config and then draws. The code is encoded as a square of
 * 240dp in pixels and copied pixel by pixel into a bitmap.
 */
package com.belmetra.app.ui.activities.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.belmetra.app.BaseActivity;
import com.belmetra.app.R;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.utils.DisplayUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;

/** The QR code of the store's own APK link, to install the store on another phone. */
@EActivity(R.layout.act_qrcode)
public class ActQRCode extends BaseActivity {
    @ViewById(R.id.iv_qrcode)
    ImageView ivQrcode;

    @AfterViews
    void init() {
        if (DataProvider.getInstance().getConfig() != null) {
            showQRCode(DataProvider.getInstance().getConfig().getApkUrl());
        } else {
            api.getWelcomeData(getPackageName())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ar -> {
                        // Caching the fetched config lets a later opening skip this request.
                        DataProvider.getInstance().setConfig(ar.getConfig());
                        showQRCode(ar.getConfig().getApkUrl());
                    }, throwable -> toastNetworkError());
        }
    }

    private void showQRCode(String url) {
        // One size is the width and height of both the matrix and the bitmap, so they match one to
        // one.
        int size = DisplayUtils.dip2px(context, 240);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major order: pixel (x, y) goes to index y * size + x, so with size 600
                    // the pixel (2, 1) lands at 602. Set bits are black.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // The stride equals size because each array row holds exactly one bitmap row.
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            ivQrcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            toast("二维码生成失败");
        }
    }

    @Click(R.id.btn_nav_back)
    void back() {
        finish();
    }
}
