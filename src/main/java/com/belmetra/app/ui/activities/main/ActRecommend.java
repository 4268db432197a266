/*
 * Shows the recommended list in a four-column grid whose cells open the detail screen for their
 * own app. Download reports reach the cells through AppListActivity.
 */
package com.belmetra.app.ui.activities.main;

import android.support.v7.widget.GridLayoutManager;

import com.belmetra.app.R;
import com.belmetra.app.bean.App;
import com.belmetra.app.download.filedownload.DownloadStatusInfo;
import com.belmetra.app.ui.activities.app.ActAppDetail_;
import com.belmetra.app.ui.viewholders.CommonAppGridViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/** The recommend tab: the recommended apps in 4 columns. */
@EActivity(R.layout.include_common_listview)
public class ActRecommend extends AppListActivity<CommonAppGridViewHolder> {

    @AfterViews
    void init() {
        showApps(new GridLayoutManager(context, 4), api.getApps("recommend", null));
    }

    @Override
    protected CommonAppGridViewHolder createHolder() {
        return CommonAppGridViewHolder.create(context);
    }

    @Override
    protected void bindHolder(CommonAppGridViewHolder holder, App app, DownloadStatusInfo info, int position) {
        holder.bindApp(app, info);
        // Set on every bind, so a recycled cell opens the app it shows now, not the one it showed
        // before.
        holder.itemView.setOnClickListener(v -> ActAppDetail_.intent(context).app(app).start());
    }

    @Override
    protected void changeDownloadStatus(CommonAppGridViewHolder holder, DownloadStatusInfo info) {
        holder.changeDownloadStatus(info);
    }
}
