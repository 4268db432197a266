/*
 * Fills one row of a ranked app list and can pop up an ad dialog when its download button is used.
 * bindApp writes the app's texts, a rank badge chosen from RANK_ICONS, and the item and button
 * listeners. The download button calls back into showADDialog only when it starts a download that
 * has no record yet. The ad loader and dialog are kept per holder and reused across clicks.
 * changeDownloadStatus later pushes new download states into the button for the app bound last.
 */
package com.belmetra.app.ui.viewholders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.belmetra.app.R;
import com.belmetra.app.bean.App;
import com.belmetra.app.download.filedownload.DownloadStatusInfo;
import com.belmetra.app.provider.DisplayImageHelper;
import com.belmetra.app.ui.activities.app.ActAppDetail_;
import com.belmetra.app.ui.widgets.CircleDownloadView;
import com.belmetra.app.utils.StringUtils;

import java.util.List;
import java.util.Random;

public class RankAppViewHolder extends RecyclerView.ViewHolder{
    public App app;
    public CircleDownloadView btnDownload;
    public TextView title;
    public TextView desc;
    public TextView downloads;
    public TextView size;
    public ImageView iv;
    public TextView rank;
    public View divider;

    /**
     * Id of the app whose texts were last written, so rebinding the same app skips the text
     * updates.
     */
    private int appId;

    /**
     * Indexes 0 to 2 get their own badge; the last entry serves every index from 3 up.
     */
    public static final int[] RANK_ICONS = new int[]{
            R.drawable.ranking_one,
            R.drawable.ranking_two,
            R.drawable.ranking_three,
            R.drawable.transparent,
    };

    public static RankAppViewHolder create(Context context) {
        // Inflated without a parent, so the layout's root layout_* attributes are not applied at
        // this point.
        return new RankAppViewHolder(LayoutInflater.from(context).inflate(R.layout.include_holder_common_app_with_rank, null));
    }

    public RankAppViewHolder(View itemView) {
        super(itemView);

        Context context = itemView.getContext();
        // showADDialog needs an Activity for its Dialog and returns early when the row was
        // inflated from any other context.
        if(context instanceof Activity){
            activity = (Activity) context;
        }

        btnDownload = (CircleDownloadView) itemView.findViewById(R.id.btn_download);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        desc = (TextView) itemView.findViewById(R.id.tv_desc);
        downloads = (TextView) itemView.findViewById(R.id.tv_downloads);
        size = (TextView) itemView.findViewById(R.id.tv_filesize);
        iv = (ImageView) itemView.findViewById(R.id.iv);
        divider = itemView.findViewById(R.id.divider);
        rank = (TextView) itemView.findViewById(R.id.tv_rank);
    }

    /**
     * The dialog and ad loader outlive a single click, and the ad callbacks read these fields
     * rather than local copies.
     */
    private Activity activity;
    private Dialog dialog;
    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView adView;

    // Shows an ad dialog with a chance of two in three
    private void showADDialog() {
        int i = new Random().nextInt(3);
        if(i > 1)return;
        if(activity == null)return;
        // Dismissing the previous dialog runs its dismiss listener, which destroys the ad view it
        // held.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(activity);
        // Each way the dialog closes, by the user, onRenderFail or onADClosed, ends here, so the
        // ad view is destroyed and cleared.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (adView != null) {
                    adView.destroy();
                    adView = null;
                }
            }
        });
        // The loader is built once per holder; later clicks only call loadAD, and its listener
        // shows the ad in whatever dialog is current when the response arrives.
        if(nativeExpressAD == null){
            nativeExpressAD = new NativeExpressAD(activity, new ADSize(340, ViewGroup.LayoutParams.WRAP_CONTENT), "YOUR_APP_ID",
                    "YOUR_PLACEMENT_ID", new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    Log.e("ad", "ad error");
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    if (adView != null) {
                        adView.destroy();
                        adView = null;
                    }
                    // One ad is requested and only the first entry is used. The dialog stays
                    // hidden until an ad arrives, and onNoAD leaves it unshown; a dialog already
                    // closed with its ad gets none.
                    if(list != null && !list.isEmpty() && dialog != null){
                        adView = list.get(0);
                        adView.render();
                        dialog.setContentView(adView);
                        dialog.show();
                    }
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    // Unlike onADClosed, this keeps the dialog reference, which the next
                    // showADDialog dismisses and replaces.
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
            // Video ads are set to play muted.
            nativeExpressAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(0)
                    .setAutoPlayMuted(true).build());
        }
        // Runs after the new dialog is stored, so onADLoaded finds it.
        nativeExpressAD.loadAD(1);
    }

    /**
     * index is zero-based and shown to the user as index + 1. The download button and listeners
     * are rebound on every call, because status and position can change even when the app does
     * not.
     */
    public void bindApp(App app, DownloadStatusInfo statusInfo, boolean isLast, final int index) {
        this.app = app;
        if (appId != app.getId()) {
            appId = app.getId();
            title.setText(app.getName());
            desc.setText(app.getShortDesc());
            downloads.setText(StringUtils.formatDownloads(app.getDownloads()) + "次下载");
            size.setText(app.getFileSizeStr());
        }
        btnDownload.setApp(app, statusInfo);
        // Replaces any earlier listener on the button; CircleDownloadView calls it only before
        // starting a download that has no record.
        btnDownload.setOnMyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showADDialog();
            }
        });

        DisplayImageHelper.displayImage(app.getPicUrl(), iv, DisplayImageHelper.appList());

        // Concatenation makes a String; passing the int would make setText treat it as a resource
        // id.
        rank.setText("" + (index + 1));

        // Clamps to the last badge: index 0 shows "1" on ranking_one in white at 16sp, while index
        // 7 gives i = 3 and shows "8" on the transparent badge in gray at 14sp.
        int i = index >= RANK_ICONS.length ? RANK_ICONS.length - 1 : index;
        rank.setBackgroundResource(RANK_ICONS[i]);
        if (i >= RANK_ICONS.length - 1) {
            rank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            rank.setTextColor(rank.getContext().getResources().getColor(R.color.gray));
        } else {
            rank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            rank.setTextColor(Color.WHITE);
        }

        // The lambda captures the app passed to this call, so the detail screen opens for the app
        // bound most recently.
        this.itemView.setOnClickListener(v -> {
            ActAppDetail_.intent(itemView.getContext()).app(app).start();
        });

    }

    /**
     * Does nothing until bindApp has run once.
     */
    public void changeDownloadStatus(DownloadStatusInfo info) {
        if (app != null) {
            btnDownload.setApp(app, info);
        }
    }
}
