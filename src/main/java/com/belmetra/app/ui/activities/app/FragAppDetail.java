/*
 * Shows the detail page of one app passed in the fragment arguments: text fields, tag chips, a
 * screenshot pager and a four-item grid of related installs. init fills the views from that
 * argument and, when it has no images, fetches the full record before bindDetailUI builds the
 * pager and requests the install list, which bindInstallApps and random cut down to four entries.
 * A download status listener, registered in init and removed in onDestroyView, caches each status
 * by file URL and pushes it to the grid holder bound to that URL. When the status for this app's
 * own file reaches code 3, it may open a native ad dialog.
 */
package com.belmetra.app.ui.activities.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.belmetra.app.R;
import com.belmetra.app.adapter.AppDetailImagePageAdapter;
import com.belmetra.app.bean.App;
import com.belmetra.app.download.filedownload.DownloadStatusInfo;
import com.belmetra.app.download.filedownload.SimpleFileDownloadStatusListener;
import com.belmetra.app.ui.activities.LazyFrag;
import com.belmetra.app.ui.viewholders.CommonAppInstallGridViewHolder;
import com.belmetra.app.ui.widgets.FlowLayout;
import com.belmetra.app.ui.widgets.loading.LoadingLayout;
import com.belmetra.app.utils.DisplayUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.wlf.filedownloader.FileDownloader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragAppDetail extends LazyFrag {

    /**
     * Starts as the argument record and is replaced by the fetched one when getApp succeeds; its
     * file URL decides when the ad dialog may open.
     */
    App app;
    private ExpandableTextView etvDesc;
    private ExpandableTextView etvUpdate;
    private TextView tvDesc;
    private TextView tvUpdateContent;
    private AppDetailImagePageAdapter adapter;
    /**
     * Maps a file URL to the grid holder last bound for it; weak references let recycled holders
     * be collected even while their entry remains.
     */
    private HashMap<String, WeakReference<CommonAppInstallGridViewHolder>> holders = new HashMap<>();
    /**
     * Latest status per file URL, so a holder bound after an event still shows the current state.
     */
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();
    private Adapter appAdapter;
    /**
     * Items the grid shows, at most four; created once in init and refilled in place so the
     * adapter always reads the same list.
     */
    private List<App> apps;
    /**
     * Full install list from the server, kept so random can draw new sets of four from it.
     */
    private List<App> installApps;

    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            // Events without download info are ignored entirely.
            if (info.info != null) {
                downloadStatus.put(info.info.getUrl(), info);
                // the finished download of this app may pop up an ad dialog
                if (app != null && app.getFileUrl().equals(info.info.getUrl()) && info.info.getStatus() == 3) {
                    FragAppDetail.this.displayPopupAD();
                }
                // adapter is the screenshot pager adapter set in bindDetailUI, so before the
                // detail UI is bound the status is cached but no holder is updated.
                if (adapter == null) {
                    return;
                }
                WeakReference<CommonAppInstallGridViewHolder> holder = holders.get(info.info.getUrl());
                if (holder != null) {
                    if (holder.get() != null) {
                        holder.get().changeDownloadStatus(info);
                    }
                }
            }
        }
    };

    private Dialog dialog;
    private NativeExpressADView adView;
    private NativeExpressAD nativeExpressAD;

    /**
     * nextInt(3) returns 0, 1 or 2, and values 0 and 1 pass, so an ad load is started on about two
     * completions in three.
     */
    private void displayPopupAD() {
        int random = new Random().nextInt(3);
        if (random <= 1) {
            showADDialog();
        }
    }

    /**
     * A previous dialog is dismissed first, which through its dismiss listener destroys the
     * previous ad view. The new dialog is shown only once an ad has loaded.
     */
    private void showADDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(getActivity());
        dialog.setOnDismissListener(dialog -> {
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        });
        // The ad loader is created once and reused; its listener reads the dialog field when the
        // callback fires, so it always fills the newest dialog.
        if (nativeExpressAD == null) {
            nativeExpressAD = new NativeExpressAD(getActivity(), new ADSize(340, ViewGroup.LayoutParams.WRAP_CONTENT), "YOUR_GDT_APP_ID", "YOUR_GDT_POSITION_ID", new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    Log.e("ad", "ad error");
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    // Any earlier ad view is destroyed before being replaced, so at most one is
                    // held.
                    if (adView != null) {
                        adView.destroy();
                        adView = null;
                    }
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    // Only the first ad is used, matching the single ad requested by loadAD.
                    adView = list.get(0);
                    adView.render();
                    dialog.setContentView(adView);
                    dialog.show();
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    // Dismissing here also destroys the ad view through the dialog's dismiss
                    // listener.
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
            nativeExpressAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(0)
                    .setAutoPlayMuted(true)
                    .build());
        }
        // Each call requests one ad, whether the loader was just built or reused.
        nativeExpressAD.loadAD(1);

    }

    void init() {

        // The "app" argument must be present, since every later step dereferences it.
        app = (App) getArguments().getSerializable("app");
        // Both expandable sections use the same included layout, so their child ids repeat;
        // searching inside each include's root keeps the two apart.
        tvUpdateContent = (TextView) loading_layout.findViewById(R.id.include_expand_textview_update).findViewById(R.id.expandable_text);
        tvDesc = (TextView) loading_layout.findViewById(R.id.include_expand_textview_detail).findViewById(R.id.expandable_text);
        TextView headerUpdate = (TextView) loading_layout.findViewById(R.id.include_expand_textview_update).findViewById(R.id.tv_header);
        TextView headerDesc = (TextView) loading_layout.findViewById(R.id.include_expand_textview_detail).findViewById(R.id.tv_header);
        headerDesc.setText("详情介绍");
        headerUpdate.setText("更新内容");
        etvUpdate = (ExpandableTextView) loading_layout.findViewById(R.id.include_expand_textview_update);
        etvDesc = (ExpandableTextView) loading_layout.findViewById(R.id.include_expand_textview_detail);
        // Plain text is shown at once; bindDetailUI may later replace the description with its
        // HTML-rendered form.
        etvDesc.setText(app.getDesc());
        etvUpdate.setText(app.getUpdateContent());
        tvDesc.setText(app.getDesc());
        tvUpdateContent.setText(app.getUpdateContent());
        // Prefers the APK update time, falls back to the creation date, and leaves the view's text
        // unchanged when both are null.
        if (app.getApkUpdateTime() != null) {
            tv_update_time.setText("更新：" + new SimpleDateFormat("yyyy-MM-dd").format(app.getApkUpdateTime()));
        } else if (app.getCreated() != null) {
            tv_update_time.setText("更新：" + new SimpleDateFormat("yyyy-MM-dd").format(app.getCreated()));
        }
        // A null or empty company gets a fixed author text instead of an empty name.
        if (TextUtils.isEmpty(app.getCompany())) {
            tv_author.setText("作者：用户上传");
        } else {
            tv_author.setText("作者：" + app.getCompany());
        }
        tvVersionName.setText("版本：" + app.getVersionName());
        // Both loading layouts start in the loading state: the main one leaves it in bindDetailUI
        // or on a failed fetch, the install one in bindInstallApps or on a failed request.
        loading_layout.makeDefaultViews();
        loading_layout.showLoadingView();
        installLoadingLayout.makeDefaultViews();
        installLoadingLayout.showLoadingView();
        apps = new ArrayList<>();

        List<String> tags = app.getTagList();
        // Each tag becomes a chip with 5dp side padding and 10dp side margins; tapping it opens
        // ActTagApps with that tag under the "tag" extra.
        for (final String tag : tags) {
            TextView tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv.setTextColor(0xFF616060);
            tv.setBackgroundResource(R.drawable.details_label);
            tv.setGravity(Gravity.CENTER);
            tv.setLines(1);
            int padding = DisplayUtils.dip2px(context, 5);
            tv.setPadding(padding, 0, padding, 0);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(DisplayUtils.dip2px(context, 10), 0, DisplayUtils.dip2px(context, 10), 0);
            tagview.addView(tv, lp);
            tv.setText(tag);
            tv.setOnClickListener(v -> {
                Intent it = new Intent(context, ActTagApps.class);
                it.putExtra("tag", tag);
                startActivity(it);
            });
        }
        // Called once after every chip has been added, so the flow layout lays them out together.
        tagview.relayoutToAlign();
        // Four columns match the four-item cap, so the recommended apps fill one row.
        installRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        appAdapter = new Adapter();
        installRecyclerView.setAdapter(appAdapter);
        // An empty image list marks the argument as an incomplete record, so the full one is
        // fetched by id; a response whose id is not positive counts as an error.
        if (app.getImages().isEmpty()) {
            api.getApp(app.getId(), new Callback<App>() {
                @Override
                public void success(App app, Response response) {
                    if (app.getId() > 0) {
                        FragAppDetail.this.app = app;
                        bindDetailUI();
                    } else {
                        loading_layout.showErrorView();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    loading_layout.showErrorView();
                }
            });
        } else {
            bindDetailUI();
        }
        // Registered after the views are set up and must be paired with the unregister in
        // onDestroyView.
        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);

    }

    private void bindDetailUI() {
        // The HTML form replaces the plain description only when there is text to render.
        if (!TextUtils.isEmpty(app.getDesc())) {
            etvDesc.setText(Html.fromHtml(app.getDesc()));
        }
        etvUpdate.setText(app.getUpdateContent());
        adapter = new AppDetailImagePageAdapter(context, app.getImages());
        pager.setClipToPadding(false);
        pager.setPageMargin(20);
        // The pager height is taken from the adapter's image height before the adapter is
        // attached.
        pager.getLayoutParams().height = adapter.getImageHeight();
        pager.setAdapter(adapter);
        loading_layout.showContentView();
        // Posting to handler starts the install request in a later message instead of inside this
        // call.
        handler.post(() -> {
            api.getAppInstalls(app.getId(), app.getCatId(), new Callback<List<App>>() {
                @Override
                public void success(List<App> apps, Response response) {
                    FragAppDetail.this.bindInstallApps(apps);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    installLoadingLayout.showErrorView();
                }
            });
        });
    }

    @OnClick(R.id.btn_random)
    void random() {
        // Reshuffles only when the install list is shown, loaded and holds at least four apps.
        // With ten apps, four random ones are shown; with exactly four, the same four appear in a
        // new order.
        if (!installLoadingLayout.isShowContentView()) {
            return;
        }
        if (installApps == null) {
            return;
        }
        if (installApps.size() < 4) {
            return;
        }
        apps.clear();
        // Shuffles the stored server list in place, so its order changes between calls.
        Collections.shuffle(installApps);
        if (installApps.size() <= 4) {
            apps.addAll(installApps);
        } else {
            apps.addAll(installApps.subList(0, 4));
        }
        appAdapter.notifyDataSetChanged();
    }

    private void bindInstallApps(List<App> list) {
        // On a null or empty list installApps stays unset, so random does nothing afterwards.
        if (list == null || list.size() == 0) {
            installLoadingLayout.showEmptyView();
        } else {
            installApps = list;
            apps.clear();
            // Seven apps from the server show the first four; random later draws from all seven.
            if (installApps.size() <= 4) {
                apps.addAll(installApps);
            } else {
                apps.addAll(installApps.subList(0, 4));
            }
            appAdapter.notifyDataSetChanged();
            installLoadingLayout.showContentView();
        }
    }


    /**
     * Feeds the grid from apps; each bind records the holder under the app's file URL and passes
     * any cached download status.
     */
    private class Adapter extends RecyclerView.Adapter<CommonAppInstallGridViewHolder> {

        @Override
        public CommonAppInstallGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return CommonAppInstallGridViewHolder.create(context, parent);
        }

        @Override
        public void onBindViewHolder(CommonAppInstallGridViewHolder holder, int position) {
            // This local app is a grid entry and shadows the fragment's app field.
            App app = apps.get(position);
            // save holder
            holders.put(app.getFileUrl(), new WeakReference<CommonAppInstallGridViewHolder>(holder));
            DownloadStatusInfo info = downloadStatus.get(app.getFileUrl());
            holder.bindApp(app, info);
        }

        @Override
        public int getItemCount() {
            // Reports zero before init has created the list.
            return apps == null ? 0 : apps.size();
        }
    }


    @Bind(R.id.loading_layout)
    LoadingLayout loading_layout;
    @Bind(R.id.tagview)
    FlowLayout tagview;
    @Bind(R.id.pager)
    ViewPager pager;
    @Bind(R.id.install_loading_layout)
    LoadingLayout installLoadingLayout;
    @Bind(R.id.install_recycler_view)
    RecyclerView installRecyclerView;
    @Bind(R.id.tv_author)
    TextView tv_author;
    @Bind(R.id.tv_update_time)
    TextView tv_update_time;
    @Bind(R.id.tv_version_name)
    TextView tvVersionName;

    @Override
    public int getLayoutResId() {
        return R.layout.frag_app_detail_v2;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void onDestroyView() {
        // Unregistering stops status events from reaching this fragment's views; dismissing the
        // dialog also destroys any ad view through its dismiss listener.
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }
}
