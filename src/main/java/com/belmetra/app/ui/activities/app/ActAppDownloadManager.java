/*
 * Splits the download manager's resources into unfinished and finished lists, each shown as a
 * RecyclerView page of a ViewPager bound to the indicator. Both adapters wrap the two shared
 * lists, so loadDownloads refills those lists in place and notifies both. A FileDownloader status
 * listener triggers the refills; it is registered after the first load and unregistered in
 * onDestroy.
 */
package com.belmetra.app.ui.activities.app;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmetra.app.BaseActivity;
import com.belmetra.app.R;
import com.belmetra.app.bean.App;
import com.belmetra.app.download.Core;
import com.belmetra.app.download.filedownload.DownloadStatusInfo;
import com.belmetra.app.download.filedownload.SimpleFileDownloadStatusListener;
import com.belmetra.app.provider.DisplayImageHelper;
import com.belmetra.app.ui.AppListDownloadButton;
import com.belmetra.app.ui.DownloadsPagerIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.wlf.filedownloader.FileDownloader;

/**
 * The downloads: page 0 the unfinished ones, page 1 the finished ones, under the indicator's two
 * tabs. Every status change of the engine but a progress report reloads both lists.
 */
@EActivity(R.layout.act_app_download_manager)
public class ActAppDownloadManager extends BaseActivity {
    @ViewById(R.id.indicator)
    DownloadsPagerIndicator indicator;
    @ViewById(R.id.pager)
    ViewPager pager;

    /**
     * The adapters hold these lists by reference, so they are cleared and refilled, never
     * replaced.
     */
    private final List<App> unfinished = new ArrayList<>();
    private final List<App> finished = new ArrayList<>();
    /**
     * Index 0 is the unfinished adapter and index 1 the finished one, matching the pager
     * positions.
     */
    private final DownloadsAdapter[] adapters = {new DownloadsAdapter(unfinished), new DownloadsAdapter(finished)};

    private final SimpleFileDownloadStatusListener statusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            // progress reports (4) keep a row in its list and its button running: no reload
            if (info.info.getStatus() != 4) {
                loadDownloads();
            }
        }
    };

    @AfterViews
    void init() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapters.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a RecyclerView built on demand. A page the pager drops and rebuilds
                // is attached to the same adapter and data.
                RecyclerView lv = new RecyclerView(context);
                lv.setLayoutManager(new LinearLayoutManager(context));
                lv.setAdapter(adapters[position]);
                container.addView(lv);
                return lv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only the page view is removed; its adapter stays in the array with its data.
                container.removeView((View) object);
            }
        });
        indicator.setViewPager(pager);
        loadDownloads();
        // Registration follows the first load, so the lists are filled before any status callback
        // refills them.
        FileDownloader.registerDownloadStatusListener(statusListener);
    }

    private void loadDownloads() {
        unfinished.clear();
        finished.clear();
        // Each resource goes to exactly one list by isFinished. For example, three resources with
        // one finished give two unfinished rows and one finished row.
        for (App app : Core.getInstance().getFileDownloadManager().getResourceList()) {
            (app.isFinished() ? finished : unfinished).add(app);
        }
        // Both adapters are notified because a resource can move from one list to the other.
        for (DownloadsAdapter adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
    }

    @Click(R.id.btn_nav_back)
    void back() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the engine from calling back into a destroyed activity.
        FileDownloader.unregisterDownloadStatusListener(statusListener);
        super.onDestroy();
    }

    private class DownloadsAdapter extends RecyclerView.Adapter<DownloadHolder> {
        private final List<App> list;

        DownloadsAdapter(List<App> list) {
            this.list = list;
        }

        @Override
        public DownloadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DownloadHolder(getLayoutInflater().inflate(R.layout.holder_download_manager_item, parent, false));
        }

        @Override
        public void onBindViewHolder(DownloadHolder holder, int position) {
            App app = list.get(position);
            holder.title.setText(app.getName());
            holder.size.setText(app.getFileSizeStr());
            // Rows are rebound on every notify, so the button always gets the current App object.
            holder.button.setApp(app);
            // Images follow the show-network-pictures setting, with the app-icon placeholder.
            DisplayImageHelper.displayImage(app.getPicUrl(), holder.iv, DisplayImageHelper.appList());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Finds the row's views once per holder, so binding only sets values.
     */
    private static class DownloadHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView title;
        TextView size;
        AppListDownloadButton button;

        DownloadHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            size = (TextView) itemView.findViewById(R.id.tv_filesize);
            button = (AppListDownloadButton) itemView.findViewById(R.id.btn_download);
        }
    }
}
