/*
 * Loads the comments of the App in the "app" argument into a list shared with
 * CommonCommentAdapter. EventBus events keep that list current: a new comment for this app goes to
 * the top, and a new reply is appended to its parent comment's replies. The rating header is built
 * from the app.
 */
package com.belmetra.app.ui.activities.app;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belmetra.app.R;
import com.belmetra.app.bean.App;
import com.belmetra.app.bean.Comment;
import com.belmetra.app.event.CreateCommentReplyEvent;
import com.belmetra.app.event.UserCreateProductCommentEvent;
import com.belmetra.app.ui.activities.LazyFrag;
import com.belmetra.app.ui.adapter.CommonCommentAdapter;
import com.belmetra.app.ui.widgets.CommentRateHeader_;
import com.belmetra.app.ui.widgets.loading.NoChildLoadingLayout;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Comments page of the detail screen: the rating header on top, then the app's comments with
 * their replies. The header's loading layout shows the list's loading, empty and error states.
 */
public class FragAppComments extends LazyFrag {

    private ViewGroup header;
    private RecyclerView lv;

    private App app;
    private NoChildLoadingLayout loadingLayout;
    private final List<Comment> comments = new ArrayList<>();
    private CommonCommentAdapter adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.frag_app_comments;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        header = (ViewGroup) getView().findViewById(R.id.header);
        lv = (RecyclerView) getView().findViewById(R.id.lv);
        app = (App) getArguments().getSerializable("app");
        // The header is added first because the loading layout is looked up inside it.
        header.addView(CommentRateHeader_.build(context, app));
        loadingLayout = (NoChildLoadingLayout) header.findViewById(R.id.loading_layout);
        adapter = new CommonCommentAdapter(comments);
        // The adapter gets the host activity cast to ActAppDetail, so the cast fails in any other
        // activity.
        adapter.activity = (ActAppDetail) getActivity();
        lv.setLayoutManager(new LinearLayoutManager(context));
        lv.setNestedScrollingEnabled(false);
        lv.setAdapter(adapter);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onLazyLoad() {
        // On success the list is replaced, not appended to; on failure only the error view shows.
        api.getComments(app.getId()).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            comments.clear();
            comments.addAll(list);
            adapter.notifyDataSetChanged();
            showState();
        }, throwable -> loadingLayout.showErrorView());
    }

    private void showState() {
        if (comments.isEmpty()) {
            loadingLayout.showEmptyView();
        } else {
            loadingLayout.showContentView();
        }
    }

    public void onEventMainThread(UserCreateProductCommentEvent event) {
        // A comment for another app id is ignored. One for this app goes first and can turn the
        // empty view into content.
        if (event.comment.getAppId() != app.getId()) return;
        comments.add(0, event.comment);
        adapter.notifyDataSetChanged();
        showState();
    }

    public void onEventMainThread(CreateCommentReplyEvent event) {
        for (int i = 0; i < comments.size(); i++) {
            // The reply is matched to its comment by id. Only the first match is updated and
            // redrawn, and a reply whose comment is not loaded is dropped.
            if (comments.get(i).getId() == event.reply.getCommentId()) {
                comments.get(i).getReplies().add(event.reply);
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
