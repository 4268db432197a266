/*
 * Keeps objects as JSON strings in the private cache preferences, one per key, with ApiClient's
 * date format so dates match server replies. putJson writes to disk in the background through
 * apply; getListObject returns null for an absent key and otherwise parses the stored array
 * element by element into the given class.
 */
package com.belmetra.app.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmetra.app.api.ApiClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Objects kept as JSON under a key across runs.
 */
public class CacheProvider {
    private static CacheProvider instance;
    private final SharedPreferences sp;
    private final Gson gson = new GsonBuilder().setDateFormat(ApiClient.DATE_FORMAT).create();

    private CacheProvider(Context context) {
        sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new CacheProvider(context.getApplicationContext());
    }

    public static CacheProvider getInstance() {
        return instance;
    }

    public void putJson(String key, Object object) {
        sp.edit().putString(key, gson.toJson(object)).apply();
    }

    public <T> List<T> getListObject(String key, Class<T> clazz) {
        String json = sp.getString(key, null);
        if (json == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        // Parsing each element with clazz works around generic erasure; a stored value that is not
        // a JSON array fails here.
        for (JsonElement element : gson.fromJson(json, JsonElement.class).getAsJsonArray()) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }
}
