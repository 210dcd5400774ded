/*
 * Runs the main screen inside one container, home_container, which first holds the guide fragment
 * and then whichever tab fragment is selected. onCreate puts the guide there and passes this
 * activity to it as its delegate, and guideDone swaps in the bottom bar and the first tab. After
 * that, selectTab is the one path for switching, and currFragment records which fragment is
 * showing so that the next switch knows what to hide. navBarItems and tabIcons are filled in step,
 * so an item's list index equals its tab type.
 */
package com.calratix.adoutian.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calratix.adoutian.R;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.controller.base.BaseActivity;
import com.calratix.adoutian.controller.guide.GuideDelegate;
import com.calratix.adoutian.controller.guide.GuideFragment;
import com.calratix.adoutian.controller.home.HomeFragment;
import com.calratix.adoutian.controller.message.MsgFragment;
import com.calratix.adoutian.controller.send.SendActivity;
import com.calratix.adoutian.controller.square.SquareFragment;
import com.calratix.adoutian.controller.user.UserFragment;
import com.calratix.adoutian.view.navbar.NavBarItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher. The guide fills home_container first; when it is done, the bottom bar appears with
 * home, square, send, message and user. Each tab fragment is created on its first selection and
 * then kept, hidden while another tab shows.
 */
public class MainActivity extends BaseActivity implements GuideDelegate {

    private LinearLayout navBarView;
    private GuideFragment guideFragment;

    /**
     * Each stays null until getTabFragment first creates it, which is why onResume checks for
     * null.
     */
    private HomeFragment homeFragment;
    private SquareFragment squareFragment;
    private MsgFragment msgFragment;
    private UserFragment userFragment;

    /**
     * These are parallel lists indexed by tab type and filled once by initNavBar; selectTab reads
     * both at the same index to swap icons.
     */
    private List<NavBarItem> navBarItems = new ArrayList<>();
    private List<ImageView> tabIcons = new ArrayList<>();
    /**
     * This is null until the first selectTab. The guide is never stored here, so guideDone removes
     * it on its own.
     */
    private Fragment currFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.main, null);
        navBarView = view.findViewById(R.id.navBarView);
        // The bar stays hidden while the guide is shown.
        navBarView.setVisibility(View.GONE);
        setContentView(view);

        guideFragment = GuideFragment.getInstance(this);
        // The guide goes into the same container the tab fragments use later, so guideDone removes
        // it before the first tab is added.
        getSupportFragmentManager().beginTransaction().add(R.id.home_container, guideFragment).commit();
    }

    @Override
    public void guideDone() {
        // The guide is removed first. The bar is then filled before it is shown and before tab 0
        // is selected, because selectTab reads the icon lists that initNavBar fills.
        getSupportFragmentManager().beginTransaction().remove(guideFragment).commit();
        initNavBar();
        navBarView.setVisibility(View.VISIBLE);
        selectTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login, logout and profile saves set these flags. A fragment not created yet loads fresh
        // data when it is, so each flag is cleared either way.
        DataStorageCenter storage = DataStorageCenter.getInstance();
        if (storage.getHomeNeedRefresh()) {
            // getView() is null until the fragment has built its view, so only a fragment with a
            // view is refreshed here.
            if (homeFragment != null && homeFragment.getView() != null) {
                homeFragment.doRefresh();
            }
            storage.setHomeNeedRefresh(false);
        }
        if (storage.getMsgNeedRefresh()) {
            if (msgFragment != null && msgFragment.getView() != null) {
                msgFragment.refresh();
            }
            storage.setMsgNeedRefresh(false);
        }
        if (storage.getUserNeedRefresh()) {
            if (userFragment != null && userFragment.getView() != null) {
                userFragment.refresh();
            }
            storage.setUserNeedRefresh(false);
        }
    }

    /**
     * Builds the five items, types 0 to 4, in bar order.
     */
    private void initNavBar() {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int type = 0; type < 5; type++) {
            NavBarItem item = new NavBarItem(this, type);
            // The item is inflated against navBarView for its layout params but not attached, so
            // the addView below places it exactly once.
            View itemView = inflater.inflate(R.layout.navbar_item, navBarView, false);
            ImageView icon = itemView.findViewById(R.id.custom_tab_icon);
            icon.setImageDrawable(item.getNormalIconDrawable());
            // This copy of the loop variable gives each listener its own tab type.
            final int tabType = type;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tabType);
                }
            });
            navBarItems.add(item);
            tabIcons.add(icon);
            navBarView.addView(itemView);
        }
    }

    /**
     * Type 2 opens the send menu and leaves the current tab selected. Any other type shows its
     * fragment and the selected icon of its item.
     */
    private void selectTab(int type) {
        if (type == 2) {
            Intent intent = new Intent(this, SendActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_in_bottom);
            return;
        }
        Fragment fragment = getTabFragment(type);
        // Tapping the tab already shown does nothing, so no empty transaction runs and the icons
        // stay as they are.
        if (fragment == currFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currFragment != null) {
            transaction.hide(currFragment);
        }
        // A tab shown before is already in the container and is only unhidden, and a new one is
        // added, so each fragment keeps its state across switches.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.home_container, fragment);
        }
        transaction.commit();
        currFragment = fragment;

        // Selecting type 3, for example, gives index 3 its selected icon and sets the other four
        // to normal, index 2 (the send item) included.
        for (int i = 0; i < navBarItems.size(); i++) {
            NavBarItem item = navBarItems.get(i);
            tabIcons.get(i).setImageDrawable(i == type
                    ? item.getSelectedIconDrawable() : item.getNormalIconDrawable());
        }
    }

    private Fragment getTabFragment(int type) {
        if (type == 0) {
            if (homeFragment == null) {
                homeFragment = HomeFragment.newInstance(this);
            }
            return homeFragment;
        } else if (type == 1) {
            if (squareFragment == null) {
                squareFragment = SquareFragment.newInstance(this);
            }
            return squareFragment;
        } else if (type == 3) {
            if (msgFragment == null) {
                msgFragment = MsgFragment.newInstance(this);
            }
            return msgFragment;
        } else {
            if (userFragment == null) {
                userFragment = UserFragment.newInstance(this);
            }
            return userFragment;
        }
    }
}
