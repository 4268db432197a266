package com.belmetra.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.belmetra.app.bean.App;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Waiting on the paused main looper, and what the screen tests look at. */
public class UiWait {
    /** Runs the main looper until the condition holds (30 s at most). */
    public static void until(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; LockSupport.parkNanos(20_000_000)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    /** The screen last started from a (simple class name + its "app" extra's id). */
    public static String next(Activity a) {
        Intent it = shadowOf(a).getNextStartedActivity();
        App app = (App) it.getSerializableExtra("app");
        return it.getComponent().getClassName().replaceAll(".*\\.", "") + (app == null ? "" : app.getId());
    }

    /** Row i of a's list, once it shows. */
    @SuppressWarnings("unchecked")
    public static <H> H row(Activity a, int i) {
        RecyclerView lv = a.findViewById(R.id.lv);
        until(() -> lv.getChildCount() > i);
        return (H) lv.findViewHolderForAdapterPosition(i);
    }

    /** A picture of random pixels in the device's Pictures folder. */
    public static String picture(String name, int w, int h) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(w);
        for (int i = 0; i < w * h; i++) image.setRGB(i % w, i / w, random.nextInt());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }
}
