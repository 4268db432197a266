/*
 * A user's comment on an app with its star rating and replies, as getComments returns it and
 * createComment answers. Only appId has a setter, so the client can fill it in on a comment it
 * holds.
 */
package com.belmetra.app.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Comment implements Serializable {
    private int id;
    private int appId;
    private User user;
    private String content;
    private float star;
    private Date created;
    private List<CommentReply> replies;

    public int getId() {
        return id;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public User getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public float getStar() {
        return star;
    }

    public Date getCreated() {
        return created;
    }

    public List<CommentReply> getReplies() {
        return replies;
    }
}
