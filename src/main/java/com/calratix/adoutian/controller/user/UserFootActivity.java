/*
 * Shows the foot view for the stored user. It reads the user id from the shared storage center on
 * each creation, passes the saved state on to the view, and sets the view's root as the content.
 */
package com.calratix.adoutian.controller.user;

import android.os.Bundle;

import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.controller.base.BaseActivity;
import com.calratix.adoutian.view.user.UserFootView;

public class UserFootActivity extends BaseActivity {


    private UserFootView userFootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long userId = DataStorageCenter.getInstance().getUserId();
        userFootView = new UserFootView(this, userId, this, savedInstanceState);
        setContentView(userFootView.getView());

    }
}
