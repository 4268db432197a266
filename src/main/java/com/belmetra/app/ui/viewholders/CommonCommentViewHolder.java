/*
 * Fills one comment row and its reply lines, and sends taps to the detail screen's showKeyboard
 * with either the comment or the tapped reply. setActivity must be called before any tap, and
 * showReplies before bind, because bind reads it. The row click reads the comment field, which
 * each bind replaces, so a recycled row answers the comment it shows now.
 */
package com.belmetra.app.ui.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belmetra.app.R;
import com.belmetra.app.bean.Comment;
import com.belmetra.app.bean.CommentReply;
import com.belmetra.app.provider.DisplayImageHelper;
import com.belmetra.app.ui.activities.app.ActAppDetail;
import com.belmetra.app.utils.DisplayUtils;

import java.text.SimpleDateFormat;

/**
 * One comment: avatar, nick, stars, text, time and its replies. A tap on the comment or on a reply
 * opens the detail screen's keyboard to answer it.
 */
public class CommonCommentViewHolder extends RecyclerView.ViewHolder {

    private final ImageView ivAvatar;
    private final TextView tvNick;
    private final TextView tvTime;
    private final RatingBar rb;
    private final TextView tvContent;
    private final LinearLayout llReplies;
    private final View divider;
    private ActAppDetail activity;
    /**
     * Replies are shown by default; a caller passes false to show the comment alone.
     */
    private boolean showReplies = true;
    private Comment comment;

    public static CommonCommentViewHolder create(Context context, ViewGroup parent) {
        return new CommonCommentViewHolder(LayoutInflater.from(context).inflate(R.layout.holder_common_comment, parent, false));
    }

    public CommonCommentViewHolder(View itemView) {
        super(itemView);
        ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
        tvNick = (TextView) itemView.findViewById(R.id.tv_nick);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        rb = (RatingBar) itemView.findViewById(R.id.rb);
        tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        llReplies = (LinearLayout) itemView.findViewById(R.id.ll_replies);
        divider = itemView.findViewById(R.id.divider);
        itemView.setOnClickListener(v -> activity.showKeyboard(comment));
    }

    public void setActivity(ActAppDetail activity) {
        this.activity = activity;
    }

    public void showReplies(boolean showReplies) {
        this.showReplies = showReplies;
    }

    /**
     * The last row (position count - 1) has no divider under it.
     */
    public void bind(Comment comment, int position, int count) {
        this.comment = comment;
        tvNick.setText(comment.getUser().getNick());
        DisplayImageHelper.displayImage(comment.getUser().getAvatarThumbUrl(), ivAvatar, DisplayImageHelper.avatarList());
        rb.setRating(comment.getStar());
        tvContent.setText(comment.getContent());
        // A comment with no creation time shows an empty time instead of keeping a recycled row's
        // old text.
        tvTime.setText(comment.getCreated() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(comment.getCreated()));
        // With count 5, the divider is hidden only at position 4.
        divider.setVisibility(position == count - 1 ? View.GONE : View.VISIBLE);

        // A recycled row still holds the previous comment's reply views, so clearing them first
        // keeps replies from piling up.
        llReplies.removeAllViews();
        if (showReplies && comment.getReplies() != null) {
            for (CommentReply reply : comment.getReplies()) {
                TextView tv = new TextView(itemView.getContext());
                tv.setTextColor(0xFF616060);
                // Gives 3dp above and below each reply, converted to pixels for this screen.
                int padding = DisplayUtils.dip2px(itemView.getContext(), 3);
                tv.setPadding(0, padding, 0, padding);
                tv.setText(reply.getUser().getNick() + ": " + reply.getContent());
                // Each listener captures its own reply, so a tap answers that reply rather than
                // the comment.
                tv.setOnClickListener(v -> activity.showKeyboard(reply));
                llReplies.addView(tv);
            }
        }
        // Hidden when replies are off, null or empty, so the empty container takes no space.
        llReplies.setVisibility(llReplies.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
