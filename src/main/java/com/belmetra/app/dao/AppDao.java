/*
 * SQLite store of App records, one row per app id holding the whole object as Gson JSON,
 * client-set download fields included. init must run before getInstance returns anything;
 * createOrUpdate writes or replaces a row, and getAll reads every row back in id order, which
 * FileDownloadManager matches against the engine's records.
 */
package com.belmetra.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belmetra.app.bean.App;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps that the user downloaded or opened from the store, kept in SQLite as JSON by id, so
 * that every download knows its app.
 */
public class AppDao extends SQLiteOpenHelper {

    private static AppDao instance;
    private final Gson gson = new Gson();

    private AppDao(Context context) {
        super(context, "apps.db", null, 1);
    }

    public static void init(Context context) {
        instance = new AppDao(context.getApplicationContext());
    }

    public static AppDao getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only id and json are columns, so filtering on any other app field means parsing the
        // JSON.
        db.execSQL("CREATE TABLE app (id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createOrUpdate(App app) {
        ContentValues values = new ContentValues();
        values.put("id", app.getId());
        values.put("json", gson.toJson(app));
        // CONFLICT_REPLACE makes a second save of id 7 overwrite the first, so each row holds the
        // latest JSON.
        getWritableDatabase().insertWithOnConflict("app", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<App> getAll() {
        List<App> apps = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM app ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                apps.add(gson.fromJson(cursor.getString(0), App.class));
            }
        }
        return apps;
    }
}
