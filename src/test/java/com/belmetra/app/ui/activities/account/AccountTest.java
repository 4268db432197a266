/*
 * Runs login and the profile screen against the stub server. The test instance is subscribed to
 * the default EventBus from setUp to tearDown and counts LoginEvent and UserInfoChangeEvent posts,
 * which tests wait on to know an update has gone through. Profile cases first store a login with a
 * token for a given user id, then open ActProfile and wait until the nick is filled in.
 */
package com.belmetra.app.ui.activities.account;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belmetra.app.R;
import com.belmetra.app.UiWait;
import com.belmetra.app.bean.User;
import com.belmetra.app.event.*;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.ui.activities.common.ClipPictureActivity;
import com.belmetra.stubserver.StubServer;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private int changes, logins;

    /**
     * EventBus finds these handlers by their public onEvent name and parameter type.
     */
    public void onEvent(LoginEvent e) {
        logins++;
    }

    public void onEvent(UserInfoChangeEvent e) {
        changes++;
    }

    @Before
    public void setUp() {
        StubServer.ensureStarted().reset();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering stops an old test instance from counting the next test's events.
        EventBus.getDefault().unregister(this);
    }

    private static ActLogin login(String name, String password) {
        ActLogin act = Robolectric.setupActivity(ActLogin_.class);
        act.editName.setText(name);
        act.editPassword.setText(password);
        act.findViewById(R.id.btn_login).performClick();
        return act;
    }

    @Test
    public void loginStoresUserAndTokenAndCloses() throws Exception {
        ActLogin act = login("tester", "123456");
        UiWait.until(act::isFinishing);
        assertEquals(1, logins);
        assertTrue(DataProvider.getInstance().isLogin());
        assertEquals("测试用户", DataProvider.getInstance().getUser().getNick());
    }

    @Test
    public void loginRefusesEmptyAndShowsServerError() throws Exception {
        // An empty password is refused on the device: a toast and no dialog at all.
        login("tester", "");
        assertEquals("请输入用户名和密码！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        ActLogin act = login("tester", "654321");
        // A wrong password reaches the server; the error toast arrives later, so it is polled for.
        UiWait.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.isFinishing() || DataProvider.getInstance().isLogin());
    }

    private ActProfile open(int id) throws Exception {
        // Stores a user with only an id and a token; the rest of the profile must come from the
        // server, which the wait on tvNick shows.
        DataProvider.getInstance().login(new Gson().fromJson("{id:" + id + ",token:'seed-token-" + id + "'}", User.class), true);
        ActProfile act = Robolectric.setupActivity(ActProfile_.class);
        UiWait.until(() -> act.tvNick.length() > 0);
        return act;
    }

    private static void ok() {
        // Clicks the positive button of the latest alert dialog and idles the looper so its click
        // handler runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a field's dialog, types into its edit_nick box (the same id for nick and sign),
     * confirms and returns the latest toast text.
     */
    private static String edit(ActProfile act, int button, String text) {
        act.findViewById(button).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_nick)).setText(text);
        ok();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsReloadedUserLogsOutAfterConfirm() throws Exception {
        ActProfile act = open(3);
        assertEquals("老白 保密 路过 未绑定手机", act.tvNick.getText() + " " + act.tvGender.getText() + " "
                + act.tvSign.getText() + " " + act.tvPhone.getText());
        act.findViewById(R.id.tv_logout).performClick();
        // Logout asks first: the user stays logged in until the dialog is confirmed.
        assertTrue(DataProvider.getInstance().isLogin());
        ok();
        assertFalse(DataProvider.getInstance().isLogin());
        assertTrue(act.isFinishing());
    }

    @Test
    public void nickAndSignTake2To20Chars() throws Exception {
        ActProfile act = open(1);
        assertEquals("请输入昵称！", edit(act, R.id.btn_nick, ""));
        // 21 characters is one over the limit; "签" is one character, one under 2.
        assertEquals("昵称请保持在2-20个字符以内", edit(act, R.id.btn_nick, "123456789012345678901"));
        assertEquals("不能为空！", edit(act, R.id.btn_sign, ""));
        assertEquals("签名请保持在2-20个字符以内", edit(act, R.id.btn_sign, "签"));
        edit(act, R.id.btn_nick, "新昵称");
        UiWait.until(() -> changes == 1);
        edit(act, R.id.btn_sign, "新的签名");
        UiWait.until(() -> changes == 2);
        assertEquals("新昵称 新的签名", act.tvNick.getText() + " " + act.tvSign.getText());
        // A second profile screen reloads the user from the server, showing the change was kept
        // and not only displayed.
        assertEquals("新昵称", open(1).tvNick.getText().toString());
    }

    @Test
    public void genderSendsOnlyAChange() throws Exception {
        ActProfile act = open(1);
        // Confirms once with no pick, then with items 1 and 2; only one change event is expected,
        // so a confirm that leaves the gender as it was sends no update.
        for (int item : new int[]{-1, 1, 2}) {
            assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            act.findViewById(R.id.btn_gender).performClick();
            if (item >= 0) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            ok();
        }
        UiWait.until(() -> changes == 1);
        assertEquals("女", act.tvGender.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarIsPickedCroppedUploaded() throws Exception {
        // Writes a 300 × 200 PNG into the device's Pictures folder for the picker result.
        String picture = UiWait.picture("photo.png", 300, 200);
        ActProfile act = open(1);
        act.findViewById(R.id.btn_avatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(1, pick.intent.getIntExtra("max_select_count", 0));
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "select_result", new ArrayList<>(Collections.singletonList(picture))));
        ShadowActivity.IntentForResult crop = shadowOf(act).getNextStartedActivityForResult();
        // The crop screen runs with the recorded intent and its result is handed back; the cropped
        // file must lie in the app's files directory.
        ShadowActivity clip = shadowOf(Robolectric.buildActivity(ClipPictureActivity.class, crop.intent).setup().get());
        assertTrue(clip.getResultIntent().getStringExtra("path").startsWith(act.getFilesDir().getPath()));
        shadowOf(act).receiveResult(crop.intent, clip.getResultCode(), clip.getResultIntent());
        UiWait.until(() -> changes == 1);
        assertTrue(DataProvider.getInstance().getUser().getAvatarThumbUrl().endsWith("/img/avatar/1-1.jpg"));
    }
}
