package com.belmetra.app.ui.activities.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.belmetra.app.R;
import com.belmetra.app.bean.App;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class UiWait {
    /** Runs the main looper until the condition holds (5 s at most). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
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
    public static <H> H row(Activity a, int i) throws InterruptedException {
        RecyclerView lv = a.findViewById(R.id.lv);
        until(() -> lv.getChildCount() > i);
        return (H) lv.findViewHolderForAdapterPosition(i);
    }
}
