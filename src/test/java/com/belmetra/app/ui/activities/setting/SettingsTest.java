/*
 * Exercises the system-settings and feedback screens against the stub server. setUp restores the
 * seed, forces the auto-delete pref to true and opens settings, so every test starts from the same
 * prefs. The tests flip switches and read back UserPrefs_, start downloads from the stub's APK
 * URLs, open the update sheet, and post feedback. Feedback checks use toasts and the server's
 * stored feedback list, which is read through reflection.
 */
package com.belmetra.app.ui.activities.setting;

import android.content.*;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.*;

import com.belmetra.app.R;
import com.belmetra.app.bean.*;
import com.belmetra.app.provider.*;
import com.belmetra.app.service.UpdateService;
import com.belmetra.app.UiWait;
import com.belmetra.stubserver.StubServer;
import com.google.gson.*;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.wlf.filedownloader.FileDownloader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Exactly 15 characters, the lower bound of the feedback rule, so dropping its first character
     * gives a rejected 14-character text.
     */
    private static final String TEXT = "下载很快，界面清爽，希望多游戏";
    /**
     * The stub's default port; its images and APKs are served under this base.
     */
    private static final String URL = "http://127.0.0.1:18080/";
    private UserPrefs_ prefs;
    private ActSystemSetting act;

    @Before
    public void setUp() {
        StubServer.ensureStarted().reset();
        prefs = new UserPrefs_(RuntimeEnvironment.getApplication());
        // Written before the activity is built, so the first switch reads true.
        prefs.autoRemoveFileWhenInstalled().put(true);
        act = Robolectric.setupActivity(ActSystemSetting_.class);
    }

    private boolean loads(ImageView iv) {
        // Reports whether ImageLoader starts tracking a URI for the view; with network pictures
        // switched off, no load is expected.
        DisplayImageHelper.displayImage(URL + "img/app/1.png", iv, DisplayImageHelper.appList());
        return ImageLoader.getInstance().getLoadingUriForView(iv) != null;
    }

    @Test
    public void switchesLoadAndSaveThePrefs() {
        // Only the first value is fixed by setUp; the rest are the prefs' stored defaults.
        assertEquals("true false true false true", act.sbAutoDeleteFile.isChecked() + " " + act.sbZeroUpdate.isChecked()
                + " " + act.sbAutoTipUpdate.isChecked() + " " + act.sbMultiTask.isChecked() + " " + act.sbImg.isChecked());
        assertEquals("当前版本 1.0", act.tvCurrentVersionName.getText().toString());
        act.sbAutoDeleteFile.setChecked(false);
        act.sbZeroUpdate.setChecked(true);
        act.sbAutoTipUpdate.setChecked(false);
        act.sbImg.setChecked(false);
        assertEquals("false true false false", prefs.autoRemoveFileWhenInstalled().get() + " "
                + prefs.isWifiDownloadSelfUpdatePackage().get() + " " + prefs.autoPopUpdateInfo().get() + " "
                + prefs.isShowNetworkPicture().get());
        assertFalse(loads(new ImageView(act)));
        act.sbImg.setChecked(true);
        assertTrue(loads(new ImageView(act)));
    }

    private static int status(int app) {
        // The status FileDownloader keeps for the stub's APK of that app id, compared here by
        // number only.
        return FileDownloader.getDownloadFile(URL + "apk/" + app + ".apk").getStatus();
    }

    @Test
    public void multiTaskRunsThreeDownloadsAtOnce() throws Exception {
        FileDownloader.start(URL + "apk/1.apk");
        FileDownloader.start(URL + "apk/2.apk");
        // The stub sends APKs in 16 KB chunks 20 ms apart, so a file of about 1 MB takes over a
        // second and the states can be observed; app 2 must still be at 1 while app 1 has moved
        // past it.
        UiWait.until(() -> status(1) > 1);
        assertEquals(1, status(2));
        // Turning the switch on must store the pref and let both the waiting and a new third
        // download run before the first reaches 5.
        act.sbMultiTask.setChecked(true);
        assertTrue(prefs.isDownloadTaskMulti().get());
        FileDownloader.start(URL + "apk/3.apk");
        UiWait.until(() -> status(2) > 1 && status(3) > 1 && status(1) < 5);
    }

    @Test
    public void newerVersionOpensTheUpdateSheet() throws Exception {
        act.findViewById(R.id.rl_check_update).performClick();
        // The sheet is expected because the configured versionCode is newer than the installed 1.0
        // build.
        UiWait.until(() -> act.getSupportFragmentManager().findFragmentByTag("update") != null);
        Fragment sheet = act.getSupportFragmentManager().findFragmentByTag("update");
        assertTrue(((TextView) sheet.getView().findViewById(R.id.tv_content)).getText().toString().contains("新增开服表"));
        sheet.getView().findViewById(R.id.btn_update).performClick();
        assertEquals(UpdateService.class.getName(), shadowOf(act).getNextStartedService().getComponent().getClassName());
        // Idling the main looper lets the sheet's dismissal finish before checking it is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(act.getSupportFragmentManager().findFragmentByTag("update"));
    }

    @Test
    public void sameVersionIsLatestAndFailureToasted() throws Exception {
        // With a cached config of versionCode 1, the check answers locally, so the toast is
        // asserted at once; clearing it forces a request, which fails once the server is stopped.
        DataProvider.getInstance().setConfig(new Gson().fromJson("{versionCode:1}", AppConfig.class));
        act.findViewById(R.id.rl_check_update).performClick();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        DataProvider.getInstance().setConfig(null);
        StubServer.ensureStarted().stop();
        act.findViewById(R.id.rl_check_update).performClick();
        UiWait.until(() -> "网络不给力，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ActFeedback post(String text) {
        // Logs a user in through DataProvider, since the feedback screen is opened as that user;
        // the activity is returned so a test can watch it finish.
        DataProvider.getInstance().login(new Gson().fromJson("{id:2,token:'seed-token-2'}", User.class), true);
        ActFeedback act = Robolectric.setupActivity(ActFeedback_.class);
        act.editContent.setText(text);
        act.btnNavPost.performClick();
        return act;
    }

    @Test
    public void feedbackIsKeptAndTheScreenCloses() throws Exception {
        ActFeedback act = post(TEXT);
        UiWait.until(() -> "提交成功，感谢您的意见！".equals(ShadowToast.getTextOfLatestToast()));
        // The posted entry is read from the in-process server's private list; its userId of 2
        // comes from the logged-in user.
        Field field = StubServer.class.getDeclaredField("feedbacks");
        field.setAccessible(true);
        JsonObject kept = ((List<JsonObject>) field.get(StubServer.ensureStarted())).get(0);
        assertEquals(TEXT + " 2", kept.get("content").getAsString() + " " + kept.get("userId"));
        assertFalse(act.isFinishing());
        // The screen closes itself after a delay: it is still open right after the toast and
        // finishing after 1.2 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(act.isFinishing());
    }

    @Test
    public void only15To300CharactersAreSent() {
        // 14 characters and 301 NUL characters, just outside both ends of the range; each must be
        // refused locally without a progress dialog.
        for (String text : new String[]{TEXT.substring(1), new String(new char[301])}) {
            post(text);
            assertEquals("留言内容字符请保持在15~300个字符以内！", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void qqGroupIsCopiedAndFailureToasted() throws Exception {
        // Empty text is refused locally, and here the screen only serves for the QQ-group copy.
        ActFeedback act = post("");
        act.tvQqGroup.performClick();
        ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Fifteen spaces pass the local length check, but the stub rejects content that is blank
        // after trim, so the screen must stay open.
        ActFeedback blank = post("               ");
        UiWait.until(() -> "提交失败：反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertFalse(blank.isFinishing());
        StubServer.ensureStarted().stop();
        post(TEXT);
        UiWait.until(() -> "网络不给力，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
