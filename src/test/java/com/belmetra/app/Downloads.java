/*
 * Helpers for the download tests: they find apps through the app's own API client against the stub
 * server, look up FileDownloader's record by file URL, and check the intent built by
 * PackageUtils.installPackage.
 */
package com.belmetra.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.belmetra.app.bean.App;
import com.belmetra.app.api.ApiClient;
import com.belmetra.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.wlf.filedownloader.*;

import java.io.File;

/** Shared by the download tests: stub server apps, waiting, the install intent. */
public class Downloads {

    public static App app(int id) {
        StubServer.ensureStarted();
        // Searches the "rank" list from the stub server; an id not in it fails the test with an
        // AssertionError.
        for (App app : ApiClient.getInstance().getService().getApps("rank", null).toBlocking().first()) {
            if (app.getId() == id) {
                return app;
            }
        }
        throw new AssertionError("no app " + id);
    }

    public static DownloadFileInfo record(App app) {
        // Records are keyed by the app's file URL, not by its id.
        return FileDownloader.getDownloadFile(app.getFileUrl());
    }

    public static void waitForStatus(App app, int status) throws InterruptedException {
        // Passes only once a record exists and carries the status; UiWait.until allows up to 30 s.
        UiWait.until(() -> record(app) != null && record(app).getStatus() == status);
    }

    public static void assertInstallIntent(String path) {
        // Taking the intent from the application shadow consumes it, so each start can be asserted
        // once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(new File(path)), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }
}
