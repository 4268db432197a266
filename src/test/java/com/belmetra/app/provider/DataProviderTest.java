/*
 * Checks that a stored login is still there after DataProvider is initialised again and is gone
 * after logout, and that a later login without a token keeps the token already stored.
 */
package com.belmetra.app.provider;

import com.belmetra.app.bean.User;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    private static User user(String json) {
        // Gson parses leniently, so the unquoted keys and single-quoted values in these literals
        // are accepted.
        return new Gson().fromJson(json, User.class);
    }

    @Test
    public void loginSurvivesANewInstanceAndLogoutClearsIt() {
        DataProvider.getInstance().login(user("{id:7,nick:'七',token:'t7'}"), true);
        // Re-initialising with the application context before asserting shows the login is read
        // back from storage, not only held in memory.
        DataProvider.init(RuntimeEnvironment.getApplication());
        assertTrue(DataProvider.getInstance().isLogin());
        assertEquals(7, DataProvider.getInstance().getUserId());

        DataProvider.getInstance().logout();
        DataProvider.init(RuntimeEnvironment.getApplication());
        assertFalse(DataProvider.getInstance().isLogin());
        assertEquals(0, DataProvider.getInstance().getUserId());
    }

    @Test
    public void aUserWithoutTokenKeepsTheStoredToken() {
        DataProvider.getInstance().login(user("{id:7,token:'t7'}"), true);
        // The second login has a nick but no token and passes false; the token t7 must survive
        // while the nick is replaced.
        DataProvider.getInstance().login(user("{id:7,nick:'新'}"), false);
        assertEquals("t7", DataProvider.getInstance().getUser().getToken());
        assertEquals("新", DataProvider.getInstance().getUser().getNick());
    }
}
