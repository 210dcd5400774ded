/*
 * Hosts two message lists in one container and switches between them: otherMsgFragment, a list of
 * UserMsg items, shows when navType is 1, and pmListFragment, a list of private conversations,
 * shows when it is 2, with a nav bar indicator sliding to match. newInstance builds both children
 * and stores the BaseDelegate that every jump goes through; the plain constructor sets none of
 * these. This fragment is the other list's MsgDelegate, so a tapped message comes back to
 * cellClick, which picks a jump by message type and marks an unread message read on the server and
 * then in the list. Login state from DataStorageCenter decides, at view creation and on each
 * refresh, whether a prompt covers the layout.
 */
package com.calratix.adoutian.controller.message;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calratix.adoutian.R;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.model.UserMsg;
import com.calratix.adoutian.utils.BaseUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MsgFragment extends Fragment implements MsgDelegate {

    /**
     * Parent of the login prompt, which refresh adds to it and removes from it.
     */
    private RelativeLayout relativeLayout;
    /**
     * Tab indicator, moved by translationX in changeMsgNav.
     */
    private View navBar;
    private View otherMsgNav;
    private View pmNav;
    /**
     * Cached login prompt, built on first need by getUnLoginView and set back to null when a
     * refresh finds the user logged in.
     */
    private View unLoginView;

    private OtherMsgFragment otherMsgFragment;
    private PmListFragment pmListFragment;
    private BaseDelegate delegate;

    /**
     * Visible tab: 1 for otherMsgFragment, 2 for pmListFragment. It starts at 1 to match the
     * transactions in onCreateView.
     */
    private int navType = 1;

    private AtomicBoolean isPmAdd = new AtomicBoolean(false);
    private AtomicBoolean isMsgAdd = new AtomicBoolean(false);

    public MsgFragment() {
    }
    /**
     * Creates and wires both children here; onCreateView relies on them being set.
     */
    public static MsgFragment newInstance(BaseDelegate delegate) {
        MsgFragment fragment = new MsgFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.otherMsgFragment = new OtherMsgFragment();
        // Clicks in the other-message list reach cellClick through this link.
        fragment.otherMsgFragment.setDelegate(fragment);
        // The private list takes the BaseDelegate directly, so its profile jumps go straight to
        // it.
        fragment.pmListFragment = PmListFragment.newInstance(delegate);
        fragment.delegate = delegate;
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View baseView = inflater.inflate(R.layout.msg_fragment, null);
        this.relativeLayout = baseView.findViewById(R.id.msgLayout);
        this.navBar = baseView.findViewById(R.id.navBar);
        this.otherMsgNav = baseView.findViewById(R.id.otherMsgNav);
        this.otherMsgNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMsgNav(1);
            }
        });
        this.pmNav = baseView.findViewById(R.id.pmNav);
        this.pmNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMsgNav(2);
            }
        });
        // Both children are added and the private list starts hidden, so tab 1 (navType 1) shows
        // alone until the first tab switch.
        this.getParentFragmentManager().beginTransaction().add(R.id.msg_container, this.pmListFragment).hide(this.pmListFragment).commit();
        this.getParentFragmentManager().beginTransaction().add(R.id.msg_container, this.otherMsgFragment).commit();

        DataStorageCenter dataStorageCenter = DataStorageCenter.getInstance();
        // Checked once here; a later login or logout shows only when refresh is called.
        if (!dataStorageCenter.isLogin()) {
            this.unLoginView = getUnLoginView();
            // The prompt covers the whole message layout.
            this.unLoginView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.relativeLayout.addView(unLoginView);
        }
        return baseView;
    }

    /**
     * Switches tabs by hiding one child and showing the other in a single transaction, then slides
     * the indicator. Tapping the current tab returns early, so no transaction or animation runs.
     */
    public void changeMsgNav(int nav) {
        if (this.navType == nav) return ;  //same
        this.navType = nav;
        if (this.navType == 1) { //other msg fragment
            this.getParentFragmentManager().beginTransaction().hide(this.pmListFragment).show(this.otherMsgFragment).commit();
        } else {
            this.getParentFragmentManager().beginTransaction().hide(this.otherMsgFragment).show(this.pmListFragment).commit();
        }
        // Indicator offset is half the window width for tab 2, else 0. With a window 1080 wide,
        // tab 2 gives 540 and tab 1 gives 0.
        int tx = this.navType == 2 ? BaseUtils.getWinWidth()/2 : 0;
        // With one value given, the animation runs from the bar's current translationX to tx over
        // 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.navBar, "translationX", tx);
        animator.setDuration(200);
        animator.start();
    }

    @Override
    public void cellClick(UserMsg userMsg) {
        // COMMENT, REPLY_COMMENT and LIKE open a meet page and FAVOR_CATE opens a cate page, each
        // by the message's jump id. Any other type opens nothing but is still marked read below.
        if (userMsg.getMsgType().equals("COMMENT") || userMsg.getMsgType().equals("REPLY_COMMENT")) { //jump to meet page
            this.delegate.jumpToMeet(userMsg.getJumpId());
        } else if (userMsg.getMsgType().equals("FAVOR_CATE")) {
            this.delegate.jumpToCate(userMsg.getJumpId());
        } else if (userMsg.getMsgType().equals("LIKE")) {
            this.delegate.jumpToMeet(userMsg.getJumpId());
        }
        // Only unread messages are posted. The local flag changes after any server response,
        // whatever its status, since OkHttp calls onResponse for every status. A failed request
        // leaves the message unread.
        if (!userMsg.getReaded()) {
            //become readed
            Map<String, Object> params = new HashMap<>();
            params.put("msg_id", userMsg.getMsgId());
            HttpClient.post("https://api.example/user/message/readed", params, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Nothing is posted once the user has left the screen.
                    final Activity activity = MsgFragment.this.getActivity();
                    if (activity == null) {
                        return;
                    }
                    // The list update touches views, so it is posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag passed is the negation of the current one, which is true
                            // for a message still unread when the answer arrives.
                            otherMsgFragment.updateMsgReaded(userMsg.getMsgId(), !userMsg.getReaded());
                        }
                    });
                }
            });
        }
    }

    /**
     * When logged out, this shows the prompt, adding it only if it is not shown already. When
     * logged in, it removes any prompt and reloads both tabs.
     */
    public void refresh() {
        DataStorageCenter dataStorageCenter = DataStorageCenter.getInstance();
        if (!dataStorageCenter.isLogin()) {
            this.unLoginView = getUnLoginView();
            this.unLoginView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // addView throws when the child already has a parent, so a prompt still on screen from
            // an earlier call is not added again.
            if (this.unLoginView.getParent() == null) {
                this.relativeLayout.addView(unLoginView);
            }
        } else {
            //refresh data
            if (this.unLoginView != null) {
                // Clearing the field makes a later logout inflate a fresh prompt.
                this.relativeLayout.removeView(this.unLoginView);
                this.unLoginView = null;
            }
            // Both tabs reload, including the hidden one.
            this.pmListFragment.refresh();
            this.otherMsgFragment.refresh();
        }
    }

    //inner function
    private View getUnLoginView() {
        // Inflated once and reused while the field is set. The button in it asks the delegate to
        // open login.
        if (this.unLoginView == null) {
            this.unLoginView = LayoutInflater.from(this.getActivity()).inflate(R.layout.unlogin_layout, null);
            //setListener
            TextView unloginBtn = this.unLoginView.findViewById(R.id.unloginBtn);
            unloginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.jumpToLogin();
                }
            });
        }
        return this.unLoginView;
    }
}
