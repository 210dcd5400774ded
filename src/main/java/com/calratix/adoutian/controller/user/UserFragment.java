/*
 * Shows a user's profile page: a pull-to-refresh list backed by UserDashAdapter, filled by a stats
 * request and a paged dash request, with a background image on top. On another user's page it also
 * offers a menu to message, favor or block that user. jumpPage, which is set through setUser or
 * setJumpUser before the view is created, picks between the own page and a visited page. The own
 * page uses the stored id and has a settings button and a login overlay; a visited page uses the
 * given id, has back and more buttons, and loads block status. Network callbacks parse JSON off
 * the main thread and pass it to handlers through runOnUiThread, and those handlers update the
 * paging flags.
 */
package com.calratix.adoutian.controller.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.calratix.adoutian.R;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.controller.settings.SettingsActivity;
import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.delegate.SendMsgPopDelegate;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.lib.IconService;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.model.UserStat;
import com.calratix.adoutian.view.base.SendMsgPopView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UserFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnScrollChangeListener {

    /**
     * Root of the inflated layout; also the anchor for the more popup and the send message popup.
     */
    private View view;
    /**
     * Cached login overlay; getUnLoginView builds it and refresh drops it once the user is logged
     * in.
     */
    private View unLoginView;

    private UserDashAdapter userDashAdapter;
    private BGARefreshLayout refreshLayout;
    private ListView listView;

    private RelativeLayout userFragmentLayout;
    private BaseDelegate delegate;
    private TextView moreBtn, backBtn, favorBtn;

    /**
     * The popup from the latest tap on the more button; the action callbacks close it.
     */
    private PopupWindow popupWindow;

    private boolean isRefresh;
    /**
     * Block state of the visited user, set by loadBlockData. doBlock flips it whenever one of its
     * request callbacks runs.
     */
    private boolean isBlock = false;
    private boolean isloadMore = false;

    /**
     * 0 means no user; loadUserMeetDash then leaves uid out of the request.
     */
    private long currUid = 0;
    /**
     * Number of dash pages already applied. Requests ask for pg + 1, so the first one asks for
     * page 1.
     */
    private int pg = 0;
    private int pz = 21;

    private ImageView backgroundView;
    /**
     * Stat from the last successful stats reply. The more menu labels, favoring and messaging read
     * it, and they fall back to defaults or do nothing while it is null.
     */
    private UserStat currUserStat;

    /**
     * True for another user's page reached by navigation. onCreateView reads it, so it must be set
     * before the view is created.
     */
    private boolean jumpPage = false;


    public static UserFragment newInstance(BaseDelegate delegate) {
        UserFragment fragment = new UserFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        // The delegate is kept on the field, not in the empty bundle, so only instances made here
        // have one.
        fragment.delegate = delegate;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; returning it from onCreateView lets the fragment manager
        // attach it.
        view = inflater.inflate(R.layout.user_fragment, null);

        userFragmentLayout = view.findViewById(R.id.userFragmentLayout);

        // The own page takes the stored user id, while a visited page keeps the id given to
        // setUser.
        if (!jumpPage) {
            currUid = DataStorageCenter.getInstance().getUserId();
        }


        backgroundView = view.findViewById(R.id.background);

        backBtn = view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });
        // The back button shows only on a visited page.
        if (!jumpPage) {
            backBtn.setVisibility(View.GONE);
        }

        ImageView configBtn = view.findViewById(R.id.configBtn);
        Drawable configIcon = IconService.getConfigIcon(getContext(), 25);
        configBtn.setImageDrawable(configIcon);

        configBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToSettings();
            }
        });
        // The settings button shows only on the own page.
        if (jumpPage) {
            configBtn.setVisibility(View.GONE);
        }


        moreBtn = view.findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreClick();
            }
        });
        // The more button shows only on a visited page.
        if (!jumpPage) {
            moreBtn.setVisibility(View.GONE);
        }

        refreshLayout = view.findViewById(R.id.userSwipe);
        refreshLayout.setDelegate(this);

        BGANormalRefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(getContext(), true);
        refreshLayout.setRefreshViewHolder(viewHolder);


        userDashAdapter = new UserDashAdapter(getContext(), delegate);
        listView = view.findViewById(R.id.userDash);
        listView.setOnScrollChangeListener(this);
        listView.setAdapter(userDashAdapter);
        // The page counter is reset so the first dash request asks for page 1, even when the view
        // is created again.
        pg = 0;


        // The two requests run side by side, and their replies can arrive in either order: the
        // stat fills the header row and the dash fills the meet lines.
        loadMyStat();
        loadUserMeetDash(pg + 1, pz);

        // Block status is only loaded when a logged-in user visits someone else.
        if (DataStorageCenter.getInstance().isLogin() && jumpPage) {
            if (DataStorageCenter.getInstance().isMySelf(currUid) == false) {
                loadBlockData();
            }
        }

        // On the own page while logged out, the overlay covers the layout. The requests above
        // still go out.
        if (DataStorageCenter.getInstance().isLogin() == false) {
            if (jumpPage == false) {
                unLoginView = getUnLoginView();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                unLoginView.setLayoutParams(layoutParams);
                // The cached overlay can still sit in a layout from an earlier view, and a view
                // can have only one parent.
                if (unLoginView.getParent() != null) {
                    ((ViewGroup) unLoginView.getParent()).removeView(unLoginView);
                }
                userFragmentLayout.addView(unLoginView);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * While logged out, this shows the cached login overlay (moving it from any parent it has) and
     * stops. While logged in, it removes any overlay and reloads from page 1.
     */
    public void refresh() {
        if (DataStorageCenter.getInstance().isLogin() == false) {
            unLoginView = getUnLoginView();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            unLoginView.setLayoutParams(layoutParams);
            if (unLoginView.getParent() != null) {
                ((ViewGroup) unLoginView.getParent()).removeView(unLoginView);
            }
            userFragmentLayout.addView(unLoginView);

            return;
        } else {
            if (unLoginView != null) {
                userFragmentLayout.removeView(unLoginView);
                unLoginView = null;
            }
        }

        // The own page follows the stored user, who may have signed in since the view was made.
        if (!jumpPage) {
            currUid = DataStorageCenter.getInstance().getUserId();
        }
        pg = 0;
        loadMyStat();
        loadUserMeetDash(pg + 1, pz);
    }

    private void jumpToSettings() {
        Intent intent = new Intent(getContext(), SettingsActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.slide_in_right);
    }

    /**
     * Sends currUid, which is 0 when there is no user, as uid. Transport failures and bodies that
     * fail to parse are dropped, so the header keeps whatever stat it last had.
     */
    private void loadMyStat() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", currUid);

        HttpClient.get("https://app.example/api/v4/user/stats", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resultStr = response.body().string();
                final JSONObject jsonObj;
                try {
                    jsonObj = JSON.parseObject(resultStr);
                } catch (JSONException e) {
                    onFailure(call, new IOException(e));
                    return;
                }
                // getActivity is null once the fragment has been detached, and the reply is then
                // dropped.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleUserStat(jsonObj);
                    }
                });
            }
        });
    }

    /**
     * Code "0" stores the stat, loads the background image and redraws the header. Code "401"
     * shows the login overlay if the app still counts as logged in, then clears the stored user.
     * Any exception, such as a missing code field, is swallowed and changes nothing.
     */
    private void handleUserStat(JSONObject jsonObj) {
        try {
            String code = jsonObj.getString("code");
            if (code.equals("0")) {
                JSONObject jsonData = jsonObj.getJSONObject("data");
                UserStat stat = UserStat.initUserStatFromJsonObject(jsonData);
                if (stat == null) {
                    return;
                }
                // Stamps the stat with the current page's user id, because the reply data is not
                // relied on for it.
                stat.setUserId(currUid);
                this.currUserStat = stat;

                Glide.with(getContext()).load(stat.getBackground()).into(backgroundView);
                userDashAdapter.setUserStat(stat);
                userDashAdapter.notifyDataSetChanged();
            } else if (code.equals("401")) {
                if (DataStorageCenter.getInstance().isLogin()) {
                    View unLogin = getUnLoginView();
                    userFragmentLayout.addView(unLogin);
                }
                DataStorageCenter.getInstance().clearUserInfo();

            }

        } catch (Exception e) {

        }
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Blocks overlapping refreshes; the flag clears when a first-page response is handled or
        // the request fails.
        if (isRefresh) {
            return;
        }
        isRefresh = true;
        loadMyStat();
        // pg is reset before the request, so handleMeetResponse treats the reply as a first page
        // and replaces the list.
        pg = 0;

        int pageNum = pg + 1;
        loadUserMeetDash(pageNum, pz);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Blocks overlapping load-more requests; the flag clears when an appended page is handled
        // or the request fails.
        if (isloadMore) {
            return false;
        }

        isloadMore = true;
        // Asks for the page after the last one applied; pg only advances once a reply has been
        // handled.
        loadUserMeetDash(pg + 1, pz);
        return false;
    }

    /**
     * A transport failure, or a body that fails to parse, ends the loading state on the UI thread.
     * A parsed body goes on to handleMeetResponse.
     */
    private void loadUserMeetDash(int pageNum, int pageSize) {
        String url = "https://app.example/api/v2/user/dash";

        Map<String, Object> params = new HashMap<>();
        params.put("pg", pageNum);
        params.put("pz", pageSize);
        if (currUid != 0) {
            params.put("uid", currUid);
        }

        HttpClient.get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endDashLoading();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String response_str = response.body().string();
                final JSONObject jsonObj;
                try {
                    jsonObj = JSON.parseObject(response_str);
                } catch (JSONException e) {
                    // Routing through onFailure means a bad body also clears the loading flags.
                    onFailure(call, new IOException(e));
                    return;
                }
                // Logs the whole reply at error level on every response.
                Log.e("TAG", JSON.toJSONString(jsonObj));

                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleMeetResponse(jsonObj);
                    }
                });
            }
        });
    }

    /**
     * A non-zero code or any exception ends the loading state and leaves the list and pg
     * untouched. Each array item holds its meet under the "meet" field.
     */
    private void handleMeetResponse(JSONObject jsonObj) {
        try {
            String code = jsonObj.getString("code");
            if (code.equals("0") == false) {
                endDashLoading();
                return;
            }
            JSONArray meetArray = jsonObj.getJSONArray("data");
            List<Meet> meetList = new ArrayList<>();
            for (int i = 0; i < meetArray.size(); i++) {
                JSONObject meetObj = meetArray.getJSONObject(i);
                Meet meet = Meet.initSingleMeetFromJson(meetObj.getJSONObject("meet"));
                meetList.add(meet);
            }
            // pg 0 means a refresh or first load, so the list is replaced. Otherwise the page is
            // appended. For example, after the first page pg is 1, so the next load-more asks for
            // page 2 and appends it.
            if (pg == 0) {
                userDashAdapter.updateMeetList(meetList);
                refreshLayout.endRefreshing();
                isRefresh = false;
                // A load-more sent after a failed refresh also lands here.
                isloadMore = false;
            } else {
                isloadMore = false;
                userDashAdapter.addMeetList(meetList);
                refreshLayout.endLoadingMore();
            }
            userDashAdapter.notifyDataSetChanged();
            // pg only advances here, so after a failed page the next load-more asks for the same
            // page again.
            pg = pg + 1;
        } catch (Exception e) {
            Log.e("TAG", "handleMeetResponse error", e);
            endDashLoading();
        }
    }

    /**
     * Ends a refresh or load-more whose dash request failed, so that the next one can start.
     */
    private void endDashLoading() {
        isRefresh = false;
        isloadMore = false;
        refreshLayout.endRefreshing();
        refreshLayout.endLoadingMore();
    }

    /**
     * Built once and kept in unLoginView; because refresh clears the field after removing the
     * overlay, the next call builds a new one. Its button hands off to the delegate's login
     * screen.
     */
    private View getUnLoginView() {
        if (unLoginView == null) {
            unLoginView = LayoutInflater.from(getActivity()).inflate(R.layout.unlogin_layout, null);

            TextView loginBtn = unLoginView.findViewById(R.id.unloginBtn);
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.jumpToLogin();
                }
            });
        }
        return unLoginView;
    }

    public void setJumpPage(boolean jumpPage) {
        this.jumpPage = jumpPage;
    }

    /**
     * Shortcut for a visited page showing the given user.
     */
    public void setJumpUser(long uid) {
        setUser(uid, true);
    }

    /**
     * Must run before onCreateView. On the own page, onCreateView and refresh overwrite currUid
     * with the stored id.
     */
    public void setUser(long currUid, boolean jumpPage) {
        this.currUid = currUid;
        this.jumpPage = jumpPage;
    }


    private void backClick() {
        delegate.doBack();
    }

    /**
     * Looks at the top of the first visible child. Past -200 px the back and more buttons hide, at
     * exactly 0 they show at 0.8 alpha, and anywhere in between they keep their last alpha.
     */
    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View firstRow = listView.getChildAt(0);
        if (firstRow == null) {
            return;
        }
        int top = firstRow.getTop();
        if (top < -200) {
            moreBtn.setAlpha(0f);
            backBtn.setAlpha(0f);
        }
        if (top == 0) {
            moreBtn.setAlpha(0.8f);
            backBtn.setAlpha(0.8f);
        }
    }

    /**
     * Builds a new full-screen popup on each tap, labelled from the current currUserStat and
     * isBlock. Cancel closes it directly, while favor and block close it from their request
     * callbacks.
     */
    private void moreClick() {
        View moreView = LayoutInflater.from(getContext()).inflate(R.layout.user_more_layout, null);
        TextView cancelBtn = moreView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        TextView sendMsgBtn = moreView.findViewById(R.id.sendBtn);
        sendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendMsg();
            }
        });

        // The label starts as follow and changes to unfollow only when the stat has loaded and
        // says the user is favored.
        favorBtn = moreView.findViewById(R.id.favorBtn);
        favorBtn.setText("关注");
        if (currUserStat != null) {
            if (currUserStat.getIsFavor() == 1) {
                favorBtn.setText("取消关注");
            }

        }
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFavorUser();
            }
        });

        TextView blcokBtn = moreView.findViewById(R.id.blockBtn);
        blcokBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBlock();
            }
        });
        // The block button shows unblock when the user is currently blocked, and block otherwise.
        if (isBlock) {
            blcokBtn.setText("取消拉黑");
        } else {
            blcokBtn.setText("拉黑");
        }

        popupWindow = new PopupWindow(moreView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000001));
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        // Shown at the bottom of the fragment's root view.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Does nothing until currUserStat has loaded. The local favor flag flips before the request,
     * and the popup closes on both failure and response.
     */
    private void doFavorUser() {
        if (currUserStat == null) {
            return;
        }
        String favorUrl = "";
        if (currUserStat.getIsFavor() == 1) {
            favorUrl = "https://app.example/user/unfavor";
            currUserStat.setIsFavor(0);
        } else {
            favorUrl = "https://app.example/user/favor";
            currUserStat.setIsFavor(1);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("type", "USER");
        params.put("target_id", currUid);

        HttpClient.post(favorUrl, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Sends the opposite of the current isBlock. isBlock is flipped only inside a callback, on
     * failure as well as on response.
     */
    private void doBlock() {
        Map<String, Object> params = new HashMap<>();
        params.put("block_user_id", currUid);
        if (isBlock) {
            params.put("is_block", 0);
        } else {
            params.put("is_block", 1);
        }
        HttpClient.post("https://app.example/api/v1/user/block", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isBlock = !isBlock;
                        popupWindow.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = "";
                        // isBlock still holds the state from before the request here, so true
                        // means the request just unblocked the user.
                        if (isBlock) {
                            msg = "取消拉黑该用户^_^";
                        } else {
                            msg = "拉黑该用户";
                        }

                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

                        isBlock = !isBlock;
                        popupWindow.dismiss();
                    }
                });
            }
        });
    }

    private void doSendMsg() {
        // Needs currUserStat for the user name, so does nothing until it has loaded.
        if (currUserStat == null) {
            return;
        }
        SendMsgPopView sendMsgPopView = new SendMsgPopView(
                getContext(),
                currUid,
                currUserStat.getUserName(),
                new SendMsgPopDelegate() {
                    @Override
                    public void doSendSuccess() {
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // The toast is posted to the UI thread, so it works whichever thread calls
                        // this.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String msg = "豆信已投递^_^";
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void cancelSend() {
                    }
                });
        sendMsgPopView.ShowView(view);
    }


    /**
     * Transport and parse failures are dropped, so isBlock stays false and the menu offers to
     * block.
     */
    private void loadBlockData() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", currUid);

        HttpClient.get("https://app.example/api/v1/user/block", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resultStr = response.body().string();
                final JSONObject jsonObj;
                try {
                    jsonObj = JSON.parseObject(resultStr);
                } catch (JSONException e) {
                    onFailure(call, new IOException(e));
                    return;
                }
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleUserBlockData(jsonObj);
                    }
                });
            }
        });
    }

    /**
     * Only a "0" code updates isBlock, which becomes true when data's isBlock field equals 1.
     */
    private void handleUserBlockData(JSONObject jsonObj) {
        String rstCode = jsonObj.getString("code");
        if ("0".equals(rstCode) == false) {
            return;
        }
        JSONObject data = jsonObj.getJSONObject("data");
        isBlock = (data.getIntValue("isBlock") == 1);

    }

}
