/*
 * Passes a tapped comment up so the screen can start a reply.
 */
package com.calratix.adoutian.controller.comment;

import com.calratix.adoutian.model.Comment;

public interface CommentDelegate {

    void commentClick(Comment comment);
}
