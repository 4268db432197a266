/*
 * Drives an app-search screen that switches among three panes: a grid of up to nine shuffled hot
 * keywords, a list of live suggestions, and a loading layout that holds full search results. Text
 * typed in the search box is debounced and turned into suggestion requests, and their replies move
 * the screen between the normal and suggest states. A search-button click or a keyword tap starts
 * a full search and moves to the result state. setState records the previous state so that back
 * steps out one level. A download-status listener, registered in init and removed in onDestroy,
 * caches each status by file URL and pushes it to the result row bound to that URL.
 */
package com.belmetra.app.ui.activities.search;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.magiepooh.recycleritemdecoration.ItemDecorations;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belmetra.app.BaseActivity;
import com.belmetra.app.R;
import com.belmetra.app.bean.App;
import com.belmetra.app.bean.AppSearchKeyword;
import com.belmetra.app.download.filedownload.DownloadStatusInfo;
import com.belmetra.app.download.filedownload.SimpleFileDownloadStatusListener;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.ui.MyButton;
import com.belmetra.app.ui.NativeADViewPresent;
import com.belmetra.app.ui.activities.app.ActAppDetail_;
import com.belmetra.app.ui.viewholders.CommonAppViewHolder;
import com.belmetra.app.ui.widgets.GridViewForScrollView;
import com.belmetra.app.ui.widgets.loading.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.wlf.filedownloader.FileDownloader;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_search_v2)
public class ActSearch extends BaseActivity {
    @ViewById(R.id.btn_nav_back)
    MyButton btnNavBack;
    @ViewById(R.id.nav_bar)
    LinearLayout navBar;
    @ViewById(R.id.edit_search)
    EditText editSearch;
    @ViewById(R.id.gv_hot_search)
    GridViewForScrollView gvHotSearch;
    @ViewById(R.id.lv)
    XRecyclerView lv;
    @ViewById(R.id.ll_content)
    LinearLayout llContent;
    @ViewById(R.id.loading_layout)
    LoadingLayout loadingLayout;
    @ViewById(R.id.btn_clear)
    View btnClear;
    @ViewById(R.id.lv_suggest)
    RecyclerView lvSuggest;
    @ViewById(R.id.ll_ad)
    ViewGroup adContainer;

    private NativeADViewPresent adViewPresent;

    private List<App> apps;
    private SearchAdapter searchAdapter;
    /**
     * Set while a full search request is in flight; a second startSearch during that time still
     * updates the keyword and state but sends no new request.
     */
    private boolean isSearching = false;

    /**
     * The three values of state; updateContent maps each to the one pane that is shown.
     */
    private static final int STATE_NORMAL = 0, STATE_SUGGEST = 1, STATE_SEARCHRESULT = 2;
    private int state = STATE_NORMAL;
    /**
     * The state that back() returns to; setState never stores STATE_SEARCHRESULT here, so it only
     * holds normal or suggest.
     */
    private int preState = state;

    /**
     * Cleared just before a keyword tap sets the box text, so that text change makes no suggestion
     * request; the subscriber sets it back to true on its next emission. It starts false, so the
     * first emission the subscriber sees only arms it.
     */
    private boolean isTextChangeFromUser = false;
    /**
     * Text of the last started search, untrimmed, compared with the box text so a late suggestion
     * reply for the same text cannot pull the screen out of the result state.
     */
    private String searchKeyword;
    private List<App> suggests;
    private SuggestAdapter suggestAdapter;

    private List<AppSearchKeyword> keywords;
    /**
     * The keywords actually shown in the grid, at most nine, rebuilt by processKeywords.
     */
    private List<AppSearchKeyword> finalKeywords;

    private SearchKeywordAdapter keywordAdapter;

    @AfterViews
    void init() {
        initSearchKeywordsView();
        initSuggestView();
        initSearchResultView();

        // Only text that stays unchanged for 150 ms reaches switchMap, and switchMap drops an
        // older suggestion request once newer text arrives, so only the latest reply is delivered.
        RxTextView.textChanges(editSearch)
                .debounce(150, TimeUnit.MILLISECONDS)
                .switchMap(text -> {
                    // Posted to the main-thread handler because the debounced text arrives on
                    // RxJava's computation scheduler; it reads the box's current text rather than
                    // the emitted value.
                    handler.post(() -> btnClear.setVisibility(TextUtils.isEmpty(
                            editSearch.getText().toString()) ? View.INVISIBLE : View.VISIBLE));
                    // Empty text, or text not typed by the user, maps to a null result so that no
                    // suggestion request is made. RxJava 1 lets just() carry null. A failed request
                    // gives nothing, so the stream lives on for the next text.
                    return !TextUtils.isEmpty(text) && isTextChangeFromUser ? api.getSearchSuggest(text.toString())
                            .onErrorResumeNext(Observable.<List<App>>empty()) : Observable.just(null);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ar -> {
                    // The first emission after the flag was cleared only re-arms it, so text set
                    // by a keyword tap leaves the state and suggestions untouched.
                    if (!isTextChangeFromUser) isTextChangeFromUser = true;
                    // A late reply for the text just searched would hide its results.
                    else if (state == STATE_SEARCHRESULT && editSearch.getText().toString().equals(searchKeyword)) return;
                    else if (ar == null) {
                        // A null result from empty or programmatic text empties the suggestions
                        // and returns to the normal pane.
                        suggests.clear();
                        suggestAdapter.notifyDataSetChanged();
                        setState(STATE_NORMAL);
                    } else {
                        suggests.clear();
                        suggests.addAll(ar);
                        suggestAdapter.notifyDataSetChanged();
                        setState(STATE_SUGGEST);
                    }
                }, throwable -> throwable.printStackTrace());

        FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);

        adViewPresent = new NativeADViewPresent(this, adContainer);
        adViewPresent.loadAD();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            handled = true;
        } else
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls do not overwrite preState.
     * Example: normal to suggest stores normal, suggest to result stores suggest; back then goes
     * to suggest and stores normal in place of result, and a second back goes to normal.
     */
    private void setState(int state) {
        if (this.state == state) return;
        this.preState = this.state;
        if (this.preState == STATE_SEARCHRESULT) this.preState = STATE_NORMAL;
        this.state = state;
        updateContent();
    }

