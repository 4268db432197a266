/*
 * One reply to a comment, from createCommentReply or inside Comment.replies. Because isClientAdd
 * is transient, Gson skips it as well, so every parsed reply reads false until the client sets it.
 */
package com.belmetra.app.bean;

import java.io.Serializable;
import java.util.Date;

public class CommentReply implements Serializable {
    private int id;
    private int commentId;
    private int userId;
    private User user;
    private String content;
    private Date created;
    /** Set on the client for a reply it has just posted; never sent. */
    public transient boolean isClientAdd;

    public int getId() {
        return id;
    }

    public int getCommentId() {
        return commentId;
    }

    public int getUserId() {
        return userId;
    }

    public User getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public Date getCreated() {
        return created;
    }
}
