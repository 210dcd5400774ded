/*
 * Callback interface for going to a user by id or opening a chat with a User.
 */
package com.calratix.adoutian.delegate;

import com.calratix.adoutian.model.User;

public interface PMDelegate {
    void jumpToUser(long userId);
    void jumpToChat(User user);
}