    private void updateContent() {
        if (state == STATE_NORMAL) {
            llContent.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            lvSuggest.setVisibility(View.GONE);
        } else if (state == STATE_SUGGEST) {
            llContent.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            lvSuggest.setVisibility(View.VISIBLE);
        } else {
            llContent.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            lvSuggest.setVisibility(View.GONE);
        }
    }

    private void initSearchKeywordsView() {
        keywords = DataProvider.getInstance().getKeywords();
        finalKeywords = new ArrayList<>();
        keywordAdapter = new SearchKeywordAdapter();

        gvHotSearch.setAdapter(keywordAdapter);

        // With no cached keywords they are fetched, cached in DataProvider and then picked; on
        // failure a toast is shown and the grid stays empty.
        if (keywords.size() == 0) { // get from server.
            api.getSearchKeywords()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ar -> {
                        if (ar != null) {
                            DataProvider.getInstance().setKeywords(ar);
                            keywords.clear();
                            keywords.addAll(ar);

                            processKeywords();
                        }
                    }, throwable -> toast("获取热词搜索失败"));
        } else processKeywords();
    }

    /**
     * With nine or fewer keywords all are shown in a random order; otherwise the keywords list
     * itself is shuffled and its first nine taken, so 20 keywords yield nine random distinct ones.
     * Each call, including the phb click, gives a new pick.
     */
    private void processKeywords() {
        finalKeywords.clear();
        if (keywords.size() <= 9) {
            finalKeywords.addAll(keywords);
            Collections.shuffle(finalKeywords);
        } else {
            Collections.shuffle(keywords);
            finalKeywords.addAll(keywords.subList(0, 9));
        }
        keywordAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        adViewPresent.destroy();
        super.onDestroy();
    }

    @Click(R.id.btn_search)
    void search() {
        String text = editSearch.getText().toString();
        // Empty text is ignored, so the button does nothing on an empty box.
        if (!TextUtils.isEmpty(text)) {
            startSearch(text);
        }
    }

    @Click(R.id.btn_clear)
    void clear() {
        editSearch.setText("");
    }

    /**
     * The request uses the trimmed keyword while searchKeyword keeps the raw box text. Old results
     * are cleared and the loading view shown before the request; a non-empty reply shows the
     * content, a null or empty one the empty view, an error the error view, and every branch
     * resets isSearching.
     */
    private void startSearch(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            searchKeyword = keyword;
            setState(STATE_SEARCHRESULT);
            if (!isSearching) {
                isSearching = true;

                loadingLayout.showLoadingView();
                apps.clear();
                searchAdapter.notifyDataSetChanged();

                api.getSearch(keyword.trim())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ar -> {
                            if (ar != null && !ar.isEmpty()) {
                                apps.clear();
                                apps.addAll(ar);
                                searchAdapter.notifyDataSetChanged();

                                loadingLayout.showContentView();
                            } else loadingLayout.showEmptyView();

                            isSearching = false;
                        }, throwable -> {
                            loadingLayout.showErrorView();
                            isSearching = false;
                        });
            }
        }
    }

    private void initSearchResultView() {
        loadingLayout.makeDefaultViews();

        apps = new ArrayList<>();
        searchAdapter = new SearchAdapter();
        // The result list only shows one search's results, so pull-to-refresh is turned off.
        lv.setPullRefreshEnabled(false);
        lv.setLayoutManager(new LinearLayoutManager(context));
        lv.setAdapter(searchAdapter);
        RecyclerView.ItemDecoration decoration = ItemDecorations.vertical(context)
                .type(-4, R.drawable.shape_list_divider)
                .type(0, R.drawable.shape_list_divider).create();
        lv.addItemDecoration(decoration);
    }

    private void initSuggestView() {
        suggests = new ArrayList<>();
        suggestAdapter = new SuggestAdapter();

        lvSuggest.setLayoutManager(new LinearLayoutManager(context));
        lvSuggest.setAdapter(suggestAdapter);
        RecyclerView.ItemDecoration decoration = ItemDecorations.vertical(context)
                .type(-4, R.drawable.shape_list_divider)
                .type(0, R.drawable.shape_list_divider).create();
        lvSuggest.addItemDecoration(decoration);
    }

    /**
     * Last known status per file URL, read when a result row binds so a newly bound row shows
     * current download progress.
     */
    private HashMap<String, DownloadStatusInfo> downloadStatus = new HashMap<>();
    /**
     * Weak references let recycled holders be collected; a holder re-bound to another app stays
     * under its old URL, which is why the listener checks the holder's current app URL.
     */
    private Map<String, WeakReference<CommonAppViewHolder>> holders = new HashMap<>();
    private boolean isScrolling;
    private Handler handler = new Handler();

    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            // Events without download info, or arriving while isScrolling is true, are dropped
            // before they are cached.
            if (info.info == null || isScrolling) return;

            ActSearch.this.downloadStatus.put(info.info.getUrl(), info);

            if (searchAdapter != null) {
                WeakReference<CommonAppViewHolder> holder = holders.get(info.info.getUrl());
                if (holder != null) {
                    CommonAppViewHolder h = holder.get();
                    // Only update the holder if it still exists and is still bound to the app with
                    // this URL.
                    if (h != null && h.app != null && h.app.getFileUrl().equals(info.info.getUrl())) {
                        holder.get().changeDownloadStatus(info);
                    }
                }
            }
        }
    };

    @Click(R.id.btn_hot_search)
    void hotSearch() {
        ActHotSearch_.intent(context).start();
    }

    @Click(R.id.btn_nav_back)
    void back() {
        // In the normal state back leaves the screen; otherwise it steps to preState and clears
        // the box when that lands in normal, whose text change then maps to a null result and
        // leaves the state at normal.
        if (state == STATE_NORMAL) finish();
        else {
            setState(preState);
            if (state == STATE_NORMAL) editSearch.setText("");
        }
    }

    @Click(R.id.phb)
    void randomKeyword() {
        processKeywords();
    }

    private class SearchKeywordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return finalKeywords.size();
        }

        @Override
        public Object getItem(int position) {
            return finalKeywords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AppSearchKeyword keyword = finalKeywords.get(position);
            SearchKeywordHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.holder_search_keyword_grid_item,
                        parent, false);
                holder = new SearchKeywordHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else holder = (SearchKeywordHolder) convertView.getTag();

            holder.title.setText(keyword.getKeyword());
            // The listener is set on every getView because convert views are reused for other
            // keywords. The flag is cleared before setText so the text change makes no suggestion
            // request, and the search starts directly.
            holder.title.setOnClickListener(v -> {
                isTextChangeFromUser = false;
                editSearch.setText(keyword.getKeyword());
                startSearch(keyword.getKeyword());
            });
            return convertView;
        }
    }

    private class SearchKeywordHolder {
        TextView title;
    }

    private class SearchAdapter extends RecyclerView.Adapter<CommonAppViewHolder> {

        @Override
        public CommonAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return CommonAppViewHolder.create(context);
        }

        @Override
        public void onBindViewHolder(CommonAppViewHolder holder, int position) {
            final App app = apps.get(position);
            // Recorded on each bind so the download listener can find the row showing this URL.
            ActSearch.this.holders.put(app.getFileUrl(), new WeakReference<CommonAppViewHolder>(holder));
            DownloadStatusInfo info = downloadStatus.get(app.getFileUrl());
            // The last argument is false only for the last row.
            holder.bindApp(app, info, position != apps.size() - 1);
            holder.itemView.setOnClickListener(v -> {
                // The search count is sent without waiting for its reply and errors are only
                // printed; the detail page opens at once.
                api.addSearchCount(app.getId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ar -> {
                        }, throwable -> throwable.printStackTrace());
                holder.gotoDetail();
            });
        }

        @Override
        public int getItemCount() {
            // Guards against apps being null before initSearchResultView has run.
            return apps == null ? 0 : apps.size();
        }
    }

    private class SuggestAdapter extends RecyclerView.Adapter<SuggestViewHolder> {

        @Override
        public SuggestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SuggestViewHolder(getLayoutInflater().inflate(
                    R.layout.holder_app_search_suggest, parent, false
            ));
        }

        @Override
        public void onBindViewHolder(SuggestViewHolder holder, int position) {
            // Suggestions reuse the App list filled by the suggestion subscriber, so this index
            // matches the last notifyDataSetChanged.
            final App app = suggests.get(position);
            holder.title.setText(app.getName());
            holder.itemView.setOnClickListener(v -> {
                api.addSearchCount(app.getId()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ar -> {},
                                throwable -> throwable.printStackTrace());
                // A tapped suggestion opens the app's detail page directly, without running a full
                // search.
                ActAppDetail_.intent(context).app(app).start();
            });
        }

        @Override
        public int getItemCount() {
            return suggests.size();
        }
    }

    private class SuggestViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public SuggestViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

}
