/*
 * Hosts a UserFragment for the user id in the intent's "uid" extra, or 0 when the extra is absent.
 * The fragment is marked as a visited page, so it shows the back and more buttons and loads block
 * status. It is configured before it is added, because it reads those values when its view is
 * created.
 */
package com.calratix.adoutian.controller.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.calratix.adoutian.R;
import com.calratix.adoutian.controller.base.BaseActivity;

public class UserPageActivity extends BaseActivity {

    private UserFragment userFragment;
    private long currUid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        currUid = intent.getLongExtra("uid", 0);

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.user_page_layout, null);
        // The activity itself becomes the fragment's delegate for going back, logging in and
        // jumping to the foot page.
        UserFragment fragment = UserFragment.newInstance(this);
        fragment.setJumpUser(currUid);


        // commit runs later on the main thread, so the container in v is already the content view
        // by the time the fragment is attached.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.userpage_container, fragment)
                .commit();


        setContentView(v);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }
}
