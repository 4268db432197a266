package com.belmetra.app.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmetra.app.bean.AppConfig;
import com.belmetra.app.bean.AppSearchKeyword;
import com.belmetra.app.bean.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user (kept in SharedPreferences with its token), the store's config and the hot
 * search keywords of this run.
 */
public class DataProvider {
    private static DataProvider instance;
    private final SharedPreferences sp;
    private final Gson gson = new Gson();
    private User user;
    private AppConfig config;
    private final List<AppSearchKeyword> keywords = new ArrayList<>();

    private DataProvider(Context context) {
        sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        user = gson.fromJson(sp.getString("user", null), User.class);
    }

    public static void init(Context context) {
        instance = new DataProvider(context.getApplicationContext());
    }

    public static DataProvider getInstance() {
        return instance;
    }

    /**
     * Stores the user. withToken false means the user came without a token (a reload or an edit),
     * so the stored token is kept.
     */
    public void login(User user, boolean withToken) {
        if (!withToken && this.user != null) {
            user.setToken(this.user.getToken());
        }
        this.user = user;
        sp.edit().putString("user", gson.toJson(user)).apply();
    }

    public void logout() {
        user = null;
        sp.edit().remove("user").apply();
    }

    public boolean isLogin() {
        return user != null && user.getToken() != null;
    }

    public User getUser() {
        return user;
    }

    public int getUserId() {
        return isLogin() ? user.getId() : 0;
    }

    public AppConfig getConfig() {
        return config;
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    public List<AppSearchKeyword> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<AppSearchKeyword> keywords) {
        this.keywords.clear();
        this.keywords.addAll(keywords);
    }
}
