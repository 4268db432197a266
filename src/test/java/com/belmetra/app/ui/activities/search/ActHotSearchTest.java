package com.belmetra.app.ui.activities.search;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belmetra.app.R;
import com.belmetra.app.api.ApiClient;
import com.belmetra.app.ui.viewholders.RankAppViewHolder;
import com.belmetra.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.belmetra.app.ui.activities.main.TabScreensTest.list;
import static com.belmetra.app.ui.activities.main.TabScreensTest.row;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActHotSearchTest {

    @Test
    public void listsTheMostSearchedAppsByTheServersCounts() {
        StubServer.ensureStarted().reset();
        // 消消乐园 (75 searches) passes Star Runner (120)
        for (int i = 0; i < 50; i++) {
            ApiClient.getInstance().getService().addSearchCount(3).toBlocking().single();
        }
        ActHotSearch_ a = Robolectric.buildActivity(ActHotSearch_.class).setup().get();
        RecyclerView lv = list(a);
        assertEquals("热门搜索", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        String[] top = {"微聊", "消消乐园", "Star Runner"};
        for (int i = 0; i < 3; i++) {
            RankAppViewHolder h = row(lv, i);
            assertEquals(top[i], h.title.getText().toString());
            assertEquals("" + (i + 1), h.rank.getText().toString());
        }
    }
}
