/*
 * Tests the main tabbed screen and its tab activities against the stub server. setUp resets the
 * server, marks the welcome step done, and turns ad fill on. Each test that opens ActMain_ through
 * open keeps its controller in ctl, so tearDown destroys it and its timers, such as hot-word
 * rotation, stop before the next test. The helpers read views, advance the main looper, build a
 * push intent for app 5, log in through the API and post LoginEvent, and seed the cached hot
 * words.
 */
package com.belmetra.app.ui.activities.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;

import com.belmetra.app.*;
import com.belmetra.app.api.ApiClient;
import com.belmetra.app.bean.*;
import com.belmetra.app.event.LoginEvent;
import com.belmetra.app.provider.*;
import com.belmetra.app.ui.viewholders.*;
import com.belmetra.stubserver.StubServer;
import com.google.gson.*;
import com.qq.e.comm.AdStandIn;
import de.greenrobot.event.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.belmetra.app.UiWait.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {
    /**
     * Null when no screen was opened or the test already destroyed it.
     */
    private ActivityController<?> ctl;
    private ActMain_ act;

    @Before
    public void setUp() {
        StubServer.ensureStarted().reset();
        // With isInit true, ActMain_ does not redirect to WelcomeActivity; welcomeFirstKeepsPush
        // clears it.
        WelcomeActivity.isInit = true;
        AdStandIn.fill = true;
    }

    @After
    public void tearDown() {
        if (ctl != null) ctl.destroy();
    }

    private void open(Intent it) {
        // it may be null, in which case buildActivity uses a default intent.
        act = (ActMain_) (ctl = buildActivity(ActMain_.class, it).setup()).get();
    }

    private <T extends View> T v(int id) {
        return act.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private int tip() {
        return v(R.id.fl_update_tip).getVisibility();
    }

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent push() {
        JPushBaseData data = new JPushBaseData();
        data.setAppId(5);
        // The push data is wrapped with Parceler, the form the push_data extra is read in.
        return new Intent().putExtra("push_data", Parcels.wrap(data));
    }

    private void login() {
        // Logs in with a blocking call using the test credentials and stores the user. Posting
        // LoginEvent lets listening screens refresh.
        DataProvider.getInstance().login(ApiClient.getInstance().getService().login("tester", "123456")
                .toBlocking().single().getResult(), true);
        EventBus.getDefault().post(new LoginEvent());
    }

    private void cacheWords(String json) {
        // Seeds the cache key that ActMain_ reads for its hot words before it asks the server.
        CacheProvider.getInstance().putJson("search_hot_words", new JsonParser().parse(json));
    }

    @Test
    public void welcomeFirstKeepsPush() throws Exception {
        WelcomeActivity.isInit = false;
        // Without init, ActMain_ starts the welcome screen and finishes; the welcome screen must
        // pass push_data on when it starts ActMain_ again.
        open(push());
        Intent welcome = shadowOf(act).getNextStartedActivity();
        assertTrue(act.isFinishing());
        WelcomeActivity_ w = buildActivity(WelcomeActivity_.class, welcome).setup().get();
        until(() -> shadowOf(w).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(w).peekNextStartedActivity().getParcelableExtra("push_data"));
        assertEquals("ActMain_", next(w));
    }

    @Test
    public void tabs() {
        open(null);
        int[] tabs = {R.id.tab_recommend, R.id.tab_rank, R.id.tab_game, R.id.tab_app, R.id.tab_manager};
        // Walks the tabs from the manager tab (4) down to recommend (0); the nav bar is GONE only
        // on the manager tab.
        for (int i = 4; i >= 0; i--) {
            ((RadioGroup) v(R.id.main_radio)).check(tabs[i]);
            assertEquals(i, act.getTabHost().getCurrentTab());
            assertEquals(i == 4 ? GONE : VISIBLE, v(R.id.nav_bar).getVisibility());
        }
        // The nav avatar jumps to the manager tab.
        v(R.id.nav_iv).performClick();
        assertEquals(4, act.getTabHost().getCurrentTab());
    }

    @Test
    public void cachedWordsRotate() {
        cacheWords("[{keyword:'甲'},{keyword:'乙'}]");
        open(null);
        assertEquals("甲", text(R.id.tv_search));
        // Two cached words rotate every 3000 ms; after destroy the rotation stops, so the word
        // stays "乙".
        idle(3000);
        assertEquals("乙", text(R.id.tv_search));
        ctl.destroy();
        ctl = null;
        idle(3000);
        assertEquals("乙", text(R.id.tv_search));
    }

    @Test
    public void serverWordsWithoutCache() throws Exception {
        open(null);
        // With no cache, words come from the server; the first is shown and all 12 are cached.
        until(() -> "剑侠传说".equals(text(R.id.tv_search)));
        assertEquals(12, CacheProvider.getInstance().getListObject("search_hot_words", Object.class).size());
    }

    @Test
    public void updateTipAfterWelcome() throws Exception {
        WelcomeActivity_ w = buildActivity(WelcomeActivity_.class).setup().get();
        // The welcome screen must finish and start ActMain_ before the update tip can show.
        until(w::isFinishing);
        open(shadowOf(w).getNextStartedActivity());
        until(() -> tip() == VISIBLE);
        assertTrue(text(R.id.tv_update_content).contains("新增开服表"));
        AppConfig config = DataProvider.getInstance().getConfig();
        // With forceUpdate set, cancel leaves the tip; with the old config restored, cancel hides
        // it and the right button starts UpdateService.
        DataProvider.getInstance().setConfig(new Gson().fromJson("{forceUpdate:true}", AppConfig.class));
        v(R.id.tv_cancel).performClick();
        assertEquals(VISIBLE, tip());
        DataProvider.getInstance().setConfig(config);
        v(R.id.tv_cancel).performClick();
        assertEquals(GONE, tip());
        v(R.id.tv_right).performClick();
        assertTrue(shadowOf(act).getNextStartedService().getComponent().getClassName().endsWith("UpdateService"));
    }

    @Test
    public void singleWordStaysAndNoTipWhenPrefOff() throws Exception {
        new UserPrefs_(RuntimeEnvironment.getApplication()).autoPopUpdateInfo().put(false);
        cacheWords("[{keyword:'甲'}]");
        open(null);
        until(() -> DataProvider.getInstance().getConfig() != null);
        // With the auto-pop pref off, no tip shows even after the config loads, and a single word
        // never rotates over 9000 ms.
        idle(9000);
        assertEquals("甲", text(R.id.tv_search));
        assertEquals(GONE, tip());
    }

    @Test
    public void pushOpensDetailOnce() {
        open(push());
        // The push opens the detail of app 5 once; delivering the same intent again through
        // newIntent starts nothing.
        assertEquals(5, shadowOf(act).peekNextStartedActivity().getIntExtra("appId", 0));
        assertEquals("ActAppDetail_", next(act));
        ctl.newIntent(act.getIntent());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void backKey() throws Exception {
        open(null);
        // Back first returns a non-home tab to tab 0, then hides the update tip, then asks for a
        // second press to exit.
        until(() -> tip() == VISIBLE);
        ((RadioGroup) v(R.id.main_radio)).check(R.id.tab_game);
        back();
        assertEquals(0, act.getTabHost().getCurrentTab());
        back();
        assertEquals(GONE, tip());
        back();
        assertEquals("再按一次退出贝美应用商店", ShadowToast.getTextOfLatestToast());
        // Thread.sleep passes the exit window in real time, so the next press counts as the first
        // press again.
        Thread.sleep(2100);
        back(); // too late: starts over
        back();
        assertFalse(act.isFinishing());
        back();
        assertTrue(act.isFinishing());
    }

    private void back() {
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void navButtonsAndAvatar() throws Exception {
        open(null);
        int[] ids = {R.id.iv_qrcode, R.id.ll_search, R.id.iv_download};
        String[] screens = {"ActQRCode_", "ActSearch_", "ActAppDownloadManager_"};
        for (int i = 0; i < 3; i++) {
            // Each nav button starts its own screen.
            v(ids[i]).performClick();
            assertEquals(screens[i], next(act));
        }
        ImageView iv = v(R.id.nav_iv);
        login();
        // After login the avatar image becomes a bitmap.
        until(() -> iv.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void bannerRetriesOnNoFill() {
        // With no fill the ad row is GONE; once fill is on, a retry within 1000 ms shows it.
        AdStandIn.fill = false;
        open(null);
        idle(0);
        assertEquals(GONE, v(R.id.ll_ad).getVisibility());
        AdStandIn.fill = true;
        idle(1000);
        assertEquals(VISIBLE, v(R.id.ll_ad).getVisibility());
    }

    @Test
    public void recommendIn4Columns() throws Exception {
        ActRecommend_ a = buildActivity(ActRecommend_.class).setup().get();
        // The recommend grid has 4 columns and 9 items; row 1 is "Star Runner", and tapping it
        // opens the detail of app 2.
        CommonAppGridViewHolder h = row(a, 1);
        RecyclerView lv = a.findViewById(R.id.lv);
        assertEquals(4, ((GridLayoutManager) lv.getLayoutManager()).getSpanCount());
        assertEquals(9, lv.getAdapter().getItemCount());
        assertEquals("Star Runner", h.title.getText().toString());
        h.itemView.performClick();
        assertEquals("ActAppDetail_2", next(a));
    }

    @Test
    public void rankWithTop3Badges() throws Exception {
        ActRank_ a = buildActivity(ActRank_.class).setup().get();
        // Only the top three ranks get white text on a badge; rank 4 does not.
        for (int i = 0; i < 4; i++) {
            RankAppViewHolder h = row(a, i);
            if (i == 0) assertEquals("微聊", h.title.getText().toString());
            assertEquals("" + (i + 1), h.rank.getText().toString());
            assertEquals(i < 3, h.rank.getCurrentTextColor() == Color.WHITE);
        }
    }

    @Test
    public void gamesAndAppsFollowDownloads() throws Exception {
        ActGames_ g = buildActivity(ActGames_.class).setup().get();
        CommonAppViewHolder h = row(g, 0);
        assertEquals("剑侠传说", h.title.getText().toString());
        // The first game has two tags; its download button reaches "安装", and tapping the row opens
        // the detail of app 1.
        assertEquals(2, h.tagView.getChildCount()); // 礼包, 变态
        h.btnDownload.performClick();
        until(() -> "安装".equals(((TextView) h.btnDownload.getChildAt(1)).getText().toString()));
        h.itemView.findViewById(R.id.root).performClick();
        assertEquals("ActAppDetail_1", next(g));
        ActApps_ a = buildActivity(ActApps_.class).setup().get();
        assertEquals("微聊", ((CommonAppViewHolder) row(a, 0)).title.getText().toString());
    }

    @Test
    public void managerShowsUserAndEntries() {
        // Stored in ctl so tearDown destroys it. Logged out, the user area opens login; after
        // login and pause/resume it shows the nickname and opens the profile.
        ActManager_ a = (ActManager_) (ctl = buildActivity(ActManager_.class).setup()).get();
        TextView nick = a.findViewById(R.id.tv_nick);
        assertEquals("点击登录", nick.getText().toString());
        a.findViewById(R.id.ll_user).performClick();
        assertEquals("ActLogin_", next(a));
        login();
        ctl.pause().resume();
        assertEquals("测试用户", nick.getText().toString());
        int[] entries = {R.id.ll_user, R.id.tv_download_manager, R.id.tv_setting, R.id.tv_feedback};
        String[] screens = {"ActProfile_", "ActAppDownloadManager_", "ActSystemSetting_", "ActFeedback_"};
        for (int i = 0; i < 4; i++) {
            a.findViewById(entries[i]).performClick();
            assertEquals(screens[i], next(a));
        }
    }
}
