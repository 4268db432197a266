/*
 * Base of list pages that show a loading state and, on load, call load with the id of the App in
 * the "app" argument. On the main thread the items go into a RecyclerView of two-line rows built
 * from texts. The loading layout then switches to empty, content or error.
 */
package com.belmetra.app.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmetra.app.R;
import com.belmetra.app.bean.App;
import com.belmetra.app.ui.widgets.loading.LoadingLayout;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A page of the detail screen that lists the app's items from the server, a title and an optional
 * second line each.
 */
public abstract class TextListFrag<T> extends LazyFrag {

    private LoadingLayout loadingLayout;
    private RecyclerView lv;

    /** The app's items. */
    protected abstract Observable<List<T>> load(int appId);

    /** The title and the second line (null for none) of an item. */
    protected abstract String[] texts(T item);

    @Override
    public int getLayoutResId() {
        return R.layout.include_common_listview;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        // Views are looked up through getView because onInitView runs from onViewCreated, after
        // the layout exists.
        loadingLayout = (LoadingLayout) getView().findViewById(R.id.loading_layout);
        lv = (RecyclerView) getView().findViewById(R.id.lv);
        lv.setLayoutManager(new LinearLayoutManager(context));
        loadingLayout.makeDefaultViews();
        loadingLayout.showLoadingView();
    }

    @Override
    public void onLazyLoad() {
        App app = (App) getArguments().getSerializable("app");
        // observeOn moves only the result handling to the main thread; the thread load subscribes
        // on is left to its Observable.
        load(app.getId()).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            lv.setAdapter(new Adapter(list));
            // An empty list still gets an adapter, with zero rows, behind the empty view.
            if (list.isEmpty()) loadingLayout.showEmptyView();
            else loadingLayout.showContentView();
        }, throwable -> loadingLayout.showErrorView());
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<T> list;

        Adapter(List<T> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows use the platform's two-line item layout, whose text1 and text2 are filled on
            // bind.
            View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            String[] texts = texts(list.get(position));
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(texts[0]);
            TextView second = (TextView) holder.itemView.findViewById(android.R.id.text2);
            second.setText(texts[1]);
            // A null second text gives a one-line row, e.g. {"Title", null} shows only Title.
            // Visibility is set on every bind because rows are recycled.
            second.setVisibility(texts[1] == null ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
