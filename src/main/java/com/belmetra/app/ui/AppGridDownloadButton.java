/*
 * Shows an app's download button whose background and click action follow the app's install and
 * download state. setApp swaps in the download manager's tracked App with the same id, refreshes
 * the installed flag and picks a drawable. onClick checks installation again and then launches,
 * installs, pauses, resumes, re-downloads or starts a download through the shared
 * FileDownloadManager. A separate private routine can, two times in three, load one native express
 * ad into a dialog. That dialog, the ad view and the ad loader are fields shared between the
 * routine and its listener callbacks.
 */
package com.belmetra.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.belmetra.app.R;
import com.belmetra.app.bean.App;
import com.belmetra.app.download.Core;
import com.belmetra.app.download.FileDownloadManager;
import com.belmetra.app.provider.PackageInfoProvider;
import com.belmetra.app.utils.PackageUtils;

import java.io.File;
import java.util.List;
import java.util.Random;

public class AppGridDownloadButton extends Button implements View.OnClickListener{
    private App app;
    private FileDownloadManager fileDownloadManager;
    /**
     * Set only when the view's context is an Activity; the ad routine returns early while it is
     * null.
     */
    private Activity activity;

    /**
     * At most one ad dialog exists at a time, and the ad listener reads this field rather than a
     * captured copy, so it always acts on the latest dialog.
     */
    private Dialog dialog;
    private NativeExpressADView adView;
    /**
     * Created on first use and reused for every later load, so its single listener keeps working
     * on this button's fields.
     */
    private NativeExpressAD nativeExpressAD;


    public AppGridDownloadButton(Context context) {
        super(context);
        init();
    }

