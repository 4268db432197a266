package com.belmetra.app.ui.activities.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.belmetra.app.R;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.ui.activities.main.UiWait;
import com.belmetra.stubserver.StubServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActQRCodeTest {

    @Test
    public void showsTheQrCodeOfTheStoresApkLinkFetchedFromTheServer() throws Exception {
        StubServer.ensureStarted().reset();
        ActQRCode_ a = Robolectric.buildActivity(ActQRCode_.class).setup().get();
        ImageView iv = a.findViewById(R.id.iv_qrcode);
        UiWait.until(() -> iv.getDrawable() != null);
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, px)))).getText();
        assertEquals("http://127.0.0.1:18080/apk/store.apk", text);
        assertEquals(text, DataProvider.getInstance().getConfig().getApkUrl());
    }
}
