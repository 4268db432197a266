/*
 * Takes one app through download, pause, resume and install on each button type. After each status
 * change it binds the app again and checks the background, then checks the saved file and the
 * install intent.
 */
package com.belmetra.app.ui;

import static com.belmetra.app.Downloads.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.widget.Button;

import com.belmetra.app.R;
import com.belmetra.app.bean.App;
import com.belmetra.app.ui.widgets.RectDownloadButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.Consumer;

/** Grid-cell and list-row button: background by state, each click's action. */
@RunWith(RobolectricTestRunner.class)
public class DownloadButtonsTest {

    @Test
    public void gridButton() throws Exception {
        RectDownloadButton button = new RectDownloadButton(RuntimeEnvironment.getApplication());
        // Each button type uses its own app id (3 and 4), so the two tests keep separate download
        // records.
        run(app(3), button, app -> button.setApp(app, null),
                R.drawable.quick_download_icon, R.drawable.quick_continue_to_download_icon, R.drawable.quick_install_icon);
    }

    @Test
    public void listButton() throws Exception {
        AppListDownloadButton button = new AppListDownloadButton(RuntimeEnvironment.getApplication());
        run(app(4), button, button::setApp,
                R.drawable.sel_btn_download_blue, R.drawable.but_xiazai_continue, R.drawable.but_xiazai_install);
    }

    /**
     * download, paused and install are the drawable resource ids expected before the first click,
     * after pausing and once the file is complete.
     */
    private void run(App app, Button button, Consumer<App> bind, int download, int paused, int install) throws Exception {
        bind.accept(app);
        assertEquals(download, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        // Expected target: <name>_<versionName>.apk in the public Downloads folder, checked
        // against the record at the end.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                app.getName() + "_" + app.getVersionName() + ".apk");
        waitForStatus(app, 4);
        // Binding again after each wait lets the button pick up the new download state before its
        // background is read.
        bind.accept(app);
        // While downloading, the background is an animation, not a drawable built from one
        // resource.
        assertTrue(button.getBackground() instanceof AnimationDrawable);
        button.performClick();
        waitForStatus(app, 6);
        bind.accept(app);
        assertEquals(paused, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        waitForStatus(app, 5);
        assertEquals(file.getPath(), record(app).getFilePath());
        // The size on disk must equal the size the record reports, so the whole file was written.
        assertEquals(record(app).getFileSizeLong(), file.length());
        bind.accept(app);
        assertEquals(install, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        assertInstallIntent(file.getPath());
    }
}
