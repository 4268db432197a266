/*
 * Mirrors five boolean user preferences onto switches and writes each change straight back, with
 * the multi-task switch also rebuilding the global downloader configuration. It shows the
 * installed version name. On "check update" it uses the AppConfig cached in DataProvider, or
 * fetches it through the welcome-data API and caches it first. It then compares the installed
 * versionCode with the config's. If the installed code is lower, a bottom sheet shows the update
 * notes, and its button starts UpdateService.
 */
package com.belmetra.app.ui.activities.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.kyleduo.switchbutton.SwitchButton;
import com.belmetra.app.BaseActivity;
import com.belmetra.app.MyApplication;
import com.belmetra.app.R;
import com.belmetra.app.bean.AppConfig;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.provider.PackageInfoProvider;
import com.belmetra.app.provider.UserPrefs_;
import com.belmetra.app.service.UpdateService;
import com.belmetra.app.ui.widgets.SheetFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_system_setting)
public class ActSystemSetting extends BaseActivity {

    @ViewById(R.id.sb_multi_task)
    SwitchButton sbMultiTask;

    @ViewById(R.id.sb_auto_delete_file)
    SwitchButton sbAutoDeleteFile;

    @ViewById(R.id.tv_current_version_name)
    TextView tvCurrentVersionName;

    @ViewById(R.id.sb_zero_update)
    SwitchButton sbZeroUpdate;

    @ViewById(R.id.sb_auto_tip_update)
    SwitchButton sbAutoTipUpdate;

    @ViewById(R.id.sb_img)
    SwitchButton sbImg;

    @Pref
    UserPrefs_ prefs;


    @AfterViews
    void init() {
        // Initial states are set before any listener is attached below, so restoring them cannot
        // fire a listener and write the same values back.
        sbAutoDeleteFile.setCheckedImmediately(prefs.autoRemoveFileWhenInstalled().get());
        sbZeroUpdate.setCheckedImmediately(prefs.isWifiDownloadSelfUpdatePackage().get());
        sbAutoTipUpdate.setCheckedImmediately(prefs.autoPopUpdateInfo().get());
        sbMultiTask.setCheckedImmediately(prefs.isDownloadTaskMulti().get());
        sbImg.setCheckedImmediately(prefs.isShowNetworkPicture().get());

        sbAutoDeleteFile.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.autoRemoveFileWhenInstalled().put(isChecked);
        });
        sbZeroUpdate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.isWifiDownloadSelfUpdatePackage().put(isChecked);
        });
        sbAutoTipUpdate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.autoPopUpdateInfo().put(isChecked);
        });
        sbMultiTask.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.isDownloadTaskMulti().put(isChecked);

            // Tasks run three at a time when on and one at a time when off. reInit applies the
            // rebuilt configuration to the shared FileDownloader.
            FileDownloadConfiguration.Builder builder = MyApplication.getDownloadBuilder(getApplicationContext());
            builder.configDownloadTaskSize(isChecked ? 3 : 1);
            FileDownloader.reInit(builder.build());
        });

        sbImg.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.isShowNetworkPicture().put(isChecked);
        });

        try {
            // Reads this app's own package with no extra flags. If the lookup fails, the label
            // keeps its layout text.
            tvCurrentVersionName.setText("当前版本 " + getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.rl_check_update)
    void checkUpdate() {
        AppConfig config = DataProvider.getInstance().getConfig();
        // With no cached config, one is fetched. A response without a config counts as up to date
        // and caches nothing, so the next tap fetches again.
        if (config == null) {
            KProgressHUD hud = KProgressHUD.create(context);
            hud.show();
            api.getWelcomeData(getPackageName())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        hud.dismiss();
                        if (response.getConfig() == null) {
                            toast("已是最新版本");
                        } else {
                            // Must be cached before the call, because checkUpdateTip reads the
                            // config back from DataProvider rather than taking it as an argument.
                            DataProvider.getInstance().setConfig(response.getConfig());
                            checkUpdateTip();
                        }
                    }, error -> {
                        hud.dismiss();
                        toastNetworkError();
                    });
        } else {
            checkUpdateTip();
        }
    }

    /**
     * Requires a non-null config in DataProvider, which both call sites in checkUpdate guarantee.
     */
    private void checkUpdateTip() {
        AppConfig config = DataProvider.getInstance().getConfig();
        int code = PackageInfoProvider.getInstance().get(getPackageName()).versionCode;
        // For example, installed code 12 with config code 13 shows the sheet, while 13 or higher
        // toasts that the app is current.
        if (code < config.getVersionCode()) {
            // Inflated without a parent because the view is handed to SheetFragment, which hosts
            // it.
            View view = getLayoutInflater().inflate(R.layout.view_pop_update, null);
            SheetFragment fragment = new SheetFragment(view);
            ((TextView) view.findViewById(R.id.tv_content)).setText(config.getUpdateContent());
            // Starting the service and then dismissing means the download continues independently
            // of this sheet.
            view.findViewById(R.id.btn_update).setOnClickListener(v -> {
                startService(new Intent(context, UpdateService.class));
                fragment.dismiss();
            });
            fragment.show(getSupportFragmentManager(), "update");
        } else {
            toast("已是最新版本");
        }
    }

    @Click(R.id.btn_nav_back)
    void back() {
        finish();
    }
}
