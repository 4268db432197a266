/*
 * Lists a server ranking in one column with RankAppViewHolder rows. Subclasses change only which
 * list is requested, by overriding type(), as ActHotSearch does. Each row gets its position and a
 * flag that is true only on the last row.
 */
package com.belmetra.app.ui.activities.main;

import android.support.v7.widget.LinearLayoutManager;

import com.belmetra.app.R;
import com.belmetra.app.bean.App;
import com.belmetra.app.download.filedownload.DownloadStatusInfo;
import com.belmetra.app.ui.viewholders.RankAppViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/** The rank tab: the apps by downloads, numbered. */
@EActivity(R.layout.include_common_listview)
public class ActRank extends AppListActivity<RankAppViewHolder> {

    @AfterViews
    protected void init() {
        showApps(new LinearLayoutManager(context), api.getApps(type(), null));
    }

    /** The list that the server ranks. */
    protected String type() {
        return "rank";
    }

    @Override
    protected RankAppViewHolder createHolder() {
        return RankAppViewHolder.create(context);
    }

    @Override
    protected void bindHolder(RankAppViewHolder holder, App app, DownloadStatusInfo info, int position) {
        // For 10 apps the flag is true only at position 9.
        holder.bindApp(app, info, position == apps.size() - 1, position);
    }

    @Override
    protected void changeDownloadStatus(RankAppViewHolder holder, DownloadStatusInfo info) {
        holder.changeDownloadStatus(info);
    }
}
