/*
 * Checks that the hot-search screen ranks apps by search count. It restores the stub server's
 * seed, raises one app's count through the real API client, then opens the activity and checks the
 * title and rank of the first three rows.
 */
package com.belmetra.app.ui.activities.search;

import com.belmetra.app.api.ApiClient;
import com.belmetra.app.ui.viewholders.RankAppViewHolder;
import com.belmetra.stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static com.belmetra.app.UiWait.row;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActHotSearchTest {

    @Test
    public void mostSearchedFirst() throws Exception {
        // Resetting first keeps counts raised by earlier tests from changing this order.
        StubServer.ensureStarted().reset();
        for (int i = 0; i < 50; i++) { // 消消乐园: 75 + 50 searches, past Star Runner's 120
            ApiClient.getInstance().getService().addSearchCount(3).toBlocking().single();
        }
        ActHotSearch_ a = Robolectric.buildActivity(ActHotSearch_.class).setup().get();
        String[] top = {"微聊", "消消乐园", "Star Runner"};
        for (int i = 0; i < 3; i++) {
            RankAppViewHolder h = row(a, i);
            assertEquals(top[i], h.title.getText().toString());
            assertEquals("" + (i + 1), h.rank.getText().toString());
        }
    }
}
