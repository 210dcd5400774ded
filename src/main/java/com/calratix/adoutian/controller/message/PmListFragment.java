/*
 * Loads the list of private conversations, as LastPM items, from one endpoint without paging and
 * shows it in a pull-to-refresh ListView. Every load replaces the whole list, whether it comes
 * from view creation, MsgFragment.refresh or a pull; load-more is hidden and declined. isRefresh
 * blocks a second pull until the current load ends in success, parse failure or network failure.
 * As its adapter's PMDelegate, it opens PMRecordActivity for a tapped conversation and passes
 * profile taps to the BaseDelegate.
 */
package com.calratix.adoutian.controller.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.R;
import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.model.LastPM;
import com.calratix.adoutian.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PmListFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, PMDelegate {

    private ListView pmListView;
    private BGARefreshLayout refreshLayout;
    private PmListAdapter pmListAdapter;
    /**
     * Set only by newInstance; jumpToUser goes through it.
     */
    private BaseDelegate delegate;

    /**
     * True from a pull until its load ends.
     */
    private boolean isRefresh;

    public PmListFragment() {
    }
    public static PmListFragment newInstance(BaseDelegate delegate) {
        PmListFragment fragment = new PmListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.delegate = delegate;
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View baseView = inflater.inflate(R.layout.other_msg_fragment, null);
        // Reuses the other-message layout and its ids for the list and the refresh layout.
        this.pmListView = (ListView) baseView.findViewById(R.id.otherMsgList);
        this.refreshLayout = baseView.findViewById(R.id.msgSwipe);
        this.refreshLayout.setDelegate(this);
        // The load-more view is hidden, matching onBGARefreshLayoutBeginLoadingMore, which
        // declines.
        this.refreshLayout.setIsShowLoadingMoreView(false);

        this.pmListAdapter = new PmListAdapter(this.getContext());
        // Row taps come back to jumpToChat and jumpToUser here.
        this.pmListAdapter.setDelegate(this);
        this.pmListView.setAdapter(this.pmListAdapter);

        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this.getContext(), true);
        this.refreshLayout.setRefreshViewHolder(refreshViewHolder);

        //load data from api
        loadPmList();
        return baseView;
    }

    /**
     * Called by MsgFragment.refresh. Unlike a pull, it does not set isRefresh.
     */
    public void refresh() {
        //reload datas
        loadPmList();
    }

    /**
     * No pg or pz is sent, unlike the other-message list, so each answer is taken as the whole
     * list.
     */
    private void loadPmList() {
        HttpClient.get("https://api.example/api/v2/pm", null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Logged, and the spinner and isRefresh are ended so that a later pull loads again.
                Log.e("#####", "loadPmList error");
                // The UI work is dropped when the fragment has no activity.
                final Activity activity = PmListFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PmListFragment.this.refreshLayout.endRefreshing();
                        PmListFragment.this.isRefresh = false;
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Nothing is posted once the user has left the screen. A body that is not JSON is
                // handed on as null, which handlePmResponse treats as a failure.
                final Activity activity = PmListFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                String resString = response.body().string();
                JSONObject parsed = null;
                try {
                    parsed = JSON.parseObject(resString);
                } catch (Exception e) {
                }
                final JSONObject resJsonObj = parsed;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PmListFragment.this.handlePmResponse(resJsonObj);
                    }
                });
            }
        });
    }

    /**
     * Items are read from "data" without looking at a code field. A null object or a missing
     * "data" throws into the catch. For an answer of {"data":[a,b]}, two LastPM items replace the
     * list.
     */
    private void handlePmResponse(JSONObject resJsonObject) {
        List<LastPM> lastPMList = new ArrayList<>();
        try {
            JSONArray dataList = resJsonObject.getJSONArray("data");
            int count = dataList.size();
            for (int i = 0; i < count; i ++) {
                JSONObject pmJsonObj = dataList.getJSONObject(i);
                lastPMList.add(LastPM.initLastPmFromJsonObject(pmJsonObj));
            }
            // The spinner ends and isRefresh clears once every item has parsed, or in the catch
            // below when one fails, leaving the list as it was.
            this.refreshLayout.endRefreshing();
            this.isRefresh = false;

            this.pmListAdapter.updateLastPMList(lastPMList);
            this.pmListAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            this.refreshLayout.endRefreshing();
            this.isRefresh = false;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A pull while one is pending starts no second request.
        if (this.isRefresh) return;
        this.isRefresh = true;
        //load data from api
        loadPmList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false keeps the layout out of the loading-more state, so this list never asks
        // for a next page.
        return false;
    }

    /**
     * Starts the chat screen with the user's name and id. The id goes as a string because
     * PMRecordActivity reads it with getStringExtra and parses it back.
     */
    @Override
    public void jumpToChat(User user) {
        Intent intent = new Intent(this.getActivity(), PMRecordActivity.class);
        intent.putExtra("userName", user.getUserName());
        intent.putExtra("userId", String.valueOf(user.getUserId()));
        startActivity(intent);
        // The same slide animation is used for both the entering and the exiting screen.
        this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    @Override
    public void jumpToUser(long userId) {
        // Profile jumps go to the BaseDelegate given in newInstance.
        this.delegate.jumpToUser(userId);
    }

}
