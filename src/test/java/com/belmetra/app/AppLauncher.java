/*
 * Drives the app under Robolectric with native graphics, from launch to a drawn main screen.
 * Robolectric only records the activities the app starts, so each one is rebuilt from its recorded
 * intent, and the main looper is stepped by hand between the steps.
 */
package com.belmetra.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmetra.app.ui.activities.main.ActMain_;
import com.belmetra.app.ui.activities.main.ActRecommend_;
import com.belmetra.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start (README): serves the stub server, starts the manifest's launcher
 * activity, lets WelcomeActivity hand over to ActMain, starts the first tab's activity into it (as
 * the host's LocalActivityManager would), prints the texts of the main screen and saves it as
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.ensureStarted();
        // Static and server state left by earlier runs in the same JVM is cleared before the
        // launch.
        server.reset();
        WelcomeActivity.isInit = false;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.belmetra.app", "com.belmetra.app.ui.activities.main.ActMain_");
        Activity first = Robolectric.buildActivity(ActMain_.class, launch).setup().get();
        // The start is recorded, not performed; the intent is taken from the shadow and replayed
        // with buildActivity.
        Intent welcome = shadowOf(first).getNextStartedActivity();
        assertEquals(WelcomeActivity_.class.getName(), welcome.getComponent().getClassName());

        Activity welcomeScreen = Robolectric.buildActivity(WelcomeActivity_.class, welcome).setup().get();
        Intent main = null;
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each time until
        // the welcome screen has started its next activity.
        for (int i = 0; i < 100 && main == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            main = shadowOf(welcomeScreen).getNextStartedActivity();
        }
        assertNotNull(main);
        assertTrue(WelcomeActivity.isInit);
        // visible() attaches the window, so the decor view can be measured and drawn further down.
        ActMain_ screen = Robolectric.buildActivity(ActMain_.class, main).setup().visible().get();
        assertEquals(5, ((ViewGroup) screen.findViewById(R.id.main_radio)).getChildCount());

        // the host's LocalActivityManager would start the first tab's activity into tabcontent
        Activity recommend = Robolectric.buildActivity(ActRecommend_.class).setup().get();
        // Gives the recommend page about 2 s (40 × 50 ms) of looper time to load its data before
        // its view is moved.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewGroup content = recommend.findViewById(android.R.id.content);
        View page = content.getChildAt(0);
        // A view can have only one parent, so the page leaves the recommend activity's content
        // before it goes into the tab host.
        content.removeView(page);
        ((ViewGroup) screen.findViewById(android.R.id.tabcontent)).addView(page);
        View root = screen.getWindow().getDecorView();
        // Fixes a 480 × 800 px frame; measure and then layout must run before texts are read and
        // the tree is drawn, so both see final sizes.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        printTexts(root);
        // The bitmap matches the layout size; PNG is lossless, so the quality value 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }

    /**
     * Walks the tree depth first, printing non-empty texts; a view that is not VISIBLE hides its
     * whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
