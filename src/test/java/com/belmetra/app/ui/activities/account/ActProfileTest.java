package com.belmetra.app.ui.activities.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belmetra.app.R;
import com.belmetra.app.bean.User;
import com.belmetra.app.event.UserInfoChangeEvent;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.ui.activities.common.ClipPictureActivity;
import com.belmetra.stubserver.StubServer;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActProfileTest {
    private int changes;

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
        EventBus.getDefault().unregister(this);
    }

    private ActProfile open(int id) throws Exception {
        DataProvider.getInstance().login(new Gson().fromJson("{id:" + id + ",token:'seed-token-" + id + "'}", User.class), true);
        ActProfile act = Robolectric.setupActivity(ActProfile_.class);
        Wait.until(() -> act.tvNick.length() > 0);
        return act;
    }

    private static void edit(ActProfile act, int button, String text) {
        act.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_nick)).setText(text);
        ok(dialog);
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithTheReloadedUser() throws Exception {
        ActProfile act = open(3);
        assertEquals("老白 保密 路过 未绑定手机", act.tvNick.getText() + " " + act.tvGender.getText() + " "
                + act.tvSign.getText() + " " + act.tvPhone.getText());
        assertEquals("seed-token-3", DataProvider.getInstance().getUser().getToken());
    }

    @Test
    public void nickAndSignTake2To20Characters() throws Exception {
        ActProfile act = open(1);
        edit(act, R.id.btn_nick, "");
        assertEquals("请输入昵称！", ShadowToast.getTextOfLatestToast());
        edit(act, R.id.btn_nick, "123456789012345678901");
        assertEquals("昵称请保持在2-20个字符以内", ShadowToast.getTextOfLatestToast());
        edit(act, R.id.btn_sign, "");
        assertEquals("不能为空！", ShadowToast.getTextOfLatestToast());
        edit(act, R.id.btn_sign, "签");
        assertEquals("签名请保持在2-20个字符以内", ShadowToast.getTextOfLatestToast());
        edit(act, R.id.btn_nick, "新昵称");
        Wait.until(() -> changes == 1);
        edit(act, R.id.btn_sign, "新的签名");
        Wait.until(() -> changes == 2);
        assertEquals("新昵称 新的签名", act.tvNick.getText() + " " + act.tvSign.getText());
        assertEquals("新昵称", open(1).tvNick.getText());
    }

    @Test
    public void genderSendsOnlyAChange() throws Exception {
        ActProfile act = open(1);
        for (int item : new int[]{-1, 1, 2}) {
            assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            act.findViewById(R.id.btn_gender).performClick();
            if (item >= 0) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            ok(ShadowAlertDialog.getLatestAlertDialog());
        }
        Wait.until(() -> changes == 1);
        assertEquals("女", act.tvGender.getText());
        assertEquals(2, DataProvider.getInstance().getUser().getGender());
    }

    @Test
    public void avatarIsPickedCroppedSquareAndUploaded() throws Exception {
        File picture = new File(Robolectric.setupActivity(Activity.class).getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        ActProfile act = open(1);
        act.findViewById(R.id.btn_avatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(1, pick.intent.getIntExtra("max_select_count", 0));
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "select_result", new ArrayList<>(Collections.singletonList(picture.getPath()))));
        ShadowActivity.IntentForResult crop = shadowOf(act).getNextStartedActivityForResult();
        ShadowActivity clip = shadowOf(Robolectric.buildActivity(ClipPictureActivity.class, crop.intent).setup().get());
        File cropped = new File(clip.getResultIntent().getStringExtra("path"));
        assertTrue(cropped.getPath().startsWith(act.getFilesDir().getPath()) && cropped.length() > 0);
        shadowOf(act).receiveResult(crop.intent, clip.getResultCode(), clip.getResultIntent());
        Wait.until(() -> changes == 1);
        assertTrue(DataProvider.getInstance().getUser().getAvatarThumbUrl().contains("/img/avatar/1-1.jpg"));
    }

    @Test
    public void logoutClearsTheLoginAfterTheConfirm() throws Exception {
        ActProfile act = open(1);
        act.findViewById(R.id.tv_logout).performClick();
        assertTrue(DataProvider.getInstance().isLogin());
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(DataProvider.getInstance().isLogin());
        assertTrue(act.isFinishing());
    }
}
