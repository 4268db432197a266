/*
 * A download control made of a circular button with a status line under it, driven by a status
 * code. setApp works out the code from whether the package is installed, whether an update is
 * wanted and the file's download record, then setStatus shows the matching text and button state.
 * A click on the whole view reruns the installed check and dispatches on the record's status to
 * open the app, start, pause, resume, install or restart the download. setDisplayUpdateState has
 * to come before setApp for installed but outdated apps to show an update.
 */
package com.belmetra.app.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmetra.app.R;
import com.belmetra.app.bean.App;
import com.belmetra.app.dao.AppDao;
import com.belmetra.app.download.filedownload.DownloadStatusInfo;
import com.belmetra.app.provider.PackageInfoProvider;
import com.belmetra.app.utils.DisplayUtils;
import com.belmetra.app.utils.FileUtils;
import com.belmetra.app.utils.PackageUtils;
import com.belmetra.app.utils.StringUtils;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

public class CircleDownloadView extends LinearLayout {

    /**
     * Called only on a click that finds no download record, just before the first start.
     */
    private View.OnClickListener onMyClickListener;

    public void setOnMyClickListener(View.OnClickListener onMyClickListener) {
        this.onMyClickListener = onMyClickListener;
    }

    /**
     * Static, so all instances share the table; the first instance created outside edit mode fills
     * it.
     */
    private static SparseArray<String> statusTexts;
    private CircleDownloadButton circleDownloadButton;
    private TextView statusTextView;
    private App app;
    /**
     * When false, an installed app always counts as openable; when true, an installed app that
     * needs an update is treated as not installed.
     */
    private boolean displayUpdateState;
    private DownloadStatusInfo statusInfo;

    public CircleDownloadView(Context context) {
        super(context);
        init(context);
    }

    public CircleDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleDownloadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setDisplayUpdateState() {
        displayUpdateState = true;
    }

    private void init(Context context) {
        // In the layout editor no children or listener are created, so setApp and setStatus must
        // not be called there.
        if (!isInEditMode()) {
            if (statusTexts == null) {
                // Status codes: 21 installed, 10 needs update, the rest are download states
                statusTexts = new SparseArray<>();
                statusTexts.put(21, "打开");
                statusTexts.put(5, "安装");
                statusTexts.put(4, "");
                statusTexts.put(7, "失败");
                statusTexts.put(8, "下载");
                statusTexts.put(6, "继续");
                statusTexts.put(3, "0K/s");
                statusTexts.put(2, "0K/s");
                statusTexts.put(9, "重试");
                statusTexts.put(0, "下载");
                statusTexts.put(1, "等待");
                statusTexts.put(10, "升级");
            }
            setClickable(true);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            circleDownloadButton = new CircleDownloadButton(context);
            // The inner button is not clickable, so taps fall through to this container's
            // listener.
            circleDownloadButton.setClickable(false);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(circleDownloadButton, lp);
            lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = DisplayUtils.dip2px(context, 3);
            statusTextView = new TextView(context);
            statusTextView.setTextColor(getResources().getColor(R.color.gray));
            statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            addView(statusTextView, lp);
            setOnClickListener(v -> {
                if (app != null) {
                    // The app record is saved through AppDao on every click, before any action.
                    AppDao.getInstance().createOrUpdate(app);
                    // Same test as in setApp, so the action matches the status shown.
                    if (PackageUtils.isInstalled(getContext(), app.getPackageName())
                            && (!displayUpdateState || !PackageInfoProvider.getInstance().isNeedUpdate(app.getPackageName(), app.getVersionCode()))) {
                        PackageUtils.startPackage(getContext(), app.getPackageName());
                    } else {
                        DownloadFileInfo info;
                        // Prefers the record from the latest status update and falls back to
                        // asking FileDownloader by URL, the reverse of the order setApp uses.
                        if (statusInfo != null && statusInfo.info != null) {
                            info = statusInfo.info;
                        } else {
                            info = FileDownloader.getDownloadFile(app.getFileUrl());
                        }
                        if (info != null) {
                            // Statuses with no case here, such as 1, 2, 3 and 9, make the click do
                            // nothing.
                            switch (info.getStatus()) {
                                case 0:
                                case 10:
                                    FileDownloader.start(app.getFileUrl());
                                    break;
                                case 4:
                                    FileDownloader.pause(app.getFileUrl());
                                    break;
                                case 5:
                                    // A finished record installs only if its file still exists;
                                    // otherwise the download starts over.
                                    if (FileUtils.exist(info.getFilePath())) {
                                        PackageUtils.installPackage(context, info.getFilePath());
                                    } else {
                                        FileDownloader.reStart(app.getFileUrl());
                                    }
                                    break;
                                case 6:
                                    FileDownloader.start(app.getFileUrl());
                                    break;
                                case 7:
                                    FileDownloader.reStart(app.getFileUrl());
                                    break;
                                case 8:
                                    FileDownloader.reStart(app.getFileUrl());
                                    break;
                            }
                        } else {
                            // No record means a first download: the extra listener runs before the
                            // start call.
                            if(onMyClickListener != null){
                                onMyClickListener.onClick(v);
                            }
                            FileDownloader.start(app.getFileUrl());
                        }
                    }
                }
            });
        }
    }

    public void setProgress(long progress, long total) {
        // Forces the button into state 4 first, so any caller gets the progress display.
        circleDownloadButton.setState(4);
        circleDownloadButton.setProgress(progress, total);
    }

    public void setApp(App app, DownloadStatusInfo info) {
        this.app = app;
        this.statusInfo = info;

        // Status 21 when installed and either update display is off or the installed version needs
        // no update.
        if (PackageUtils.isInstalled(getContext(), app.getPackageName())
                && (!displayUpdateState || !PackageInfoProvider.getInstance().isNeedUpdate(app.getPackageName(), app.getVersionCode()))) {
            setStatus(21);
        } else {
            // The FileDownloader record wins; the one carried in info is used only when the
            // downloader has none.
            DownloadFileInfo downInfo = FileDownloader.getDownloadFile(app.getFileUrl());
            if (downInfo == null && info != null) {
                downInfo = info.info;
            }
            // With no record, update mode with an outdated install shows status 10, anything else
            // status 0.
            if (downInfo == null) {
                if (displayUpdateState
                        && PackageInfoProvider.getInstance().isNeedUpdate(app.getPackageName(), app.getVersionCode())) {
                    setStatus(10);
                } else {
                    setStatus(0);
                }
            } else {
                // A finished download whose file is gone has to be downloaded again
                if (downInfo.getStatus() == 5) {
                    File file = new File(downInfo.getFilePath());
                    if (!file.exists()) {
                        // Rewrites the status on the record object itself, so the status-8 label
                        // and button state are shown.
                        downInfo.setStatus(8);
                    }
                }
                // info is passed on so that status 4 can show progress and speed.
                setStatus(downInfo.getStatus(), info);
            }
        }
    }

    public void setStatus(int status) {
        setStatus(status, null);
    }

    public void setStatus(int status, DownloadStatusInfo info) {
        // A code missing from the table yields null, which leaves the label empty.
        statusTextView.setText(statusTexts.get(status));
        circleDownloadButton.setState(status);
        // Without a record in info, status 4 keeps the empty label and the button's existing
        // progress.
        if (status == 4 && info != null && info.info != null) {
            setProgress(info.info.getDownloadedSizeLong(), info.info.getFileSizeLong());
            statusTextView.setText(StringUtils.formatDownloadSpeed(info.downloadSpeed));
        }
    }
}
