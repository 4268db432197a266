/*
 * Drives the app-detail activity in Robolectric against a local stub server and checks what it
 * shows and starts. Each test resets the server and logs out, opens the screen by app id or by a
 * passed App, waits for visible text or state, then asserts on views, fragments and started
 * intents. The helpers launch the generated ActAppDetail_ class and search the decor view tree for
 * visible text. They also read the next started activity from the activity's shadow. Login state
 * lives in the DataProvider singleton, so a test that needs a user calls login before it acts.
 */
package com.belmetra.app.ui.activities.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belmetra.app.R;
import com.belmetra.app.api.ApiClient;
import com.belmetra.app.bean.App;
import com.belmetra.app.bean.Comment;
import com.belmetra.app.bean.User;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.ui.activities.account.ActLogin_;
import com.belmetra.app.ui.activities.comment.ActCommentCreate_;
import com.belmetra.app.ui.activities.main.ActMain_;
import com.belmetra.stubserver.StubServer;
import com.xiaochen.progressroundbutton.AnimDownloadProgressButton;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import java.time.Duration;

import static com.belmetra.app.UiWait.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActAppDetailTest {

    @Before
    public void setUp() {
        // The reset keeps likes, comments and downloads made by one test out of the next, and
        // logout gives each test an anonymous start.
        StubServer.ensureStarted().reset();
        DataProvider.getInstance().logout();
    }

    static ActAppDetail open(Intent it) {
        // setClass replaces any component on the intent, so callers only add extras and the
        // generated subclass is what gets launched.
        it.setClass(RuntimeEnvironment.getApplication(), ActAppDetail_.class);
        // setup() runs the lifecycle up to a visible, resumed activity, so views exist on return,
        // but the data load may still be pending.
        return Robolectric.buildActivity(ActAppDetail_.class, it).setup().get();
    }

    static ActAppDetail open(int id) {
        ActAppDetail a = open(new Intent().putExtra("appId", id));
        // Waiting for app to be set means later assertions see the loaded app instead of an empty
        // screen.
        until(() -> a.app != null);
        return a;
    }

    static void login(String token) {
        // Builds user id 1 from lenient JSON with the given token; the like test later uses the
        // token "bad" so that a server call fails.
        DataProvider.getInstance().login(new Gson().fromJson("{id:1,token:'" + token + "'}", User.class), true);
    }

    /** The first view under root showing that text, else null. */
    static View find(View root, String text) {
        // Depth-first search: a root that is INVISIBLE or GONE is skipped with its whole subtree,
        // so text on hidden views or pages never matches.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Only an exact full-text match counts, so a substring of a longer label is not found.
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
        // Waits until the text is visible, then searches again to return the first match in child
        // order.
        until(() -> find(a.getWindow().getDecorView(), text) != null);
        return find(a.getWindow().getDecorView(), text);
    }

    static Intent next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started activities and give null when none are left.
        return shadowOf(a).getNextStartedActivity();
    }

    static <T> T frag(ActAppDetail a, Class<T> c) {
        // Returns the first attached fragment of the requested type, or null if none is attached.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        return null;
    }

    @Test
    public void headerOfAFetchedOrPassedAppAndAFailedFetchCloses() {
        ActAppDetail a = open(1);
        shown(a, "128.5万次下载   大小：520KB");
        shown(a, "变态版 无广告 安全 角色扮演 ");
        shown(a, "本周六 20:00 开启跨服战场");
        // open(2).app is passed as an extra, so screen b shows app 2 without fetching it again;
        // app 2 has no notice, so tv_notice is GONE.
        ActAppDetail b = open(new Intent().putExtra("app", open(2).app));
        shown(b, "安全 无限金币 动作射击 ");
        assertEquals(View.GONE, b.findViewById(R.id.tv_notice).getVisibility());

        // Id 999 is not in the stub data, so the fetch fails and a toast appears. The activity
        // finishes only after a delay, which idleFor(1500 ms) passes on the main looper.
        ActAppDetail c = open(new Intent().putExtra("appId", 999));
        until(() -> "很抱歉，获取应用详情失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(c.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(c.isFinishing());
    }

    @Test
    public void tabsFollowTheAppAndMoveThePager() {
        ActAppDetail a = open(1);
        shown(a, "详情");
        // The comment tab label carries app 1's comment count, 3.
        shown(a, "评论(3)");
        shown(a, "资讯");
        // Tabs and pager stay in sync both ways: clicking the third tab selects page 2, and
        // setting page 3 selects tab 3.
        shown(a, "礼包").performClick();
        assertEquals(2, a.pager.getCurrentItem());
        shown(a, "金币x1000，经验丹x5");
        a.pager.setCurrentItem(3);
        assertEquals(3, a.tl.getCurrentTab());
        shown(a, "门派选择指南");
        // On the comment page (index 1), like and share become INVISIBLE, the post-comment button
        // shows, and the download button is GONE.
        a.pager.setCurrentItem(1);
        assertEquals(View.INVISIBLE, a.btnLike.getVisibility());
        assertEquals(View.INVISIBLE, a.btnShare.getVisibility());
        assertEquals(View.VISIBLE, a.btn_post_comment.getVisibility());
        assertEquals(View.GONE, a.btn_progress_download.getVisibility());
        ActAppDetail b = open(7);
        shown(b, "评论");
        // App 7 gets only two tabs.
        assertEquals(2, b.tl.getChildCount());
    }

    @Test
    public void detailPageTextsTagsScreenshotsAndRefetch() {
        ActAppDetail a = open(1);
        shown(a, "更新：2024-05-18");
        shown(a, "作者：北冥游戏工作室");
        shown(a, "版本：2.3.0");
        shown(a, "1. 新增门派副本\n2. 修复组队掉线");
        // The fragment is read directly to reach the expandable description and the
        // four-screenshot pager.
        FragAppDetail f = frag(a, FragAppDetail.class);
        String desc = ((TextView) f.loading_layout.findViewById(R.id.expandable_text)).getText().toString();
        assertTrue(desc.startsWith("一款国风仙侠角色扮演游戏。"));
        assertEquals(4, f.pager.getAdapter().getCount());
        shown(a, "仙侠").performClick();
        // A tag click starts ActTagApps with the tag text in the "tag" extra.
        Intent tag = next(a);
        assertEquals(ActTagApps.class.getName(), tag.getComponent().getClassName());
        assertEquals("仙侠", tag.getStringExtra("tag"));
        shown(open(3), "作者：用户上传");
        FragAppDetail g = frag(open(7), FragAppDetail.class);
        // For app 7 the test only waits until the loading layout switches to its content view.
        until(() -> g.loading_layout.isShowContentView());
        // An App with id 0 and empty tag and image lists, passed directly, ends in the
        // network-error text.
        String app0 = "{id:0,packageName:'x',fileUrl:'u',tagList:[],images:[]}";
        ActAppDetail b = open(new Intent().putExtra("app", new Gson().fromJson(app0, App.class)));
        shown(b, "网络不给力，请稍后再试");
    }

    @Test
    public void relatedAppsOfTheCategoryGetTheirDownloadStatus() {
        ActAppDetail a = open(1);
        FragAppDetail f = frag(a, FragAppDetail.class);
        shown(a, "龙域征途");
        a.findViewById(R.id.btn_random).performClick();
        // After btn_random the related grid for app 1 holds one cell, and tapping it opens the
        // detail of app 5.
        assertEquals(1, f.installRecyclerView.getChildCount());
        View cell = f.installRecyclerView.getChildAt(0);
        cell.performClick();
        assertEquals(5, ((App) next(a).getSerializableExtra("app")).getId());
        View btn = cell.findViewById(R.id.btn_download);
        btn.performClick();
        // The download button's background first becomes an AnimationDrawable and is then replaced
        // by the quick_install_icon drawable.
        until(() -> btn.getBackground() instanceof AnimationDrawable);
        until(() -> shadowOf(btn.getBackground()).getCreatedFromResId() == R.drawable.quick_install_icon);
        // App 9's category has no related apps, so the empty text shows.
        shown(open(9), "暂无内容");
        ActAppDetail tools = open(12);
        RecyclerView grid = frag(tools, FragAppDetail.class).installRecyclerView;
        // App 12's grid shows four related apps. A shuffle may return the same order, so the test
        // clicks up to 20 times, idling 50 ms each time, until the titles change.
        until(() -> grid.getChildCount() == 4);
        String before = titles(grid);
        for (int i = 0; i < 20 && before.equals(titles(grid)); i++) {
            tools.findViewById(R.id.btn_random).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotEquals(before, titles(grid));
    }

    @Test
    public void bannerIsDestroyedWithTheScreen() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActAppDetail_.class).putExtra("appId", 1);
        ActivityController<ActAppDetail_> c = Robolectric.buildActivity(ActAppDetail_.class, it).setup();
        // The banner is the first child of adContainer. Destroying the activity must leave it with
        // no children.
        ViewGroup banner = (ViewGroup) c.get().adContainer.getChildAt(0);
        until(() -> banner.getChildCount() > 0);
        c.destroy();
        assertEquals(0, banner.getChildCount());
    }

    private static String titles(RecyclerView grid) {
        // Joins the titles in child order, so any reorder or swap of a cell changes the string.
        String titles = "";
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles += ((TextView) grid.getChildAt(i).findViewById(R.id.tv_title)).getText();
        }
        return titles;
    }

    @Test
    public void likeNeedsLoginTogglesAtOnceAndTheServerKeepsIt() {
        ActAppDetail a = open(2);
        // Logged out, a like click opens ActLogin_ and shows a toast instead of toggling.
        a.btnLike.performClick();
        assertEquals(ActLogin_.class.getName(), next(a).getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        login("seed-token-1");
        a.btnLike.performClick();
        // The toggle shows at once, before the server answers; the blocking isFavApp query then
        // confirms the server stored it.
        assertTrue(a.btnLike.isSelected());
        until(() -> ApiClient.getInstance().getService().isFavApp(2).toBlocking().single().getResult());
        ActAppDetail b = open(2);
        // A fresh screen reads the like state from the server.
        until(() -> b.btnLike.isSelected());
        login("bad");
        // With the token "bad" the unlike shows at once, then reverts to selected when the server
        // call fails.
        b.btnLike.performClick();
        assertFalse(b.btnLike.isSelected());
        until(() -> b.btnLike.isSelected());
    }

    @Test
    public void shareSendsTheNameAndLink() {
        ActAppDetail a = open(1);
        a.btnShare.performClick();
        // Share starts a chooser whose EXTRA_INTENT carries the send intent; its text is the app
        // name, a space, and the file URL.
        Intent send = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("剑侠传说 " + a.app.getFileUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void commentsPageRatesListsRepliesAndNewComments() {
        ActAppDetail a = open(1);
        a.pager.setCurrentItem(1);
        // App 1's comment page shows an average of 4.0 from 3 ratings; clicking a comment row
        // (three parents above its text) sets the generic hint.
        shown(a, "4.0");
        shown(a, "3人评价");
        ((View) shown(a, "组队偶尔掉线").getParent().getParent().getParent()).performClick();
        assertEquals("我也说一句...", a.editText.getHint().toString());
        // Clicking a reply line targets its author, and the hint becomes "回复：老白".
        shown(a, "老白: 同感，配乐也好听").performClick();
        assertEquals("回复：老白", a.editText.getHint().toString());
        a.editText.setText("我也觉得");
        a.findViewById(R.id.btn_send).performClick();
        // Sending while logged out opens login; after login, the same send posts the reply and it
        // shows as "nick: text".
        assertEquals(ActLogin_.class.getName(), next(a).getComponent().getClassName());
        login("seed-token-1");
        a.findViewById(R.id.btn_send).performClick();
        shown(a, "测试用户: 我也觉得");
        a.btn_post_comment.performClick();
        // The post button starts ActCommentCreate with appId 1. Running that activity here and
        // sending from it must add the new comment to this screen's list.
        Intent it = next(a);
        assertEquals(1, it.getIntExtra("appId", 0));
        Activity c = Robolectric.buildActivity(ActCommentCreate_.class, it).setup().get();
        ((EditText) c.findViewById(R.id.edit_content)).setText("新来的评论");
        ((RatingBar) c.findViewById(R.id.rb)).setRating(4);
        c.findViewById(R.id.btn_send).performClick();
        shown(a, "新来的评论");
        shown(open(7), "0人评价");
    }

    @Test
    public void backClosesTheReplyBoxFirstAndTheTitleFadesInOnCollapse() {
        ActAppDetail a = open(3);
        // With the app bar expanded the nav title is fully transparent; collapsing it without
        // animation brings the alpha to 1.
        assertEquals(0, a.tvNavTitle.getAlpha(), 0);
        a.appbar.setExpanded(false, false);
        until(() -> a.tvNavTitle.getAlpha() == 1);
        // The first back closes the open reply box without finishing; only the second back
        // finishes.
        a.showKeyboard(new Comment());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.dispatchKeyEvent(back);
        assertEquals(View.GONE, a.llKeyboard.getVisibility());
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(back);
        assertTrue(a.isFinishing());
        // Opened with fromAd, the back icon starts ActMain_ instead of just closing.
        ActAppDetail b = open(new Intent().putExtra("appId", 3).putExtra("fromAd", true));
        b.ivBack.performClick();
        assertEquals(ActMain_.class.getName(), next(b).getComponent().getClassName());
    }

    @Test
    public void downloadButtonFollowsTheDownloadAndTheIconOpensTheManager() {
        ActAppDetail a = open(4);
        // App 4's button starts at "下载", reaches DOWNLOADING after a click, and shows "安装" once
        // the download completes.
        assertEquals("下载", a.btn_progress_download.getCurrentText());
        a.btn_progress_download.performClick();
        until(() -> a.btn_progress_download.getState() == AnimDownloadProgressButton.DOWNLOADING);
        until(() -> "安装".equals(a.btn_progress_download.getCurrentText()));
        // The separate download icon opens the download manager.
        a.btnDownload.performClick();
        assertEquals(ActAppDownloadManager_.class.getName(), next(a).getComponent().getClassName());
    }
}
