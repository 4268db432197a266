/*
 * Base for the app's screens: gives each subclass the REST service, binds views whenever a layout
 * is set, and offers short toasts and a login check read from DataProvider.
 */
package com.belmetra.app;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.belmetra.app.api.ApiClient;
import com.belmetra.app.api.ApiService;
import com.belmetra.app.provider.DataProvider;

import butterknife.ButterKnife;

public class BaseActivity extends AppCompatActivity {
    protected Context context = this;
    /**
     * Fetched when the activity is constructed, so ApiClient.init must already have run;
     * MyApplication.onCreate does that before any screen exists.
     */
    protected ApiService api = ApiClient.getInstance().getService();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    public void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void toastNetworkError() {
        toast("网络不给力，请稍后重试！");
    }

    public boolean isLogin() {
        return DataProvider.getInstance().isLogin();
    }
}
