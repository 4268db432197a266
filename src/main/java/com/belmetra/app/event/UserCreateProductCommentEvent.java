/*
 * Event that carries one Comment in a final field.
 */
package com.belmetra.app.event;

import com.belmetra.app.bean.Comment;

public class UserCreateProductCommentEvent {
    public final Comment comment;

    public UserCreateProductCommentEvent(Comment comment) {
        this.comment = comment;
    }
}
