package com.belmetra.app.ui.activities.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;

import com.belmetra.app.R;
import com.belmetra.app.bean.User;
import com.belmetra.app.event.UserCreateProductCommentEvent;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.ui.activities.account.ActLogin_;
import com.belmetra.app.ui.activities.account.Wait;
import com.belmetra.stubserver.StubServer;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActCommentCreateTest {
    private UserCreateProductCommentEvent event;

    public void onEvent(UserCreateProductCommentEvent e) {
        event = e;
    }

    @Before
    public void setUp() {
        StubServer.ensureStarted().reset();
        DataProvider.getInstance().login(new Gson().fromJson("{id:1,token:'seed-token-1'}", User.class), true);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private ActCommentCreate open(int appId) {
        return Robolectric.buildActivity(ActCommentCreate_.class,
                ActCommentCreate_.intent(RuntimeEnvironment.getApplication()).appId(appId).get()).setup().get();
    }

    @Test
    public void loggedOutOpensLoginAndCloses() {
        DataProvider.getInstance().logout();
        ActCommentCreate act = open(3);
        assertTrue(act.isFinishing());
        assertEquals(ActLogin_.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendNeedsARatingAnd3To300CharactersAndZeroSnapsToOne() {
        ActCommentCreate act = open(3);
        act.editContent.setText("好玩的");
        assertFalse(act.btnSend.isEnabled());
        act.rb.setRating(3);
        assertTrue(act.btnSend.isEnabled());
        act.editContent.setText("好玩");
        assertFalse(act.btnSend.isEnabled());
        act.editContent.setText(new String(new char[300]).replace('\0', 'a'));
        assertTrue(act.btnSend.isEnabled());
        act.editContent.append("a");
        assertFalse(act.btnSend.isEnabled());
        act.editContent.setText("好玩的");
        act.rb.setRating(0);
        assertEquals(1f, act.rb.getRating(), 0);
        assertTrue(act.btnSend.isEnabled());
    }

    private static String picture(String name, int side) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(side);
        for (int i = 0; i < side * side; i++) image.setRGB(i % side, i / side, random.nextInt());
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    /** Taps the add tile and answers the picker with those paths; returns the count it allowed. */
    private static int pick(ActCommentCreate act, String... paths) {
        ListAdapter adapter = act.gv.getAdapter();
        act.gv.performItemClick(null, adapter.getCount() - 1, 0);
        ShadowActivity.IntentForResult it = shadowOf(act).getNextStartedActivityForResult();
        ArrayList<String> result = new ArrayList<>(java.util.Arrays.asList(paths));
        shadowOf(act).receiveResult(it.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
        return it.intent.getIntExtra("max_select_count", 0);
    }

    @Test
    public void upToFourImagesAreCompressedWhenLargeAndSentEachAsAPart() throws Exception {
        ActCommentCreate act = open(3);
        String big = picture("big.png", 600), small = picture("small.png", 40);
        assertTrue(new File(big).length() >= 512000);
        assertEquals(4, pick(act, big, small, small));
        assertEquals(4, act.gv.getAdapter().getCount());
        assertEquals(1, pick(act, small));
        assertEquals(4, act.gv.getAdapter().getCount());
        assertFalse(act.gv.getAdapter().getItem(3) == null);
        act.gv.getAdapter().getView(3, null, act.gv).findViewById(R.id.btn_delete).performClick();
        assertEquals(4, act.gv.getAdapter().getCount());
        assertEquals(1, pick(act, small));

        act.editContent.setText("画面很好看");
        act.rb.setRating(4);
        act.btnSend.performClick();
        Wait.until(() -> event != null);
        assertEquals(3, event.comment.getAppId());
        assertTrue(act.isFinishing());
        assertTrue(new File(act.getFilesDir(), "uploads/compresses").list().length == 1);
        for (int i = 1; i <= 5; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/img/comment/"
                    + event.comment.getId() + "-" + i + ".jpg").openConnection();
            assertEquals(i <= 4 ? 200 : 404, c.getResponseCode());
        }
    }

    @Test
    public void serverErrorIsToastedAndBackWithTextAsks() throws Exception {
        ActCommentCreate act = open(999);
        act.editContent.setText("画面很好看");
        act.rb.setRating(4);
        act.btnSend.performClick();
        Wait.until(() -> "发表评价失败：应用不存在".equals(ShadowToast.getTextOfLatestToast()));
        act.findViewById(R.id.btn_back).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(act.isFinishing());
    }
}
