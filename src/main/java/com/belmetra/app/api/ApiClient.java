/*
 * Builds the Retrofit service once per process from the application context and hands it out
 * through getInstance, which returns null until init has run. Gson parses replies with
 * DATE_FORMAT, and an interceptor adds the token header.
 */
package com.belmetra.app.api;

import android.content.Context;

import com.belmetra.app.R;
import com.belmetra.app.provider.DataProvider;
import com.google.gson.GsonBuilder;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Holds the one REST service of the app. The endpoint is the api_endpoint setting; every request
 * carries the logged-in user's token.
 */
public class ApiClient {
    /**
     * CacheProvider uses the same format, so cached objects carry dates in the form the server
     * sends.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static ApiClient instance;
    private final ApiService service;

    private ApiClient(Context context) {
        service = new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.api_endpoint))
                .setConverter(new GsonConverter(new GsonBuilder().setDateFormat(DATE_FORMAT).create()))
                .setRequestInterceptor(request -> {
                    // Checked per request, so a login or logout applies to the next call without
                    // rebuilding the service.
                    if (DataProvider.getInstance().isLogin()) {
                        request.addHeader("token", DataProvider.getInstance().getUser().getToken());
                    }
                })
                .build()
                .create(ApiService.class);
    }

    public static void init(Context context) {
        instance = new ApiClient(context.getApplicationContext());
    }

    public static ApiClient getInstance() {
        return instance;
    }

    public ApiService getService() {
        return service;
    }
}
