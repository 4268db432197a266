package com.belmetra.app.ui.widgets.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows one of its loading, empty and error views, given by the setters. It holds no content of
 * its own: showContentView hides all three. LoadingLayout adds a content child from XML.
 */
public class NoChildLoadingLayout extends FrameLayout {

    protected View contentView;
    private View loadingView;
    private View emptyView;
    private View errorView;
    /**
     * The view shown last; contentView (null here) when the content is shown.
     */
    protected View shownView;

    public NoChildLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingView(View view) {
        loadingView = replace(loadingView, view);
    }

    public void setEmptyView(View view) {
        emptyView = replace(emptyView, view);
    }

    public void setErrorView(View view) {
        errorView = replace(errorView, view);
    }

    /**
     * The new view fills the layout and stays hidden until it is shown.
     */
    private View replace(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        view.setVisibility(View.GONE);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void showLoadingView() {
        show(loadingView);
    }

    public void showEmptyView() {
        show(emptyView);
    }

    public void showErrorView() {
        show(errorView);
    }

    public void showContentView() {
        show(contentView);
    }

    public boolean isShowContentView() {
        return shownView == contentView;
    }

    private void show(View view) {
        shownView = view;
        for (View v : new View[]{contentView, loadingView, emptyView, errorView}) {
            if (v != null) {
                v.setVisibility(v == view ? View.VISIBLE : View.GONE);
            }
        }
    }
}
