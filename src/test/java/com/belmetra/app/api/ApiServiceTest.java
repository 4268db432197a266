package com.belmetra.app.api;

import com.belmetra.app.bean.App;
import com.belmetra.app.bean.Comment;
import com.belmetra.app.bean.User;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private ApiService api;

    @Before
    public void setUp() {
        StubServer.ensureStarted().reset();
        DataProvider.getInstance().logout();
        api = ApiClient.getInstance().getService();
    }

    @Test
    public void searchReturnsOnlyAppsWhoseNamesMatch() {
        List<App> apps = api.getSearch("地图").toBlocking().single();
        assertEquals(1, apps.size());
        assertEquals("离线地图", apps.get(0).getName());
        assertTrue(api.getSearch("no such app").toBlocking().single().isEmpty());
    }

    @Test
    public void commentCreatedWithTheLoggedInTokenIsListed() {
        ApiPostResponse<User> login = api.login("tester", "123456").toBlocking().single();
        DataProvider.getInstance().login(login.getResult(), true);
        Map<String, TypedString> params = new HashMap<>();
        params.put("app_id", new TypedString("3"));
        params.put("content", new TypedString("好玩的消除游戏"));
        params.put("star", new TypedString("4.0"));
        ApiPostResponse<Comment> created = api.createComment(params, new HashMap<String, TypedFile>())
                .toBlocking().single();
        assertTrue(created.isSuccess());
        Comment first = api.getComments(3).toBlocking().single().get(0);
        assertEquals("好玩的消除游戏", first.getContent());
        assertEquals("测试用户", first.getUser().getNick());
    }

    @Test
    public void wrongPasswordIsRefused() {
        ApiPostResponse<User> login = api.login("tester", "wrong").toBlocking().single();
        assertFalse(login.isSuccess());
        assertEquals("用户名或密码错误", login.getError());
    }
}
