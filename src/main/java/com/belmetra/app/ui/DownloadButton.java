/*
 * Subclasses Button with only the three standard view constructors and adds no behavior of its
 * own.
 */
package com.belmetra.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class DownloadButton extends Button {


    public DownloadButton(Context context) {
        super(context);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
