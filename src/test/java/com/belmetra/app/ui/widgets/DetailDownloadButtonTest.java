/*
 * Checks DetailDownloadButton's text through download, pause, resume and install, and the retry
 * path for a failing download. text() re-binds the app with no status info before reading, so each
 * read reflects the downloader's stored record rather than a pushed status.
 */
package com.belmetra.app.ui.widgets;

import static com.belmetra.app.Downloads.*;
import static com.belmetra.app.UiWait.until;
import static org.junit.Assert.*;

import com.belmetra.app.bean.App;
import com.belmetra.app.download.filedownload.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.wlf.filedownloader.*;

@RunWith(RobolectricTestRunner.class)
public class DetailDownloadButtonTest {
    private final DetailDownloadButton button = new DetailDownloadButton(RuntimeEnvironment.getApplication());

    private String text(App app) {
        button.setApp(app, null);
        return button.getCurrentText().toString();
    }

    @Test
    public void showsProgressPausesResumesAndInstalls() throws Exception {
        App app = app(5);
        assertEquals("下载", text(app));
        button.performClick();
        waitForStatus(app, 4);
        // While running, the text is a percentage such as 37%.
        assertTrue(text(app).matches("\\d+%"));
        button.performClick();
        until(() -> text(app).equals("继续"));
        button.performClick();
        until(() -> text(app).equals("安装"));
        button.performClick();
        assertInstallIntent(record(app).getFilePath());
    }

    @Test
    public void failedDownloadOffersRetryAndClickRestartsIt() throws Exception {
        // The stub answers 404 for the APK of an app marked missing in its seed, which is how this
        // download is expected to fail.
        App app = app(16);
        // A one-element array lets the anonymous listener count failures; a second failure after
        // clicking 重试 shows that the click restarted the download.
        int[] failures = {0};
        FileDownloader.registerDownloadStatusListener(new SimpleFileDownloadStatusListener() {
            @Override
            public void onStatusChange(DownloadStatusInfo info) {
            }

            @Override
            public void onFileDownloadStatusFailed(String url, DownloadFileInfo info) {
                failures[0]++;
            }
        });
        button.setApp(app, null);
        button.performClick();
        until(() -> failures[0] == 1);
        assertEquals("重试", text(app));
        button.performClick();
        until(() -> failures[0] == 2);
    }
}
