/*
 * Does all its work in onCreate: it crops the picture at the path extra to its centre square,
 * saves it and returns the new file's path through setResult before finishing.
 */
package com.belmetra.app.ui.activities.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.belmetra.app.utils.BitmapUtils;

import java.io.File;

/**
 * 裁剪图片：把 extra "path" 的图片中间的正方形存为新的 JPEG，结果 extra "path" 是新文件
 */
public class ClipPictureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        Bitmap bitmap = BitmapUtils.decode(path);
        // An undecodable path or a failed save finishes without setResult, so the caller gets
        // RESULT_CANCELED and no path.
        if (bitmap == null) {
            finish();
            return;
        }
        // Centre crop: a 400x300 picture gives side 300, left offset (400-300)/2 = 50 and top
        // offset 0.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // The millisecond timestamp gives successive crops different names in the app's private
        // files directory.
        File file = new File(getFilesDir(), "clip_" + System.currentTimeMillis() + ".jpg");
        if (!BitmapUtils.saveJpeg(square, file.getPath())) {
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        finish();
    }
}
