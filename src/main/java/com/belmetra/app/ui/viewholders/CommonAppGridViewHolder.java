/*
 * Holds one grid cell showing an app's icon, name, comment count and a RectDownloadButton. bindApp
 * sizes the cell from a quarter of the screen width on every call, but refills the text, button
 * and image only when the app id differs from the last one filled. changeDownloadStatus updates
 * just the button for the app stored by the last bind.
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
import com.belmetra.app.ui.widgets.RectDownloadButton;
import com.belmetra.app.utils.DisplayUtils;
import com.belmetra.app.utils.StringUtils;

public class CommonAppGridViewHolder extends RecyclerView.ViewHolder {
    
    public ImageView iv;
    public TextView title;
    public TextView comment;
    public App app;
    /**
     * Id of the last app whose views were filled; a rebind with the same id skips the refill.
     */
    private int appId;
    public RectDownloadButton downloadBtn;
    public ViewGroup root;

    public static CommonAppGridViewHolder create(Context context) {
        return new CommonAppGridViewHolder(LayoutInflater.from(context).inflate(
                R.layout.holder_common_app_grid, null));
    }

    public CommonAppGridViewHolder(View itemView) {
        super(itemView);
        root = (ViewGroup) itemView.findViewById(R.id.root);
        iv = (ImageView) itemView.findViewById(R.id.iv);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        comment = (TextView) itemView.findViewById(R.id.tv_comments);
        downloadBtn = (RectDownloadButton) itemView.findViewById(R.id.btn_download);
    }

    public void bindApp(App app, DownloadStatusInfo info) {
        // If getScreenSize()[0] is 1080, the cell is 270 px wide and the icon is square, 270 px
        // minus 35 dp converted to pixels.
        int dpwidth = (int) (DimenProvider.getInstance().getScreenSize()[0] / 4.0F);
        root.getLayoutParams().width = dpwidth;
        iv.getLayoutParams().height = dpwidth - DisplayUtils.dip2px(iv.getContext(), 35.0F);
        iv.getLayoutParams().width = iv.getLayoutParams().height;
        this.app = app;
        // The sizes above are applied on every call, but name, button, comment text and image load
        // only for a new id.
        if (appId != app.getId()) {
            appId = app.getId();
            title.setText(app.getName());
            downloadBtn.setApp(app, info);
            comment.setText(StringUtils.formatComments(app.getComments()) + "人评论");
            DisplayImageHelper.displayImage(app.getPicUrl(), iv, DisplayImageHelper.appList());
        }
    }
    
    /**
     * Uses the app stored by the last bindApp call together with the new status.
     */
    public void changeDownloadStatus(DownloadStatusInfo info) {
        downloadBtn.setApp(app, info);
    }
}
