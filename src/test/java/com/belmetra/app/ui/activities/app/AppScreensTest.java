/*
 * Checks the download-manager and tag-app screens against the stub server. The first test starts
 * downloads through one AppListDownloadButton and waits on the shared FileDownloadManager list. It
 * then checks that the manager's two pages list the unfinished and finished downloads, and that
 * the radio tabs and the pager follow each other. The second test opens ActTagApps with a tag
 * extra and reads its list.
 */
package com.belmetra.app.ui.activities.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.belmetra.app.R;
import com.belmetra.app.bean.App;
import com.belmetra.app.download.*;
import com.belmetra.app.ui.AppListDownloadButton;
import com.belmetra.app.ui.viewholders.CommonAppViewHolder;
import com.belmetra.stubserver.StubServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.List;

import static com.belmetra.app.api.ApiClient.getInstance;
import static com.belmetra.app.UiWait.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted().reset();
    }

    @Test
    public void downloadManagerPagesFollowTabs() throws Exception {
        FileDownloadManager m = Core.getInstance().getFileDownloadManager();
        AppListDownloadButton button = new AppListDownloadButton(RuntimeEnvironment.getApplication());
        // Fetches the rank list with a blocking call; one button is reused through setApp and
        // clicked only for apps 1 and 16.
        for (App app : getInstance().getService().getApps("rank", null).toBlocking().single()) {
            if (app.getId() == 1 || app.getId() == 16) { // 16: no APK
                button.setApp(app);
                button.performClick();
            }
        }
        // Waits until both entries exist: the first finished, the second at state 5, which is
        // where app 16 ends up without an APK.
        until(() -> {
            List<App> l = m.getResourceList();
            return l.size() == 2 && l.get(0).isFinished() && l.get(1).getState() == 5;
        });
        ActAppDownloadManager_ a = buildActivity(ActAppDownloadManager_.class).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        // Page 0 (unfinished) must list 离线地图 and page 1 (finished) 剑侠传说, one row each.
        until(() -> pager.getChildCount() == 2);
        String[] names = {"离线地图", "剑侠传说"};
        for (int i = 0; i < 2; i++) {
            RecyclerView lv = (RecyclerView) pager.getChildAt(i);
            until(() -> lv.getChildCount() == 1);
            assertEquals(names[i], ((TextView) lv.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        }
        RadioGroup tabs = a.findViewById(R.id.page_tabs);
        // Checking the finished tab selects page 1, and moving the pager to page 0 checks the
        // unfinished tab.
        tabs.check(R.id.rb_finished);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(R.id.rb_unfinished, tabs.getCheckedRadioButtonId());
    }

    @Test
    public void tagApps() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActTagApps.class).putExtra("tag", "单机");
        ActTagApps a = buildActivity(ActTagApps.class, it).setup().get();
        CommonAppViewHolder h = row(a, 0);
        // For the tag 单机 the first row is "Star Runner", the screen title is the tag, and the list
        // holds four apps.
        assertEquals("Star Runner", h.title.getText().toString());
        assertEquals("单机", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.lv)).getAdapter().getItemCount());
    }
}
