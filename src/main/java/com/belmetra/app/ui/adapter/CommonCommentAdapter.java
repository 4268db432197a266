/*
 * Feeds a list of Comment objects into a RecyclerView, handing each CommonCommentViewHolder the
 * detail activity, the reply flag, its position and the list size before binding.
 */
package com.belmetra.app.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belmetra.app.bean.Comment;
import com.belmetra.app.ui.activities.app.ActAppDetail;
import com.belmetra.app.ui.viewholders.CommonCommentViewHolder;

import java.util.List;

public class CommonCommentAdapter extends RecyclerView.Adapter<CommonCommentViewHolder> {
  
  /**
   * Public and not set by the constructor; each bind passes its current value to the holder, so
   * changing it affects only rows bound afterwards.
   */
  public ActAppDetail activity;
  public boolean showReplies = true;
  private final List<Comment> list;

  public CommonCommentAdapter(List<Comment> list) {
    super();
    this.list = list;
  }

  @Override
  public CommonCommentViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    return CommonCommentViewHolder.create(parent.getContext(), parent);
  }
  
  @Override
  public void onBindViewHolder(CommonCommentViewHolder holder, int position) {
    final Comment comment = list.get(position);
    holder.setActivity(activity);
    holder.showReplies(showReplies);
    holder.bind(comment, position, list.size());
  }

  @Override
  public int getItemCount() {
    // A null list counts as zero items, which also keeps onBindViewHolder from ever calling
    // list.get on it.
    return list == null ? 0 : list.size();
  }

}
