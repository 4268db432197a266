/*
 * Base for screens that show one server app list. A subclass's @AfterViews calls showApps once
 * with a layout manager and a request, and the subclass supplies row creation, binding and status
 * updates through the three abstract methods. showApps wires the views, registers the download
 * status listener and appends the response to apps on the main thread. The listener caches each
 * URL's latest status for later binds and pushes it to the row showing that URL, if there is one.
 * onDestroy unregisters the listener.
 */
package com.belmetra.app.ui.activities.main;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belmetra.app.BaseActivity;
import com.belmetra.app.R;
import com.belmetra.app.bean.App;
import com.belmetra.app.download.filedownload.DownloadStatusInfo;
import com.belmetra.app.download.filedownload.SimpleFileDownloadStatusListener;
import com.belmetra.app.ui.widgets.loading.LoadingLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.wlf.filedownloader.FileDownloader;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A screen of one app list from the server (include_common_listview's lv in loading_layout). The
 * download engine's status reports reach the row that shows their app, as in ActSearch.
 */
public abstract class AppListActivity<H extends RecyclerView.ViewHolder> extends BaseActivity {
    protected final List<App> apps = new ArrayList<>();
    private final Map<String, DownloadStatusInfo> downloadStatus = new HashMap<>();
    /**
     * Holds the latest holder bound for each file URL, weakly, so the map keeps no views alive.
     * Two apps with the same URL share one entry, and the later bind wins.
     */
    private final Map<String, WeakReference<H>> holders = new HashMap<>();
    /** The file URL each holder shows now: a recycled holder no longer gets the old app's reports. */
    private final Map<H, String> holderUrls = new WeakHashMap<>();
    private LoadingLayout loadingLayout;

    private final RecyclerView.Adapter<H> adapter = new RecyclerView.Adapter<H>() {
        @Override
        public H onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder();
        }

        @Override
        public void onBindViewHolder(H holder, int position) {
            App app = apps.get(position);
            holders.put(app.getFileUrl(), new WeakReference<>(holder));
            holderUrls.put(holder, app.getFileUrl());
            // Passing the cached status lets a row scrolled into view show progress that was
            // reported while it was off screen.
            bindHolder(holder, app, downloadStatus.get(app.getFileUrl()), position);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    };

    private final SimpleFileDownloadStatusListener statusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            String url = info.info.getUrl();
            // Cached even when no row shows the URL, so the next bind can use it.
            downloadStatus.put(url, info);
            WeakReference<H> ref = holders.get(url);
            H holder = ref == null ? null : ref.get();
            // A holder rebound to another app still sits under the old URL in holders. The
            // holderUrls check stops the old app's report, so app A's progress does not land on a
            // row that now shows app B.
            if (holder != null && url.equals(holderUrls.get(holder))) {
                changeDownloadStatus(holder, info);
            }
        }
    };

    protected abstract H createHolder();

    protected abstract void bindHolder(H holder, App app, DownloadStatusInfo info, int position);

    protected abstract void changeDownloadStatus(H holder, DownloadStatusInfo info);

    /** Shows the apps of the request in the list, after the content view is set. */
    protected void showApps(RecyclerView.LayoutManager layoutManager, Observable<List<App>> request) {
        // findViewById needs the content view, so this must run after the content view is set, as
        // it is in @AfterViews.
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        XRecyclerView lv = (XRecyclerView) findViewById(R.id.lv);
        loadingLayout.makeDefaultViews();
        lv.setPullRefreshEnabled(false);
        lv.setLayoutManager(layoutManager);
        lv.setAdapter(adapter);
        FileDownloader.registerDownloadStatusListener(statusListener);

        loadingLayout.showLoadingView();
        // The results are observed on the main thread because the handlers touch the adapter and
        // the views.
        request.observeOn(AndroidSchedulers.mainThread())
                .subscribe(ar -> {
                    // Appends rather than replaces; an empty first response leaves the list empty
                    // and shows the empty view.
                    apps.addAll(ar);
                    adapter.notifyDataSetChanged();
                    if (apps.isEmpty()) {
                        loadingLayout.showEmptyView();
                    } else {
                        loadingLayout.showContentView();
                    }
                }, throwable -> loadingLayout.showErrorView());
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops reports from reaching this destroyed screen's holders.
        FileDownloader.unregisterDownloadStatusListener(statusListener);
        super.onDestroy();
    }
}
