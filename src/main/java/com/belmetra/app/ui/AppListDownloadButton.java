/*
 * Shows an app's download button in list rows, with the same rules as the grid button but its own
 * drawables and no ad routine. setApp replaces the given App with the download manager's tracked
 * entry of the same id, rechecks installation and picks a background from installed, finished or
 * the numeric state. onClick checks installation again and then opens, installs, pauses, resumes
 * or re-downloads, or fills in the file fields and hands the app to DownloadHelper.
 */
package com.belmetra.app.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.belmetra.app.R;
import com.belmetra.app.bean.App;
import com.belmetra.app.download.Core;
import com.belmetra.app.download.FileDownloadManager;
import com.belmetra.app.provider.PackageInfoProvider;
import com.belmetra.app.utils.DownloadHelper;
import com.belmetra.app.utils.PackageUtils;

import java.io.File;
import java.util.List;

public class AppListDownloadButton extends Button implements View.OnClickListener {

    private App app;
    private FileDownloadManager fileDownloadManager;

    public AppListDownloadButton(Context context) {
        super(context);
        init();
    }

    public AppListDownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AppListDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            // In the layout editor this stays null, so setApp must only run on a real device.
            fileDownloadManager = Core.getInstance().getFileDownloadManager();
        }
    }

    public void setApp(App app) {
        // If the manager tracks no App with this id, the caller's object is used as is.
        this.app = app;
        List<App> list = fileDownloadManager.getResourceList();

        for (App resource : list) {
            // The first entry with an equal id replaces the argument, so later clicks act on the
            // manager's own object.
            if (resource.getId() == app.getId()) {
                this.app = resource;
                break;
            }
        }

        // Installed outranks finished, and finished outranks the numeric state.
        this.app.setInstalled(PackageInfoProvider.getInstance().isInstall(this.app.getPackageName()));
        if (this.app.isInstalled()) {
            setBackgroundResource(R.drawable.but_xiazai_open);//已安装
        }else if (this.app.isFinished()) {
            setBackgroundResource(R.drawable.but_xiazai_install);//安装
        }
        else {
            switch (this.app.getState()) {
                case 0:
                case 1:
                case 2:
                    // Repeated calls skip this branch while the animation is already the
                    // background, so it does not restart on each refresh.
                    if (!(getBackground() instanceof AnimationDrawable)) {
                        setBackgroundResource(R.drawable.anim_downloading);
                        AnimationDrawable frameAnimation = (AnimationDrawable) getBackground();
                        frameAnimation.start();
                    }
                    break;
                case 3:
                    setBackgroundResource(R.drawable.but_xiazai_continue);
                    break;
                case 4:
                    setBackgroundResource(R.drawable.but_xiazai_install);
                    break;
                case 5:
                    setBackgroundResource(R.drawable.sel_btn_download_blue);
                    break;

                // Any other state shows the same drawable as state 5.
                default:
                    setBackgroundResource(R.drawable.sel_btn_download_blue);
                    break;
            }
        }
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read again at click time because installation may have changed since setApp ran.
        app.setInstalled(PackageInfoProvider.getInstance().isInstall(this.app.getPackageName()));
        if (app.isInstalled()) {
            PackageUtils.startPackage(getContext(), app.getPackageName());
        }
        else if (app.isFinished()) {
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
                    // Unlike the grid button, the start goes through DownloadHelper instead of the
                    // manager directly.
                    DownloadHelper.startDownload(app);
                    break;
            }
        }
    }
}
