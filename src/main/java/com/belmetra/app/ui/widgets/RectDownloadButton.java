package com.belmetra.app.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.belmetra.app.bean.App;
import com.belmetra.app.download.filedownload.DownloadStatusInfo;
import com.belmetra.app.ui.AppGridDownloadButton;

/**
 * The grid cells' download button. The state comes from the download manager, so the status
 * report is not needed.
 */
public class RectDownloadButton extends AppGridDownloadButton {

    public RectDownloadButton(Context context) {
        super(context);
    }

    public RectDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setApp(App app, DownloadStatusInfo info) {
        setApp(app);
    }
}
