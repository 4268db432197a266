package com.belmetra.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belmetra.app.bean.AppConfig;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.provider.PackageInfoProvider;
import com.belmetra.app.provider.UserPrefs_;
import com.belmetra.app.service.UpdateService;
import com.belmetra.app.ui.activities.main.ActMain_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Start screen: loads the store's config, then opens the main screen with this screen's extras
 * (a push message handed on by ActMain).
 */
@EActivity(R.layout.act_welcome)
public class WelcomeActivity extends BaseActivity {
    public static boolean isInit;

    @Pref
    UserPrefs_ prefs;

    @AfterViews
    void init() {
        api.getWelcomeData(getPackageName())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ar -> {
                    selfUpdate(ar.getConfig());
                    openMain();
                }, throwable -> openMain());
    }

    /**
     * The zero-traffic update: on Wi-Fi, a newer store is downloaded at once. Only then is the
     * config stored (UpdateService reads it), so otherwise ActMain fetches it and shows its tip.
     */
    private void selfUpdate(AppConfig config) {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (config != null && prefs.isWifiDownloadSelfUpdatePackage().get()
                && network != null && network.getType() == ConnectivityManager.TYPE_WIFI && network.isConnected()
                && PackageInfoProvider.getInstance().get(getPackageName()).versionCode < config.getVersionCode()) {
            DataProvider.getInstance().setConfig(config);
            startService(new Intent(this, UpdateService.class));
        }
    }

    private void openMain() {
        isInit = true;
        Intent it = ActMain_.intent(this).get();
        if (getIntent().getExtras() != null) {
            it.putExtras(getIntent().getExtras());
        }
        startActivity(it);
        finish();
    }
}
