package com.belmetra.app.ui.widgets.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.belmetra.app.R;

/**
 * A NoChildLoadingLayout whose first XML child is the content. It starts showing the content;
 * makeDefaultViews adds the common loading, empty and error views.
 */
public class LoadingLayout extends NoChildLoadingLayout {

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
        shownView = contentView;
    }

    public void makeDefaultViews() {
        setLoadingView(new WrapCommonLoadingView(getContext()));
        setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.view_common_empty, this, false));
        setErrorView(new CommonNetworkErrorView(getContext()));
    }
}
