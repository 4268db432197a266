package com.belmetra.app.ui.activities.main;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.belmetra.app.*;
import com.belmetra.app.api.ApiClient;
import com.belmetra.app.bean.*;
import com.belmetra.app.event.LoginEvent;
import com.belmetra.app.provider.*;
import com.belmetra.app.service.UpdateService;
import com.belmetra.app.ui.activities.app.*;
import com.belmetra.app.ui.activities.common.ActQRCode_;
import com.belmetra.app.ui.activities.search.ActSearch_;
import com.belmetra.stubserver.StubServer;
import com.google.gson.*;
import com.qq.e.comm.AdStandIn;

import de.greenrobot.event.EventBus;

import org.junit.*;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {
    private ActivityController<ActMain_> ctl;
    private ActMain_ act;

    @Before
    public void setUp() {
        StubServer.ensureStarted().reset();
        WelcomeActivity.isInit = true;
        AdStandIn.fill = true;
    }

    @After
    public void tearDown() {
        ctl.destroy();
    }

    private void open(Intent it) {
        act = (ctl = Robolectric.buildActivity(ActMain_.class, it).setup()).get();
    }

    private <T extends View> T v(int id) {
        return act.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private Intent push(int appId) {
        JPushBaseData data = new JPushBaseData();
        data.setAppId(appId);
        return new Intent().putExtra("push_data", Parcels.wrap(data));
    }

    private String next() {
        return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
    }

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void cacheWords(String json) {
        CacheProvider.getInstance().putJson("search_hot_words", new JsonParser().parse(json));
    }

    @Test
    public void beforeInitWelcomeFetchesConfigAndReopensMainWithPush() {
        WelcomeActivity.isInit = false;
        open(push(5));
        Intent welcome = shadowOf(act).getNextStartedActivity();
        assertEquals(WelcomeActivity_.class.getName(), welcome.getComponent().getClassName());
        assertTrue(act.isFinishing());
        WelcomeActivity_ w = Robolectric.buildActivity(WelcomeActivity_.class, welcome).setup().get();
        UiWait.until(() -> shadowOf(w).peekNextStartedActivity() != null);
        Intent main = shadowOf(w).getNextStartedActivity();
        assertEquals(ActMain_.class.getName(), main.getComponent().getClassName());
        assertNotNull(main.getParcelableExtra("push_data"));
        assertEquals(2, DataProvider.getInstance().getConfig().getVersionCode());
        assertTrue(WelcomeActivity.isInit);
    }

    @Test
    public void tabsSwitchAndNavBarHidesOnlyOnManager() {
        open(null);
        int[] tabs = {R.id.tab_recommend, R.id.tab_rank, R.id.tab_game, R.id.tab_app, R.id.tab_manager};
        for (int i = 4; i >= 0; i--) {
            ((RadioGroup) v(R.id.main_radio)).check(tabs[i]);
            assertEquals(i, act.getTabHost().getCurrentTab());
            assertEquals(i == 4 ? View.GONE : View.VISIBLE, v(R.id.nav_bar).getVisibility());
        }
        v(R.id.nav_iv).performClick();
        assertEquals(4, act.getTabHost().getCurrentTab());
    }

    @Test
    public void cachedHotWordsShowAtOnceAndRotateEvery3s() {
        cacheWords("[{keyword:'甲'},{keyword:'乙'}]");
        open(null);
        assertEquals("甲", text(R.id.tv_search));
        idle(2900);
        assertEquals("甲", text(R.id.tv_search));
        idle(100);
        assertEquals("乙", text(R.id.tv_search));
        idle(3000);
        assertEquals("甲", text(R.id.tv_search));
    }

    @Test
    public void withoutCacheServerWordsAreCachedAndShown() {
        open(null);
        UiWait.until(() -> "剑侠传说".equals(text(R.id.tv_search)));
        assertEquals(12, CacheProvider.getInstance().getListObject("search_hot_words", Object.class).size());
        idle(3000);
        assertEquals("斗地主", text(R.id.tv_search));
    }

    @Test
    public void singleWordDoesNotRotate() {
        cacheWords("[{keyword:'甲'}]");
        open(null);
        idle(9000);
        assertEquals("甲", text(R.id.tv_search));
    }

    @Test
    public void newerServerVersionShowsUpdateTip() {
        open(null);
        View tip = v(R.id.fl_update_tip);
        UiWait.until(() -> tip.getVisibility() == View.VISIBLE);
        assertTrue(text(R.id.tv_update_content).contains("新增开服表"));
        AppConfig config = DataProvider.getInstance().getConfig();
        DataProvider.getInstance().setConfig(new Gson().fromJson("{forceUpdate:true}", AppConfig.class));
        v(R.id.tv_cancel).performClick();
        assertEquals(View.VISIBLE, tip.getVisibility());
        DataProvider.getInstance().setConfig(config);
        v(R.id.tv_cancel).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        v(R.id.tv_right).performClick();
        assertEquals(UpdateService.class.getName(),
                shadowOf(act).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void noUpdateTipWhenPreferenceOff() {
        new UserPrefs_(RuntimeEnvironment.getApplication()).autoPopUpdateInfo().put(false);
        open(null);
        UiWait.until(() -> DataProvider.getInstance().getConfig() != null);
        assertEquals(View.GONE, v(R.id.fl_update_tip).getVisibility());
    }

    @Test
    public void pushOpensAppDetailOnce() {
        open(push(5));
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(ActAppDetail_.class.getName(), detail.getComponent().getClassName());
        assertEquals(5, detail.getIntExtra("appId", 0));
        ctl.newIntent(act.getIntent());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void backGoesHomeThenHidesTipThenExitsOnSecondPressWithin2s() throws Exception {
        open(null);
        UiWait.until(() -> v(R.id.fl_update_tip).getVisibility() == View.VISIBLE);
        ((RadioGroup) v(R.id.main_radio)).check(R.id.tab_game);
        back();
        assertEquals(0, act.getTabHost().getCurrentTab());
        back();
        assertEquals(View.GONE, v(R.id.fl_update_tip).getVisibility());
        back();
        assertEquals("再按一次退出贝美应用商店", ShadowToast.getTextOfLatestToast());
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
    public void navButtonsOpenTheirScreensAndAvatarFollowsLogin() {
        open(null);
        v(R.id.iv_qrcode).performClick();
        assertEquals(ActQRCode_.class.getName(), next());
        v(R.id.ll_search).performClick();
        assertEquals(ActSearch_.class.getName(), next());
        v(R.id.iv_download).performClick();
        assertEquals(ActAppDownloadManager_.class.getName(), next());
        ImageView iv = v(R.id.nav_iv);
        assertFalse(iv.getDrawable() instanceof BitmapDrawable);
        DataProvider.getInstance().login(ApiClient.getInstance().getService().login("tester", "123456")
                .toBlocking().single().getResult(), true);
        EventBus.getDefault().post(new LoginEvent());
        UiWait.until(() -> iv.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void bannerHidesOnNoFillAndShowsWhenRetryFills() {
        AdStandIn.fill = false;
        open(null);
        idle(0);
        assertEquals(View.GONE, v(R.id.ll_ad).getVisibility());
        AdStandIn.fill = true;
        idle(1000);
        assertEquals(View.VISIBLE, v(R.id.ll_ad).getVisibility());
    }
}
