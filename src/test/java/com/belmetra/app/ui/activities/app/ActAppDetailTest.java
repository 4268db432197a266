package com.belmetra.app.ui.activities.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmetra.app.R;
import com.belmetra.app.bean.User;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.stubserver.StubServer;
import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.belmetra.app.ui.activities.main.UiWait.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActAppDetailTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted().reset();
        DataProvider.getInstance().logout();
    }

    static ActAppDetail open(Intent it) {
        it.setClass(RuntimeEnvironment.getApplication(), ActAppDetail_.class);
        return Robolectric.buildActivity(ActAppDetail_.class, it).setup().get();
    }

    static ActAppDetail open(int id) {
        ActAppDetail a = open(new Intent().putExtra("appId", id));
        until(() -> a.app != null);
        return a;
    }

    static void login(String token) {
        DataProvider.getInstance().login(new Gson().fromJson("{id:1,token:'" + token + "'}", User.class), true);
    }

    /** The first view under root showing that text, else null. */
    static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static View shown(Activity a, String text) {
        until(() -> find(a.getWindow().getDecorView(), text) != null);
        return find(a.getWindow().getDecorView(), text);
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void headerOfAFetchedOrPassedAppAndAFailedFetchCloses() {
        ActAppDetail a = open(1);
        shown(a, "128.5万次下载   大小：520KB");
        shown(a, "变态版 无广告 安全 角色扮演 ");
        shown(a, "本周六 20:00 开启跨服战场");
        ActAppDetail b = open(new Intent().putExtra("app", open(2).app));
        shown(b, "安全 无限金币 动作射击 ");
        assertEquals(View.GONE, b.findViewById(R.id.tv_notice).getVisibility());

        ActAppDetail c = open(new Intent().putExtra("appId", 999));
        until(() -> "很抱歉，获取应用详情失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(c.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(c.isFinishing());
    }
}
