/*
 * Shows one featured-list row that is either a single banner image or an app summary with icon,
 * tags, description, download count, size and a CircleDownloadView. Tapping the row opens the
 * detail screen, and tapping the download button in app mode may open a dialog holding a native
 * express ad. The ad loader, its current ad view and the dialog are kept per holder and reused
 * across clicks. displayOpenTime switches the description to server name plus open time for later
 * binds.
 */
package com.belmetra.app.ui.viewholders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.rinvaylabs.utils.StringUtil;
import com.belmetra.app.R;
import com.belmetra.app.bean.App;
import com.belmetra.app.download.filedownload.DownloadStatusInfo;
import com.belmetra.app.provider.DisplayImageHelper;
import com.belmetra.app.ui.activities.app.ActAppDetail_;
import com.belmetra.app.ui.widgets.AppTagView;
import com.belmetra.app.ui.widgets.CircleDownloadView;
import com.belmetra.app.utils.BitmapUtils;
import com.belmetra.app.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CommonAppViewHolder extends RecyclerView.ViewHolder {

    public ImageView iv;
    public ImageView ivBig;
    public TextView title;
    public TextView desc;
    public TextView downloads;
    public TextView size;
    public CircleDownloadView btnDownload;
    public View divider;
    public ViewGroup vgApp;
    public App app;
    /**
     * Shared by all instances: the banner drawable's width and height, read on construction while
     * wh[0] is still 0 and then reused, so every holder gets the same banner height.
     */
    private static int[] wh = new int[]{0, 0};
    private int appId;
    /**
     * Set only through displayOpenTime and never cleared; it affects only descriptions filled on
     * later binds with a new app id.
     */
    private boolean isDisplayOpenTime;
    public AppTagView tagView;
    /**
     * Null when the item view's context is not an Activity, in which case showADDialog never
     * builds a dialog.
     */
    private Activity activity;
    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView adView;
    private Dialog dialog;

    public static CommonAppViewHolder create(Context context) {
        return new CommonAppViewHolder(LayoutInflater.from(context).inflate(R.layout.holder_feature_app, null));
    }

    public CommonAppViewHolder(View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        vgApp = (ViewGroup) itemView.findViewById(R.id.fl_app);
        ivBig = (ImageView) itemView.findViewById(R.id.iv_big);
        btnDownload = (CircleDownloadView) itemView.findViewById(R.id.btn_download);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        desc = (TextView) itemView.findViewById(R.id.tv_desc);
        downloads = (TextView) itemView.findViewById(R.id.tv_downloads);
        size = (TextView) itemView.findViewById(R.id.tv_filesize);
        iv = (ImageView) itemView.findViewById(R.id.iv);
        divider = itemView.findViewById(R.id.divider);
        tagView = (AppTagView) itemView.findViewById(R.id.tag_view);
        if (wh[0] == 0) {
            wh = BitmapUtils.getDrawableWH(itemView.getContext(), R.drawable.load_special_banner);
        }
        ivBig.getLayoutParams().height = wh[1];
        // The listener goes on R.id.root rather than itemView, so the layout must contain a view
        // with that id.
        itemView.findViewById(R.id.root).setOnClickListener(v -> gotoDetail());
    }

    public void gotoDetail() {
        if (app != null) {
            ActAppDetail_.intent(itemView.getContext()).app(app).start();
        }
    }

    public void bindApp(App app, DownloadStatusInfo info, boolean showDivider) {
        bindApp(app, info, null, showDivider);
    }

    /**
     * A non-empty url puts the row in banner mode: the app views are hidden and the button's
     * custom listener is cleared. Otherwise the app views are shown; title, description, downloads
     * and size refresh only on a new app id, while tags, button state, the ad listener and the
     * icon are set on every bind.
     */
    public void bindApp(App app, DownloadStatusInfo info, String url, boolean showDivider) {
        this.app = app;
        if (!StringUtil.isEmpty(url)) {
            ivBig.setVisibility(View.VISIBLE);
            vgApp.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(url, ivBig, DisplayImageHelper.featureBigList());
            btnDownload.setOnMyClickListener(null);
        } else {
            ivBig.setVisibility(View.GONE);
            vgApp.setVisibility(View.VISIBLE);
            if (appId != app.getId()) {
                appId = app.getId();
                title.setText(app.getName());
                if (!isDisplayOpenTime) {
                    desc.setText(app.getShortDesc());
                } else {    //显示开服时间
                    desc.setText(app.getServerName() + " " + formatOpenTime(app.getOpenTime()));
                }
                downloads.setText(StringUtils.formatDownloads(app.getDownloads()) + "次下载");
                size.setText(app.getFileSizeStr());
            }
            tagView.setApp(app);
            btnDownload.setApp(app, info);
            btnDownload.setOnMyClickListener(v -> showADDialog());
            DisplayImageHelper.displayImage(app.getPicUrl(), iv, DisplayImageHelper.appList());
        }
    }

    /**
     * random.nextInt(3) returns 0, 1 or 2, so 0 and 1 pass and about two clicks in three try to
     * load an ad; the third, or a holder without an Activity, does nothing in this method.
     */
    private void showADDialog() {
        Random random = new Random();
        int chance = random.nextInt(3);
        if (chance <= 1 && activity != null) {
            // An earlier dialog is dismissed first, which also runs its dismiss listener and
            // destroys the current ad view, so the holder keeps at most one dialog.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = new Dialog(activity);
            // Every way the dialog closes releases the ad view, so the next load starts without
            // one.
            dialog.setOnDismissListener(dialogInterface -> {
                if (adView != null) {
                    adView.destroy();
                    adView = null;
                }
            });

            // The loader and its listener are created once per holder; the listener reads the
            // dialog and adView fields when callbacks arrive, so it acts on the newest dialog.
            if (nativeExpressAD == null) {
                nativeExpressAD = new NativeExpressAD(activity, new ADSize(340, ViewGroup.LayoutParams.WRAP_CONTENT), "YOUR_AD_APP_ID", "YOUR_AD_POS_ID", new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onNoAD(AdError adError) {
                        Log.e("ad", "ad error");
                    }

                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        // Destroys the previous ad before taking the first one in the new list. An
                        // empty list, or a dialog already closed with its ad, leaves nothing shown.
                        if (adView != null) {
                            adView.destroy();
                            adView = null;
                        }
                        if (list != null && !list.isEmpty() && dialog != null) {
                            adView = list.get(0);
                            adView.render();
                            dialog.setContentView(adView);
                            dialog.show();
                        }
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView nativeExpressADView) {
                        // Dismissing runs the dismiss listener, which destroys the ad view; the
                        // dialog field stays set until the next click replaces it.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onADExposure(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onADClicked(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onADClosed(NativeExpressADView nativeExpressADView) {
                        // Clearing the field means a later onADLoaded has no dialog to show the ad
                        // in.
                        if (dialog != null) {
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
                });
                // Configured once with the loader, so the muted video setting applies to every
                // later load.
                nativeExpressAD.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(0).setAutoPlayMuted(true).build());
            }
            // Asks for one ad per click; the result arrives in onADLoaded or onNoAD.
            nativeExpressAD.loadAD(1);
        }
    }

    /**
     * Compares year, month and day of month with today and with the same moment one day ahead,
     * using Date getters in the default time zone. Opening at 20:30 today gives 今日 20:30, tomorrow
     * gives 明日 20:30, and any other day the full yyyy-MM-dd HH:mm form.
     */
    private String formatOpenTime(Date openTime) {
        // With no open time the description shows the server name followed by a single space.
        if (openTime == null) return "";
        String time = "";
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        // Adding a day through Calendar handles rollover, so on the last day of a month tomorrow
        // falls in the next month.
        cal.add(Calendar.DATE, 1);
        Date tomorrow = cal.getTime();
        if (now.getYear() == openTime.getYear() && now.getMonth() == openTime.getMonth()
                && now.getDate() == openTime.getDate()) {
            time = new SimpleDateFormat("今日 HH:mm").format(openTime);
        } else if (tomorrow.getYear() == openTime.getYear() && tomorrow.getMonth() == openTime.getMonth()
                && tomorrow.getDate() == openTime.getDate()) {
            time = new SimpleDateFormat("明日 HH:mm").format(openTime);
        } else {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(openTime);
        }
        return time;
    }

    public void changeDownloadStatus(DownloadStatusInfo info) {
        // Before any bind app is null and the update is skipped.
        if (app != null) {
            btnDownload.setApp(app, info);
        }
    }

    /**
     * Must be called before bindApp for the description to show open time; a row already filled
     * for the same app id keeps its old text.
     */
    public void displayOpenTime() {
        isDisplayOpenTime = true;
    }
}
