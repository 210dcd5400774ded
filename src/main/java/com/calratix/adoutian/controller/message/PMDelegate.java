/*
 * Callbacks for a private-message row: open a chat with a user, or open that user's page by id.
 */
package com.calratix.adoutian.controller.message;

import com.calratix.adoutian.model.User;

public interface PMDelegate {
    void jumpToChat(User user);
    void jumpToUser(long userId);
}
