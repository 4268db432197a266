/*
 * Supplies a RecyclerView with grid cells for a list of App objects, each cell inflated through
 * CommonAppInstallGridViewHolder.create against the parent RecyclerView.
 */
package com.belmetra.app.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belmetra.app.bean.App;
import com.belmetra.app.ui.viewholders.CommonAppInstallGridViewHolder;

import java.util.List;

public class CommonAppInstallGridAdapter extends RecyclerView.Adapter<CommonAppInstallGridViewHolder> {

    List<App> apps;

    public CommonAppInstallGridAdapter(List<App> apps) {
        this.apps = apps;
    }

    @Override
    public CommonAppInstallGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CommonAppInstallGridViewHolder.create(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(CommonAppInstallGridViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the adapter can be built before any data is
        // present.
        return apps == null ? 0 : apps.size();
    }
}
