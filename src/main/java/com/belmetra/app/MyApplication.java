/*
 * Process start-up: onCreate builds the image loader, the singletons that other code reaches
 * through getInstance, and the download engine, all before any screen is created. The engine's
 * task count is read from the user's preference here, once, so a change to that preference applies
 * only when getDownloadBuilder is called again.
 */
package com.belmetra.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.belmetra.app.api.ApiClient;
import com.belmetra.app.dao.AppDao;
import com.belmetra.app.provider.CacheProvider;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.provider.PackageInfoProvider;
import com.belmetra.app.provider.UserPrefs_;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

public class MyApplication extends Application {
    public static Activity currentActivity;

    /**
     * Downloads go to the public Downloads folder, 3 at once with multi-task on, else 1.
     */
    public static FileDownloadConfiguration.Builder getDownloadBuilder(Context context) {
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(context);
        builder.configFileDownloadDir(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        builder.configDownloadTaskSize(new UserPrefs_(context).isDownloadTaskMulti().get() ? 3 : 1);
        return builder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // DataProvider is set up first among the providers; ApiClient's request interceptor and
        // BaseActivity's login check both read it.
        DataProvider.init(this);
        CacheProvider.init(this);
        PackageInfoProvider.init(this);
        ApiClient.init(this);
        AppDao.init(this);
        // The engine is configured once per process here; FileDownloadManager and the status
        // listeners rely on it being initialised before they are used.
        FileDownloader.init(getDownloadBuilder(this).build());
    }
}
