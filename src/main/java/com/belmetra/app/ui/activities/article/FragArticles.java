package com.belmetra.app.ui.activities.article;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmetra.app.R;
import com.belmetra.app.bean.App;
import com.belmetra.app.bean.Article;
import com.belmetra.app.ui.activities.LazyFrag;
import com.belmetra.app.ui.widgets.loading.LoadingLayout;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Articles page of the detail screen: the titles of the app's articles.
 */
public class FragArticles extends LazyFrag {

    private LoadingLayout loadingLayout;
    private RecyclerView lv;

    @Override
    public int getLayoutResId() {
        return R.layout.include_common_listview;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        loadingLayout = (LoadingLayout) getView().findViewById(R.id.loading_layout);
        lv = (RecyclerView) getView().findViewById(R.id.lv);
        lv.setLayoutManager(new LinearLayoutManager(context));
        loadingLayout.makeDefaultViews();
        loadingLayout.showLoadingView();
    }

    @Override
    public void onLazyLoad() {
        App app = (App) getArguments().getSerializable("app");
        api.getArticles(app.getId()).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            lv.setAdapter(new Adapter(list));
            if (list.isEmpty()) loadingLayout.showEmptyView();
            else loadingLayout.showContentView();
        }, throwable -> loadingLayout.showErrorView());
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Article> list;

        Adapter(List<Article> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(list.get(position).getTitle());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
