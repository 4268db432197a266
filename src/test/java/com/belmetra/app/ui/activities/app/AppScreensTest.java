package com.belmetra.app.ui.activities.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmetra.app.R;
import com.belmetra.app.api.ApiClient;
import com.belmetra.app.bean.App;
import com.belmetra.app.download.Core;
import com.belmetra.app.download.FileDownloadManager;
import com.belmetra.app.ui.AppListDownloadButton;
import com.belmetra.app.ui.activities.main.UiWait;
import com.belmetra.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.belmetra.app.ui.activities.main.TabScreensTest.list;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted().reset();
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void downloadManagerPagesUnfinishedAndFinishedDownloadsInStepWithItsTabs() {
        FileDownloadManager m = Core.getInstance().getFileDownloadManager();
        for (App app : ApiClient.getInstance().getService().getApps("rank", null).toBlocking().single()) {
            if (app.getId() == 1 || app.getId() == 16) m.startResourceDownload(app, false);
        }
        UiWait.until(() -> {
            List<App> l = m.getResourceList();
            return l.size() == 2 && l.get(0).isFinished() && l.get(1).getState() == 5;
        });
        ActAppDownloadManager_ a = Robolectric.buildActivity(ActAppDownloadManager_.class).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        UiWait.until(() -> pager.getChildCount() == 2);
        String[] names = {"离线地图", "剑侠传说"};
        for (int i = 0; i < 2; i++) {
            RecyclerView lv = (RecyclerView) pager.getChildAt(i);
            UiWait.until(() -> lv.getChildCount() == 1);
            assertEquals(names[i], title(lv.getChildAt(0)));
            assertTrue(lv.getChildAt(0).findViewById(R.id.btn_download) instanceof AppListDownloadButton);
        }
        RadioGroup tabs = a.findViewById(R.id.page_tabs);
        tabs.check(tabs.getChildAt(1).getId());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
    }

    @Test
    public void tagAppsListTheAppsOfTheTag() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActTagApps.class).putExtra("tag", "单机");
        ActTagApps a = Robolectric.buildActivity(ActTagApps.class, it).setup().get();
        RecyclerView lv = list(a);
        assertEquals("单机", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        List<App> apps = ApiClient.getInstance().getService().getApps(null, "单机").toBlocking().single();
        assertEquals(4, apps.size());
        assertEquals(apps.size(), lv.getAdapter().getItemCount());
        for (int i = 0; i < lv.getChildCount(); i++) {
            assertEquals(apps.get(i).getName(), title(lv.findViewHolderForAdapterPosition(i).itemView));
        }
    }
}
