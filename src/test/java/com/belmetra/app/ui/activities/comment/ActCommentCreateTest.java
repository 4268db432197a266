/*
 * Tests the comment-creation activity: the login gate, send enabling by text length, the minimum
 * rating, image picking with compression and upload, and the confirm-on-back dialog. setUp resets
 * the stub server and logs in as user 1. The test object itself subscribes to EventBus to capture
 * the event the activity posts after a successful send. pick drives the image-selector round trip:
 * it clicks the last grid cell, takes the started-for-result intent, and returns the chosen paths
 * as the result.
 */
package com.belmetra.app.ui.activities.comment;

import android.app.Activity;
import android.content.Intent;

import com.belmetra.app.R;
import com.belmetra.app.UiWait;
import com.belmetra.app.bean.User;
import com.belmetra.app.event.UserCreateProductCommentEvent;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.ui.activities.account.*;
import com.belmetra.stubserver.StubServer;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.*;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActCommentCreateTest {
    /**
     * Stays null until a comment is created.
     */
    private UserCreateProductCommentEvent event;

    /**
     * EventBus 2.x finds this handler by its onEvent name and parameter type.
     */
    public void onEvent(UserCreateProductCommentEvent e) {
        event = e;
    }

    @Before
    public void setUp() {
        StubServer.ensureStarted().reset();
        DataProvider.getInstance().login(new Gson().fromJson("{id:1,token:'seed-token-1'}", User.class), true);
    }

    private ActCommentCreate open(int appId) {
        // The generated intent builder puts appId on the launch intent.
        return Robolectric.buildActivity(ActCommentCreate_.class,
                ActCommentCreate_.intent(RuntimeEnvironment.getApplication()).appId(appId).get()).setup().get();
    }

    @Test
    public void loggedOutOpensLoginAndCloses() {
        DataProvider.getInstance().logout();
        ActCommentCreate act = open(3);
        // Logged out, the activity finishes right away and starts ActLogin_.
        assertTrue(act.isFinishing());
        assertEquals(ActLogin_.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendNeeds3To300CharsRatingOpensAndSnapsTo1() {
        ActCommentCreate act = open(3);
        // The rating starts at 1.
        assertEquals(1f, act.rb.getRating(), 0);
        // The send button is enabled only for 3 to 300 characters: 2 is disabled, 3 is enabled and
        // 301 (null chars) is disabled again.
        act.editContent.setText("好玩");
        assertFalse(act.btnSend.isEnabled());
        act.editContent.setText("好玩的");
        assertTrue(act.btnSend.isEnabled());
        act.editContent.setText(new String(new char[301]));
        assertFalse(act.btnSend.isEnabled());
        act.editContent.setText("好玩的");
        // Setting the rating to 0 snaps it back to 1, and send stays enabled.
        act.rb.setRating(0);
        assertEquals(1f, act.rb.getRating(), 0);
        assertTrue(act.btnSend.isEnabled());
    }

    private static int pick(ActCommentCreate act, String... paths) {
        // The last grid cell is the add cell; clicking it starts the image selector for a result.
        act.gv.performItemClick(null, act.gv.getCount() - 1, 0);
        ShadowActivity.IntentForResult it = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).receiveResult(it.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
        // Returns the selector's max_select_count, the number of free slots: 4 with an empty grid,
        // 1 after three images.
        return it.intent.getIntExtra("max_select_count", 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void upTo4ImagesLargeOnesCompressedEachAPart() throws Exception {
        ActCommentCreate act = open(3);
        String big = UiWait.picture("big.png", 600, 600), small = UiWait.picture("small.png", 40, 40);
        // Three images plus one leave no add cell, so the grid holds 4 items and item 3 has a
        // photo; deleting it frees one slot again.
        assertEquals(4, pick(act, big, small, small));
        assertEquals(1, pick(act, small));
        assertEquals(4, act.gv.getCount());
        assertNotNull(((ActCommentCreate.ImageWrapper) act.gv.getItemAtPosition(3)).photo);
        act.gv.getAdapter().getView(3, null, act.gv).findViewById(R.id.btn_delete).performClick();
        assertEquals(1, pick(act, small));
        act.editContent.setText("画面很好看");
        act.rb.setRating(4);
        // Registered only around the send, so other tests don't receive the event.
        EventBus.getDefault().register(this);
        act.btnSend.performClick();
        UiWait.until(() -> event != null);
        EventBus.getDefault().unregister(this);
        assertEquals(3, event.comment.getAppId());
        assertTrue(act.isFinishing());
        // Only the 600×600 picture is large enough to compress, so exactly one compressed file
        // remains.
        assertEquals(1, new File(act.getFilesDir(), "uploads/compresses").list().length);
        // Each of the four images is uploaded as its own part, so the stub server serves
        // <commentId>-1 to -4 and answers 404 for -5.
        for (int i = 1; i <= 5; i++) {
            URL url = new URL("http://127.0.0.1:18080/img/comment/" + event.comment.getId() + "-" + i + ".jpg");
            assertEquals(i <= 4 ? 200 : 404, ((HttpURLConnection) url.openConnection()).getResponseCode());
        }
    }

    @Test
    public void backWithOnlyImagesAsks() {
        ActCommentCreate act = open(3);
        // The path need not exist; with images but no text, back still opens the confirm dialog.
        pick(act, "/sdcard/a.jpg");
        act.findViewById(R.id.btn_back).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(act.isFinishing());
    }

    @Test
    public void serverErrorToastedBackWithTextAsks() throws Exception {
        // App 999 is unknown, so the server error shows in a toast; the typed text makes back ask
        // instead of closing.
        ActCommentCreate act = open(999);
        act.editContent.setText("画面很好看");
        act.rb.setRating(4);
        act.btnSend.performClick();
        UiWait.until(() -> "发表评价失败：应用不存在".equals(ShadowToast.getTextOfLatestToast()));
        act.findViewById(R.id.btn_back).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(act.isFinishing());
    }
}
