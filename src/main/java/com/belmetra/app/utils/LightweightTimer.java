/*
 * Repeats a task by posting one Runnable to a main-looper Handler; start and stop add and remove
 * that same Runnable.
 */
package com.belmetra.app.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every interval until stopped.
 */
public class LightweightTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private final long interval;

    public LightweightTimer(Runnable task, long interval) {
        tick = new Runnable() {
            @Override
            public void run() {
                task.run();
                // Posting again only after the task returns makes each gap run from the end of one
                // run; if the task throws, no further run is posted.
                handler.postDelayed(this, interval);
            }
        };
        this.interval = interval;
    }

    public void start() {
        // The first run comes one interval after start, not at once.
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
