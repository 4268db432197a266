package com.belmetra.app.ui.activities.main;

import com.belmetra.app.bean.App;
import com.belmetra.app.download.filedownload.DownloadStatusInfo;
import com.belmetra.app.ui.viewholders.CommonAppViewHolder;

/**
 * An app list with CommonAppViewHolder rows (icon, texts, tags, download button; a tap opens the
 * app's detail).
 */
public abstract class CommonAppListActivity extends AppListActivity<CommonAppViewHolder> {

    @Override
    protected CommonAppViewHolder createHolder() {
        return CommonAppViewHolder.create(context);
    }

    @Override
    protected void bindHolder(CommonAppViewHolder holder, App app, DownloadStatusInfo info, int position) {
        holder.bindApp(app, info, position != apps.size() - 1);
    }

    @Override
    protected void changeDownloadStatus(CommonAppViewHolder holder, DownloadStatusInfo info) {
        holder.changeDownloadStatus(info);
    }
}
