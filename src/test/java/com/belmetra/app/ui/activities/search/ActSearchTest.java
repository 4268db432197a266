/*
 * Drives the search activity under Robolectric against the stub server on port 18080. Each test
 * opens the screen, acts on views by id, and polls with UiWait.until until the asynchronous UI
 * reaches the state it expects. The helpers cover typing until suggestions appear, reading which
 * LoadingLayout child is shown, and tapping a row until the server's hot list reorders. Tests that
 * stop the server check the failure paths, and the next setUp brings the server back.
 */
package com.belmetra.app.ui.activities.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belmetra.app.R;
import com.belmetra.app.api.ApiClient;
import com.belmetra.app.bean.App;
import com.belmetra.app.bean.AppSearchKeyword;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.ui.activities.app.ActAppDetail_;
import com.belmetra.app.ui.viewholders.CommonAppViewHolder;
import com.belmetra.app.ui.widgets.loading.CommonNetworkErrorView;
import com.belmetra.app.ui.widgets.loading.LoadingLayout;
import com.belmetra.app.ui.widgets.loading.WrapCommonLoadingView;
import com.belmetra.stubserver.StubServer;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.belmetra.app.UiWait.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActSearchTest {
    private StubServer server;
    private ActivityController<ActSearch_> ctl;
    private ActSearch_ act;

    @Before
    public void setUp() {
        // stop() removes the server from StubServer's running map, so ensureStarted builds a fresh
        // one after a test that stopped it; reset then restores the seed.
        server = StubServer.ensureStarted();
        server.reset();
    }

    private <T extends View> T v(int id) {
        return act.findViewById(id);
    }

    private void open() throws Exception {
        // ctl is kept so a test can destroy the activity later; setup() takes it through create,
        // start and resume.
        ctl = Robolectric.buildActivity(ActSearch_.class).setup();
        act = ctl.get();
        Thread.sleep(300); // the text's first (debounced) emission passes
        until(() -> true);
    }

    /** Whether the loading layout shows a view of this type (loading / error). */
    private boolean showing(Class<?> type) {
        // isShown() also needs every ancestor to be visible, so a VISIBLE child inside a hidden
        // loading layout does not count.
        ViewGroup ll = v(R.id.loading_layout);
        for (int i = 0; i < ll.getChildCount(); i++)
            if (type.isInstance(ll.getChildAt(i)) && ll.getChildAt(i).isShown()) return true;
        return false;
    }

    private void type(String text) throws Exception {
        ((EditText) v(R.id.edit_search)).setText(text);
        // Setting the text starts the suggestion request; the helper returns only once the list is
        // visible and has at least one row, so callers can take child 0.
        RecyclerView sug = v(R.id.lv_suggest);
        until(() -> sug.getVisibility() == View.VISIBLE && sug.getChildCount() > 0);
    }

    private String shown(GridView gv) {
        // Builds a comma-terminated snapshot of the grid adapter's keywords, compared before and
        // after a reshuffle.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < gv.getAdapter().getCount(); i++)
            s.append(((AppSearchKeyword) gv.getAdapter().getItem(i)).getKeyword()).append(',');
        return s.toString();
    }

    /** Taps the row of app a enough times to lift it above b in the server's hot list (seed counts). */
    private void tapCounts(View row, String a, String b, int taps) throws Exception {
        for (int i = 0; i < taps; i++) row.performClick();
        // getNextStartedActivity hands back the oldest start not yet read, so after several taps
        // this is the first tap's intent.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ActAppDetail_.class.getName(), next.getComponent().getClassName());
        assertEquals(a, ((App) next.getSerializableExtra("app")).getName());
        // The hot list is polled rather than read once, because it changes only after the server
        // has counted the taps; names are joined and compared by position.
        until(() -> {
            StringBuilder s = new StringBuilder();
            for (App x : ApiClient.getInstance().getService().getApps("hot", null).toBlocking().single())
                s.append(x.getName());
            return s.indexOf(a) < s.indexOf(b);
        });
    }

    @Test
    public void hotKeywordsAreFetchedCachedAndReshuffled() throws Exception {
        open();
        GridView gv = v(R.id.gv_hot_search);
        // The grid shows 9 keywords while DataProvider holds all 12 it received.
        until(() -> gv.getAdapter().getCount() == 9);
        assertEquals(12, DataProvider.getInstance().getKeywords().size());
        String first = shown(gv);
        // A reshuffle may repeat the same set, so up to 10 refresh clicks are tried before the
        // change is asserted.
        for (int i = 0; i < 10 && first.equals(shown(gv)); i++) v(R.id.phb).performClick();
        assertNotEquals(first, shown(gv));
        assertEquals(9, gv.getAdapter().getCount());
    }

    @Test
    public void hotKeywordsFailureIsToasted() throws Exception {
        // With the server down before the screen opens, the keyword fetch fails and must show a
        // toast.
        server.stop();
        open();
        until(() -> "获取热词搜索失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void keywordTapSearchesWithoutSuggestions() throws Exception {
        // A single keyword in DataProvider gives the grid one cell; getView builds that cell
        // directly instead of waiting for layout.
        DataProvider.getInstance().setKeywords(Arrays.asList(
                new Gson().fromJson("{keyword:'斗地主'}", AppSearchKeyword.class)));
        open();
        GridView gv = v(R.id.gv_hot_search);
        gv.getAdapter().getView(0, null, gv).performClick();
        RecyclerView lv = v(R.id.lv);
        until(() -> lv.getChildCount() == 1);
        // Sleeping past the debounce lets the text set by the tap emit; the suggestion list must
        // still stay hidden.
        Thread.sleep(300);
        until(() -> true);
        assertEquals(View.GONE, v(R.id.lv_suggest).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.loading_layout).getVisibility());
    }

    @Test
    public void suggestionsFollowTheTextAndOpenDetail() throws Exception {
        open();
        type("地图");
        ((EditText) v(R.id.edit_search)).setText("");
        // Clearing the text must bring back the content area and hide the suggestions.
        until(() -> v(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v(R.id.lv_suggest).getVisibility());
        type("地图");
        // 离线地图 is expected as the first suggestion for 地图 and must climb above 口袋课堂 after 3 taps.
        tapCounts(((RecyclerView) v(R.id.lv_suggest)).getChildAt(0), "离线地图", "口袋课堂", 3);
    }

    @Test
    public void searchShowsResultsEmptyAndError() throws Exception {
        open();
        // With empty text the search button does nothing visible: the loading layout stays GONE.
        v(R.id.btn_search).performClick();
        assertEquals(View.GONE, v(R.id.loading_layout).getVisibility());
        type("口袋");
        v(R.id.btn_search).performClick();
        LoadingLayout ll = v(R.id.loading_layout);
        // Checked right after the click, before the stub answers, so the loading view must appear
        // synchronously.
        assertTrue(showing(WrapCommonLoadingView.class));
        RecyclerView lv = v(R.id.lv);
        until(() -> ll.isShowContentView() && lv.getChildCount() == 1);
        CommonAppViewHolder h = (CommonAppViewHolder) lv.findViewHolderForAdapterPosition(0);
        h.btnDownload.performClick();
        // Child 1 of the download button is its caption, which reads 安装 once the APK has finished
        // downloading from the stub.
        until(() -> "安装".contentEquals(((TextView) h.btnDownload.getChildAt(1)).getText()));
        tapCounts(h.itemView, "口袋课堂", "围棋大师", 4);

        ((EditText) v(R.id.edit_search)).setText("没有这个应用");
        // The stub's search matches on lower-cased name substrings, so a text that no app name
        // contains yields an empty list, shown as tv_empty.
        v(R.id.btn_search).performClick();
        until(() -> v(R.id.tv_empty).isShown());
        server.stop();
        // With the server stopped, the same search fails and must show the network-error view.
        v(R.id.btn_search).performClick();
        until(() -> showing(CommonNetworkErrorView.class));
    }

    @Test
    public void suggestionsOutliveAFailureAndALateOneKeepsTheResults() throws Exception {
        open();
        // The 地图 suggestion request runs while the server is down; the one-second sleep lets it
        // fail before the server is started again.
        server.stop();
        ((EditText) v(R.id.edit_search)).setText("地图");
        Thread.sleep(1000);
        until(() -> true);
        StubServer.ensureStarted();
        // Suggestions for 口袋 still arriving shows that the suggestion stream survived the earlier
        // failure.
        type("口袋");
        ((EditText) v(R.id.edit_search)).setText("口袋课");
        // The search fires while a suggestion request for 口袋课 may still be pending.
        v(R.id.btn_search).performClick();
        RecyclerView lv = v(R.id.lv);
        until(() -> lv.getChildCount() == 1);
        // The wait lets that late suggestion answer arrive; it must not replace the results by
        // showing the suggestion list.
        Thread.sleep(500);
        until(() -> true);
        assertEquals(View.GONE, v(R.id.lv_suggest).getVisibility());
    }

    @Test
    public void clearAndBackUnwind() throws Exception {
        open();
        type("地图");
        // The clear button hides as INVISIBLE, not GONE, and the content area returns.
        v(R.id.btn_clear).performClick();
        until(() -> v(R.id.btn_clear).getVisibility() == View.INVISIBLE
                && v(R.id.ll_content).getVisibility() == View.VISIBLE);
        type("地图");
        v(R.id.btn_search).performClick();
        until(() -> v(R.id.loading_layout).getVisibility() == View.VISIBLE);
        // Back unwinds one level at a time: results go back to suggestions, the hardware back key
        // clears the text and shows content, and a third back finishes the activity.
        v(R.id.btn_nav_back).performClick();
        assertEquals(View.VISIBLE, v(R.id.lv_suggest).getVisibility());
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, v(R.id.ll_content).getVisibility());
        assertEquals("", ((EditText) v(R.id.edit_search)).getText().toString());
        v(R.id.btn_nav_back).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void hotSearchButtonOpensHotSearch() throws Exception {
        open();
        v(R.id.btn_hot_search).performClick();
        assertEquals(ActHotSearch_.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nativeAdShownAndDestroyedWithScreen() throws Exception {
        open();
        // The first child of ll_ad holds the native ad; destroying the activity through ctl must
        // empty it.
        ViewGroup ad = (ViewGroup) ((ViewGroup) v(R.id.ll_ad)).getChildAt(0);
        assertTrue(ad.getChildCount() > 0);
        ctl.destroy();
        assertEquals(0, ad.getChildCount());
    }
}
