/*
 * Checks that the welcome screen starts UpdateService on Wi-Fi only when the zero-traffic
 * self-update preference is on. Each case resets the stub server, writes the preference, makes the
 * connectivity shadow report a connected Wi-Fi network, then runs the welcome screen until it is
 * finishing before looking at the services it started.
 */
package com.belmetra.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belmetra.app.provider.UserPrefs_;
import com.belmetra.app.service.UpdateService;
import com.belmetra.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.belmetra.app.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private void startOnWifi(boolean zeroTrafficUpdate) {
        StubServer.ensureStarted().reset();
        Context app = RuntimeEnvironment.getApplication();
        new UserPrefs_(app).isWifiDownloadSelfUpdatePackage().put(zeroTrafficUpdate);
        // The shadowed ConnectivityManager reports an active, connected Wi-Fi network for the
        // whole test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        // Waiting until the activity is finishing gives its asynchronous start-up the looper time
        // it needs; checking services before that would prove nothing.
        until(welcome::isFinishing);
    }

    @Test
    public void zeroTrafficUpdateDownloadsANewerStoreOnWifi() {
        startOnWifi(true);
        assertEquals(UpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutZeroTrafficUpdateNothingIsDownloaded() {
        startOnWifi(false);
        // Null means no service start was recorded at all during the run.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