    public AppGridDownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AppGridDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Skipped in the layout editor so the preview needs no download core; fileDownloadManager
        // then stays null, and setApp would fail there.
        if (!isInEditMode()) {
            if(getContext() instanceof Activity){
                activity = (Activity) getContext();
            }
            fileDownloadManager = Core.getInstance().getFileDownloadManager();
        }
    }


    private void showADDialog(){
        Random random = new Random();
        // nextInt(3) yields 0, 1 or 2, so the ad path runs for 0 and 1, two calls in three.
        int i= random.nextInt(3);
        if(i<=1){
            if(activity == null){
                return;
            }

            // Dismisses the previous dialog first so a new load never leaves an older dialog on
            // screen.
            if(dialog != null){
                dialog.dismiss();
                dialog = null;
            }

            dialog = new Dialog(activity);

            // Any way the dialog closes, including the dismiss in onRenderFail, frees the current
            // ad view.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(adView != null){
                        adView.destroy();
                        adView = null;
                    }
                }
            });

            if(nativeExpressAD == null){

                // The ad is 340 wide, and its height fits its content.
                nativeExpressAD = new NativeExpressAD(activity, new ADSize(340, ViewGroup.LayoutParams.WRAP_CONTENT)
                        , "YOUR_APP_ID", "YOUR_POS_ID",
                        new NativeExpressAD.NativeExpressADListener() {
                            @Override
                            public void onADLoaded(List<NativeExpressADView> list) {
                                // A newer result replaces the earlier ad, so the old view is
                                // destroyed before the new one is taken.
                                if(adView != null){
                                    adView.destroy();
                                    adView = null;
                                }

                                // On an empty result the dialog stays created but is never shown;
                                // a dialog already closed with its ad gets none.
                                if(list == null || list.isEmpty() || dialog == null){
                                    return;
                                }
                                // loadAD(1) asks for one ad, so only the first view is used.
                                adView = list.get(0);

                                adView.render();
                                dialog.setContentView(adView);
                                dialog.show();
                            }
                            @Override
                            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                            }
                            @Override
                            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                                if(dialog != null){
                                    // The dismiss fires the listener above, which destroys adView;
                                    // the dialog field itself is kept until the next call replaces
                                    // it.
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onADExposure(NativeExpressADView nativeExpressADView) {

                            }
                            @Override
                            public void onADClicked(NativeExpressADView nativeExpressADView) {
                            }
                            @Override
                            public void onADClosed(NativeExpressADView nativeExpressADView) {
                                // Nulling the field here makes a late onADLoaded return early
                                // instead of showing a closed dialog again.
                                if(dialog != null){
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                            @Override
                            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                            }
                            @Override
                            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                            }

                            @Override
                            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                            }
                            @Override
                            public void onNoAD(AdError adError) {
                                // A missing ad only logs, and the dialog created for it is never
                                // shown.
                                Log.e("ad","ad error");
                            }
                        });


                nativeExpressAD.setVideoOption(new VideoOption.Builder()
                        .setAutoPlayPolicy(0)
                        .setAutoPlayMuted(true)
                        .build());

            }

            // The result arrives later through onADLoaded or onNoAD on the listener above.
            nativeExpressAD.loadAD(1);
        }
    }

    public void setApp(App app) {
        // Keeps the caller's object when the manager tracks no App with this id.
        this.app = app;
        List<App> list = fileDownloadManager.getResourceList();

        for (App resource : list) {
            // Ids are compared with ==; the first match wins, so the button then shares state with
            // the manager's entry for that download.
            if (resource.getId() == app.getId()) {
                this.app = resource;
                break;
            }
        }

        // Installed outranks finished, and finished outranks the numeric state, so an installed
        // app shows the open icon whatever its download state is.
        this.app.setInstalled(PackageInfoProvider.getInstance().isInstall(this.app.getPackageName()));
        if (this.app.isInstalled()) {
            setBackgroundResource(R.drawable.quick_open_icon);//已安装
        }else if (this.app.isFinished()) {
            setBackgroundResource(R.drawable.quick_install_icon);//安装
        }
        else {
            switch (this.app.getState()) {
                case 0:
                case 1:
                case 2:
                    // setApp may run again on every refresh; leaving an existing AnimationDrawable
                    // in place keeps the running animation from restarting.
                    if (!(getBackground() instanceof AnimationDrawable)) {
                        setBackgroundResource(R.drawable.quick_downloading_anim);
                        AnimationDrawable frameAnimation = (AnimationDrawable) getBackground();
                        frameAnimation.start();
                    }
                    break;
                case 3:
                    setBackgroundResource(R.drawable.quick_continue_to_download_icon);
                    break;
                case 4:
                    setBackgroundResource(R.drawable.quick_install_icon);
                    break;
                case 5:
                    setBackgroundResource(R.drawable.quick_download_icon);
                    break;

                // Any state outside 0 to 5 shows the same plain download icon as state 5.
                default:
                    setBackgroundResource(R.drawable.quick_download_icon);
                    break;
            }
        }
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read again at click time because the app may have been installed or removed since setApp
        // ran.
        app.setInstalled(PackageInfoProvider.getInstance().isInstall(this.app.getPackageName()));
        if (app.isInstalled()) {
            PackageUtils.startPackage(getContext(), app.getPackageName());
        }
        else if (app.isFinished()) {
            // The package path is the directory and file name joined with the platform separator,
            // the same path the default branch below sets.
            PackageUtils.installPackage(getContext(),
                    app.getFileDirectory() + File.separator + app.getFileName());
        }
        else {
            switch (app.getState()) {
                case 0:
                case 1:
                case 2:
                    //暂停
                    fileDownloadManager.pauseResouseDownload(app);
                    break;
                case 3:
                    //继续
                    fileDownloadManager.resumeResourceDownload(app);
                    break;
                case 4:
                    //安装
                    PackageUtils.installPackage(getContext(),
                            app.getFileDirectory() + File.separator + app.getFileName());
                    break;
                case 5:
                    //重新下载
                    fileDownloadManager.reDownloadResource(app);
                    break;
                default:
                    // For example, name "Maps" and version "2.1" give Maps_2.1.apk in the public
                    // Downloads folder.
                    app.setResourceUrl(app.getFileUrl());
                    app.setFileName(app.getName() + "_" + app.getVersionName() + ".apk");
                    app.setFileDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                    // The manager's own isTaskWait value is passed as the second argument when
                    // starting this download.
                    Core.getInstance().getFileDownloadManager().startResourceDownload(app, Core.getInstance().getFileDownloadManager().isTaskWait());

                    break;
            }
        }
    }
}
