package com.belmetra.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.belmetra.app.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass. Create it through build() so the layout is inflated and the view fields are
 * bound before use.
 */
public final class DownloadsPagerIndicator_
    extends DownloadsPagerIndicator
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DownloadsPagerIndicator_(Context context) {
        super(context);
        init_();
    }

    public DownloadsPagerIndicator_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static DownloadsPagerIndicator build(Context context) {
        DownloadsPagerIndicator_ instance = new DownloadsPagerIndicator_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The guard inflates the layout only once, even if both build() and the framework call
        // onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.ui_downloads_page_indicator, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the registration lands here, then restores the
        // previous notifier for other views being built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static DownloadsPagerIndicator build(Context context, AttributeSet attrs) {
        DownloadsPagerIndicator_ instance = new DownloadsPagerIndicator_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned before init(), which reads container, tabs and line.
        container = ((ViewGroup) hasViews.findViewById(com.belmetra.app.R.id.container));
        line = ((ImageView) hasViews.findViewById(com.belmetra.app.R.id.page_indicator_line));
        tabs = ((RadioGroup) hasViews.findViewById(com.belmetra.app.R.id.page_tabs));
        init();
    }

    @Override
    void startLineAnimation(final Animation animation) {
        // Posts to the UI thread with the 50 ms delay from the @UiThread annotation.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DownloadsPagerIndicator_.super.startLineAnimation(animation);
            }
        }, 50);
    }

}
