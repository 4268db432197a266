/*
 * Event that carries one CommentReply in a final field.
 */
package com.belmetra.app.event;

import com.belmetra.app.bean.CommentReply;

public class CreateCommentReplyEvent {
    public final CommentReply reply;

    public CreateCommentReplyEvent(CommentReply reply) {
        this.reply = reply;
    }
}
