/*
 * Downloads app 7 through a list button, then delivers a package-added broadcast for its package
 * twice, and expects the downloaded APK to be deleted only once the auto-remove preference is on.
 */
package com.belmetra.app.receiver;

import static com.belmetra.app.Downloads.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.belmetra.app.bean.App;
import com.belmetra.app.provider.UserPrefs_;
import com.belmetra.app.ui.AppListDownloadButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PackageAddedReceiverTest {

    @Test
    public void deletesTheInstalledPackagesFileOnlyWhenTheSettingIsOn() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        App app = app(7);
        AppListDownloadButton button = new AppListDownloadButton(context);
        button.setApp(app);
        button.performClick();
        // The file path comes from the download record, so the record must reach the awaited
        // status first.
        waitForStatus(app, 5);
        File file = new File(record(app).getFilePath());
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName()));
        // Confirms the manifest registers a receiver for this intent; the receiver is then called
        // directly, not through a broadcast.
        assertTrue(shadowOf(context).hasReceiverForIntent(added));

        new PackageAddedReceiver().onReceive(context, added);
        // With the preference not yet set, the first delivery must leave the file in place.
        assertTrue(file.exists());
        new UserPrefs_(context).autoRemoveFileWhenInstalled().put(true);
        new PackageAddedReceiver().onReceive(context, added);
        assertFalse(file.exists());
    }
}
