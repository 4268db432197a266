/*
 * Base of pager pages that inflate and bind their layout, then initialise their views. Each
 * instance runs onLazyLoad at most once: right after view creation when the loadNow argument is
 * true, or when the pager reports the page selected. Subclasses get the API service and a Handler
 * on the creating thread's looper.
 */
package com.belmetra.app.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmetra.app.api.ApiClient;
import com.belmetra.app.api.ApiService;

import butterknife.ButterKnife;

/**
 * A pager page that loads its data at once (loadNow) or when its page is first selected.
 */
public abstract class LazyFrag extends FragBase {
    protected ApiService api = ApiClient.getInstance().getService();
    protected Handler handler = new Handler();
    private boolean loaded;

    public static <T extends LazyFrag> T create(Class<T> clazz, boolean loadNow, Bundle args) {
        try {
            T frag = clazz.newInstance();
            // Copies args so that adding the loadNow flag leaves the caller's bundle unchanged.
            Bundle bundle = new Bundle(args);
            bundle.putBoolean("loadNow", loadNow);
            frag.setArguments(bundle);
            return frag;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public abstract int getLayoutResId();

    public abstract void onInitView(Bundle savedInstanceState);

    public abstract void onLazyLoad();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitView(savedInstanceState);
        if (getArguments().getBoolean("loadNow")) {
            lazyLoad();
        }
    }

    public void onPageSelected(int position) {
        if (getView() == null) {
            // Before the view exists, the request is stored as loadNow, so onViewCreated runs the
            // load once the view arrives.
            getArguments().putBoolean("loadNow", true);
        } else {
            lazyLoad();
        }
    }

    private void lazyLoad() {
        if (!loaded) {
            // The flag is set before onLazyLoad runs, so a repeated selection cannot start a
            // second load.
            loaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
