package com.belmetra.app.ui.activities.account;

import com.belmetra.app.R;
import com.belmetra.app.event.LoginEvent;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.stubserver.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ActLoginTest {
    private LoginEvent event;

    public void onEvent(LoginEvent e) {
        event = e;
    }

    @Before
    public void setUp() {
        StubServer.ensureStarted().reset();
        DataProvider.getInstance().logout();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private ActLogin login(String name, String password) {
        ActLogin act = Robolectric.setupActivity(ActLogin_.class);
        act.editName.setText(name);
        act.editPassword.setText(password);
        act.findViewById(R.id.btn_login).performClick();
        return act;
    }

    @Test
    public void rightPasswordStoresUserAndTokenAndCloses() throws Exception {
        ActLogin act = login("tester", "123456");
        Wait.until(act::isFinishing);
        assertTrue(DataProvider.getInstance().isLogin());
        assertEquals("测试用户", DataProvider.getInstance().getUser().getNick());
        assertNotNull(event);
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        ActLogin act = login("tester", "654321");
        Wait.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.isFinishing());
        assertFalse(DataProvider.getInstance().isLogin());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        login("tester", "");
        assertEquals("请输入用户名和密码！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
