/*
 * Activity whose creation only defers to the base activity and adds no views or state of its own
 * here.
 */
package com.calratix.adoutian.controller.user;

import android.os.Bundle;

import com.calratix.adoutian.controller.base.BaseActivity;

public class UserCityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
