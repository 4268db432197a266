/*
 * Opens the QR-code screen with native graphics so its bitmap has real pixels, waits for the
 * image, and decodes it with ZXing to check that it encodes the store APK URL the stub server
 * serves.
 */
package com.belmetra.app.ui.activities.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.belmetra.app.R;
import com.belmetra.stubserver.StubServer;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

import static com.belmetra.app.UiWait.until;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActQRCodeTest {

    @Test
    public void qrCodeOfTheStoresApk() throws Exception {
        StubServer.ensureStarted().reset();
        ImageView iv = Robolectric.buildActivity(ActQRCode_.class).setup().get().findViewById(R.id.iv_qrcode);
        until(() -> iv.getDrawable() != null);
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // Width is used for both sides, so w×w ARGB pixels are read. HybridBinarizer thresholds
        // them and QRCodeReader decodes the result.
        int w = b.getWidth();
        int[] px = new int[w * w];
        b.getPixels(px, 0, w, 0, 0, w, w);
        assertEquals("http://127.0.0.1:18080/apk/store.apk", new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, w, px)))).getText());
    }
}
