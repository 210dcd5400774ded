package com.calratix.adoutian.controller.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calratix.adoutian.R;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.controller.accessin.UpdatePwdActivity;
import com.calratix.adoutian.controller.base.BaseActivity;
import com.calratix.adoutian.controller.user.UserProfileActivity;
import com.calratix.adoutian.lib.IconService;

/**
 * Settings of the logged-in user: profile, password, the user agreement, logout and the app
 * version. Opened from the config button of the own user page.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.settings_layout, null);

        TextView backBtn = view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });

        ImageView profileBtn = view.findViewById(R.id.rightArrowIconProfile);
        profileBtn.setImageDrawable(IconService.getRightArrow(this, 20));
        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToBottomIn(UserProfileActivity.class);
            }
        });

        TextView updateBtn = view.findViewById(R.id.updateBtn);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToBottomIn(UpdatePwdActivity.class);
            }
        });

        ImageView privacyBtn = view.findViewById(R.id.rightArrowIconPrivacy);
        privacyBtn.setImageDrawable(IconService.getRightArrow(this, 20));
        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToBottomIn(AggrementActivity.class);
            }
        });

        TextView logoutBtn = view.findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogout();
            }
        });

        TextView versionText = view.findViewById(R.id.versionText);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText("版本 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        setContentView(view);
    }

    /**
     * Profile and agreement leave with slide_out_bottom, and the login screen opens the password
     * screen from the bottom too, so all three come in from the bottom.
     */
    private void jumpToBottomIn(Class<?> target) {
        Intent intent = new Intent(this, target);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_in_bottom);
    }

    /**
     * Clears the stored user and flags every tab for refresh; the main screen's onResume then
     * shows the logged-out state.
     */
    private void doLogout() {
        DataStorageCenter storage = DataStorageCenter.getInstance();
        storage.clearUserInfo();
        storage.setHomeNeedRefresh(true);
        storage.setMsgNeedRefresh(true);
        storage.setUserNeedRefresh(true);
        doBack();
    }
}
