/*
 * Runs UpdateService with the stub server's welcome config and checks that it downloads the
 * configured APK, stops itself and then starts the installer for the downloaded file.
 */
package com.belmetra.app.service;

import static com.belmetra.app.Downloads.*;
import static com.belmetra.app.UiWait.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belmetra.app.api.ApiClient;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Test
    public void downloadsTheStoreApkAndInstallsIt() throws Exception {
        StubServer.ensureStarted();
        // Loads the welcome config into DataProvider before the service starts; the APK URL used
        // below is read from that config.
        DataProvider.getInstance().setConfig(ApiClient.getInstance().getService().getWelcomeData("com.belmetra.app").toBlocking().first().getConfig());
        String url = DataProvider.getInstance().getConfig().getApkUrl();
        UpdateService service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
        // The install intent is checked only after the service has stopped itself.
        until(() -> shadowOf(service).isStoppedBySelf());
        assertInstallIntent(org.wlf.filedownloader.FileDownloader.getDownloadFile(url).getFilePath());
    }
}
