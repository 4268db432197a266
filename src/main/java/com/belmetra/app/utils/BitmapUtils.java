package com.belmetra.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    private static final int MAX_SIDE = 1280;

    /** The drawable's intrinsic {width, height}. */
    public static int[] getDrawableWH(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        return new int[]{drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()};
    }

    /** Decodes src, halved until no side is over 1280 px; null when it is no image. */
    public static Bitmap decode(String src) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(src, options);
    }

    /** Writes the bitmap to target as a JPEG; false when it can't be written. */
    public static boolean saveJpeg(Bitmap bitmap, String target) {
        try (FileOutputStream out = new FileOutputStream(target)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes src as a JPEG of at most 1280 px a side to target. */
    public static void compressImage(String src, String target) {
        Bitmap bitmap = decode(src);
        saveJpeg(bitmap, target);
        bitmap.recycle();
    }
}
