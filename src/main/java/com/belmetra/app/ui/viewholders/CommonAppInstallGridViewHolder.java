/*
 * Holds one install-grid cell: icon, name, download count and a RectDownloadButton, where a click
 * anywhere on the cell opens the app detail screen for the bound app. bindApp sizes the cell from
 * a quarter of the screen width each time and refills content only when the app id changes.
 * changeDownloadStatus touches only the button.
 */
package com.belmetra.app.ui.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmetra.app.R;
import com.belmetra.app.bean.App;
import com.belmetra.app.download.filedownload.DownloadStatusInfo;
import com.belmetra.app.provider.DimenProvider;
import com.belmetra.app.provider.DisplayImageHelper;
import com.belmetra.app.ui.activities.app.ActAppDetail_;
import com.belmetra.app.ui.widgets.RectDownloadButton;
import com.belmetra.app.utils.DisplayUtils;
import com.belmetra.app.utils.StringUtils;

public class CommonAppInstallGridViewHolder extends RecyclerView.ViewHolder {
    
    public ImageView iv;
    public TextView title;
    public TextView comment;
    public App app;
    private int appId;
    public RectDownloadButton downloadBtn;
    public ViewGroup root;

    public static CommonAppInstallGridViewHolder create(Context context, ViewGroup parent) {
        // Inflates against the parent without attaching, so the layout params come from the
        // RecyclerView while the RecyclerView adds the view itself.
        return new CommonAppInstallGridViewHolder(LayoutInflater.from(context).inflate(
                R.layout.holder_common_app_grid_install, parent, false));
    }

    public CommonAppInstallGridViewHolder(View itemView) {
        super(itemView);
        root = (ViewGroup) itemView.findViewById(R.id.root);
        iv = (ImageView) itemView.findViewById(R.id.iv);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        comment = (TextView) itemView.findViewById(R.id.tv_comments);
        downloadBtn = (RectDownloadButton) itemView.findViewById(R.id.btn_download);
        // Reads the app field at click time, so the click follows whatever bindApp stored last;
        // before any bind nothing starts.
        itemView.setOnClickListener(v-> {
            if (app != null) {
                ActAppDetail_.intent(itemView.getContext()).app(app).start();
            }
        });

    }

    public void bindApp(App app, DownloadStatusInfo info) {
        // If getScreenSize()[0] is 720, the cell is 180 px wide and the square icon is 180 px
        // minus 35 dp in pixels.
        int dpwidth = (int) (DimenProvider.getInstance().getScreenSize()[0] / 4.0F);
        root.getLayoutParams().width = dpwidth;
        iv.getLayoutParams().height = dpwidth - DisplayUtils.dip2px(iv.getContext(), 35.0F);
        iv.getLayoutParams().width = iv.getLayoutParams().height;
        this.app = app;
        // Rebinding the same id keeps the text, button state and image as they are; only the app
        // field and the sizes are refreshed.
        if (appId != app.getId()) {
            appId = app.getId();
            title.setText(app.getName());
            downloadBtn.setApp(app, info);
            comment.setText(StringUtils.formatDownloads(app.getDownloads()) + "次下载");
            DisplayImageHelper.displayImage(app.getPicUrl(), iv, DisplayImageHelper.appList());
        }
    }
    
    public void changeDownloadStatus(DownloadStatusInfo info) {
        downloadBtn.setApp(app, info);
    }
}
