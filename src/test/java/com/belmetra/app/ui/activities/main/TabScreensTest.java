package com.belmetra.app.ui.activities.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belmetra.app.R;
import com.belmetra.app.api.ApiClient;
import com.belmetra.app.bean.App;
import com.belmetra.app.event.LoginEvent;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.ui.activities.account.ActLogin_;
import com.belmetra.app.ui.activities.account.ActProfile_;
import com.belmetra.app.ui.activities.app.ActAppDetail_;
import com.belmetra.app.ui.activities.app.ActAppDownloadManager_;
import com.belmetra.app.ui.activities.setting.ActFeedback_;
import com.belmetra.app.ui.activities.setting.ActSystemSetting_;
import com.belmetra.app.ui.viewholders.CommonAppGridViewHolder;
import com.belmetra.app.ui.viewholders.CommonAppViewHolder;
import com.belmetra.app.ui.viewholders.RankAppViewHolder;
import com.belmetra.stubserver.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabScreensTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted().reset();
    }

    /** The list of a started screen, once its rows show. */
    public static RecyclerView list(Activity a) {
        RecyclerView lv = a.findViewById(R.id.lv);
        UiWait.until(() -> lv.getChildCount() > 0);
        return lv;
    }

    @SuppressWarnings("unchecked")
    public static <H> H row(RecyclerView lv, int i) {
        return (H) lv.findViewHolderForAdapterPosition(i);
    }

    static String opened(Activity a) {
        Intent it = shadowOf(a).getNextStartedActivity();
        return it.getComponent().getClassName() + ((App) it.getSerializableExtra("app")).getId();
    }

    @Test
    public void recommendShowsTheRecommendedAppsIn4Columns() {
        ActRecommend_ a = Robolectric.buildActivity(ActRecommend_.class).setup().get();
        RecyclerView lv = list(a);
        assertEquals(4, ((GridLayoutManager) lv.getLayoutManager()).getSpanCount());
        List<App> apps = ApiClient.getInstance().getService().getApps("recommend", null).toBlocking().single();
        assertEquals(apps.size(), lv.getAdapter().getItemCount());
        CommonAppGridViewHolder h = row(lv, 1);
        assertEquals(apps.get(1).getName(), h.title.getText().toString());
        h.itemView.performClick();
        assertEquals(ActAppDetail_.class.getName() + apps.get(1).getId(), opened(a));
    }

    @Test
    public void rankListsByDownloadsWithBadgesForTheTop3() {
        ActRank_ a = Robolectric.buildActivity(ActRank_.class).setup().get();
        RecyclerView lv = list(a);
        for (int i = 0; i < 4; i++) {
            RankAppViewHolder h = row(lv, i);
            assertEquals("" + (i + 1), h.rank.getText().toString());
            assertEquals(i < 3, h.rank.getCurrentTextColor() == Color.WHITE);
            assertTrue(i == 0 || a.apps.get(i - 1).getDownloads() >= a.apps.get(i).getDownloads());
        }
        assertEquals("微聊", ((RankAppViewHolder) row(lv, 0)).title.getText().toString());
    }

    @Test
    public void gamesAndAppsListTheirKindAndDownloadStatusReachesTheRow() {
        ActGames_ g = Robolectric.buildActivity(ActGames_.class).setup().get();
        RecyclerView lv = list(g);
        for (App app : g.apps) assertTrue(app.getCatId() < 10);
        CommonAppViewHolder h = row(lv, 0);
        assertEquals("剑侠传说", h.title.getText().toString());
        assertTrue(h.tagView.getChildCount() > 0);
        h.btnDownload.performClick();
        UiWait.until(() -> "安装".equals(((TextView) h.btnDownload.getChildAt(1)).getText().toString()));
        h.itemView.findViewById(R.id.root).performClick();
        assertEquals(ActAppDetail_.class.getName() + 1, opened(g));

        ActApps_ a = Robolectric.buildActivity(ActApps_.class).setup().get();
        list(a);
        for (App app : a.apps) assertTrue(app.getCatId() > 10);
    }

    @Test
    public void managerShowsTheUserOrTheLoginAndOpensItsEntries() {
        ActivityController<ActManager_> c = Robolectric.buildActivity(ActManager_.class).setup();
        ActManager_ a = c.get();
        TextView nick = a.findViewById(R.id.tv_nick);
        assertEquals("点击登录", nick.getText().toString());
        a.findViewById(R.id.ll_user).performClick();
        assertEquals(ActLogin_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        DataProvider.getInstance().login(ApiClient.getInstance().getService().login("tester", "123456")
                .toBlocking().single().getResult(), true);
        EventBus.getDefault().post(new LoginEvent());
        UiWait.until(() -> "测试用户".equals(nick.getText().toString()));
        int[] entries = {R.id.ll_user, R.id.tv_download_manager, R.id.tv_setting, R.id.tv_feedback};
        Class<?>[] screens = {ActProfile_.class, ActAppDownloadManager_.class, ActSystemSetting_.class, ActFeedback_.class};
        for (int i = 0; i < 4; i++) {
            a.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        c.destroy();
    }
}
