/*
 * Drives CircleDownloadView through a full download cycle against the stub's paced APK downloads,
 * and through the installed-app states set up in Robolectric's package manager. A FileDownloader
 * listener feeds each status change back into setApp, so the caption, the view's second child,
 * follows the download as it would in a list row.
 */
package com.belmetra.app.ui.widgets;

import static com.belmetra.app.Downloads.*;
import static com.belmetra.app.UiWait.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.*;
import android.widget.TextView;

import com.belmetra.app.bean.App;
import com.belmetra.app.dao.AppDao;
import com.belmetra.app.download.filedownload.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CircleDownloadViewTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final CircleDownloadView view = new CircleDownloadView(context);
    private final TextView caption = (TextView) view.getChildAt(1);

    private String caption() {
        return caption.getText().toString();
    }

    @Test
    public void downloadsPausesResumesInstallsAndFetchesADeletedFileAgain() throws Exception {
        App app = app(1);
        // Registered before the first click, so every status change repaints the view.
        FileDownloader.registerDownloadStatusListener(new SimpleFileDownloadStatusListener() {
            @Override
            public void onStatusChange(DownloadStatusInfo info) {
                view.setApp(app, info);
            }
        });
        view.setApp(app, null);
        assertEquals("下载", caption());
        view.performClick();
        // The click stores the app in AppDao before any bytes arrive.
        assertEquals(app.getPackageName(), AppDao.getInstance().getAll().get(0).getPackageName());
        // The running caption must be a speed, matching for example 512K/s or 1.2M/s, while the
        // record's status is 4.
        until(() -> record(app).getStatus() == 4 && caption().matches("\\d+K/s|[\\d.]+M/s"));
        view.setApp(app, new DownloadStatusInfo(null, 0));
        view.performClick();
        until(() -> caption().equals("继续"));
        view.performClick();
        until(() -> caption().equals("安装"));
        String path = record(app).getFilePath();
        // The finished file on disk must be as long as the size the downloader recorded.
        assertEquals(record(app).getFileSizeLong(), new File(path).length());
        view.performClick();
        assertInstallIntent(path);

        // Deleting the file under a finished record must bring the caption back to 下载, and a new
        // click downloads it again.
        new File(path).delete();
        view.setApp(app, null);
        assertEquals("下载", caption());
        view.performClick();
        until(() -> caption().equals("安装"));
    }

    @Test
    public void installedAppOpensOrOffersTheNewerVersion() throws Exception {
        App app = app(2);
        PackageInfo installed = new PackageInfo();
        installed.packageName = app.getPackageName();
        installed.versionCode = 1;
        // Version 1 installed with a launcher activity makes the view offer 打开, and a click starts
        // that package.
        shadowOf(context.getPackageManager()).installPackage(installed);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app.getPackageName();
        launcher.activityInfo.name = "Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), launcher);

        view.setApp(app, null);
        assertEquals("打开", caption());
        view.performClick();
        assertEquals(app.getPackageName(), shadowOf(context).getNextStartedActivity().getComponent().getPackageName());

        // The update flag turns the same installed app's caption into 升级.
        view.setDisplayUpdateState();
        view.setApp(app, null);
        assertEquals("升级", caption());
    }
}
