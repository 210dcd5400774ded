/*
 * Shows a pull-to-refresh list of vlog items, laid out three per row by UserVlogAdapter. Pages are
 * fetched with page number pg and size pz. The pg field counts pages already handled, so each
 * request asks for pg+1. A pull resets pg to 0, and handleResp then replaces the list; otherwise
 * it appends. The isRefresh and loadingMore flags stop a second request of the same kind. They are
 * cleared in the failure path and when handleResp processes a reply.
 */
package com.calratix.adoutian.controller.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.R;
import com.calratix.adoutian.controller.base.BaseActivity;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.model.Meet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UserVlogActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout refreshLayout;
    private ListView listView;

    private UserVlogAdapter userVlogAdapter;

    /**
     * Count of pages already shown. At 0 the next reply replaces the list; each handled reply adds
     * one.
     */
    private int pg=0;
    /**
     * Page size; 21 items fill exactly seven rows of three in the adapter.
     */
    private int pz=21;

    /**
     * Set while a refresh or a load-more request is outstanding, so a second gesture of that kind
     * is ignored.
     */
    private boolean isRefresh;
    private boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater=LayoutInflater.from(this);
//       渲染视图
        View view = inflater.inflate(R.layout.user_vlogs_layout,null);
        refreshLayout = view.findViewById(R.id.vlogSwipe);

        TextView backBtn = view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserVlogActivity.this.doBack();
            }
        });

        refreshLayout.setDelegate(this);
        // The true argument turns on the load-more footer in BGANormalRefreshViewHolder.
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

        this.listView = view.findViewById(R.id.vlogDash);
        // The activity is passed both as the Context and as the BaseDelegate that the adapter
        // hands to MeetSmallView.
        this.userVlogAdapter = new UserVlogAdapter(this,this);
        this.listView.setAdapter(this.userVlogAdapter);

        // The first load asks for page 1 while pg is still 0. The reply takes the replace branch
        // and pg becomes 1.
        this.loadUserVlogs(1);

        setContentView(view);
    }

    /**
     * The parameter pg is the page sent to the server and shadows the field. The field changes
     * only in handleResp and in the refresh callback.
     */
    private void loadUserVlogs(int pg){

        Map<String,Object> requestMap=new HashMap<>();
        requestMap.put("pg",pg);
        requestMap.put("pz",this.pz);

        HttpClient.get("https://api.example/api/v1/meet/vlog", requestMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Clears both flags and stops both indicators, since the failed request may have
                // been either kind.
                UserVlogActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserVlogActivity.this.isRefresh=false;
                        UserVlogActivity.this.loadingMore=false;
                        UserVlogActivity.this.refreshLayout.endRefreshing();
                        UserVlogActivity.this.refreshLayout.endLoadingMore();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String responseString = response.body().string();
                final JSONObject resp;
                try {
                    resp = JSON.parseObject(responseString);
                } catch (JSONException e) {
                    // A body that is not JSON takes the same path as a network failure.
                    onFailure(call, new IOException(e));
                    return;
                }

                UserVlogActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserVlogActivity.this.handleResp(resp);
                    }
                });
            }
        });
    }

    /**
     * Turns each entry of data.meets into a Meet, then uses the pg field to choose between
     * replacing and appending.
     */
    private void handleResp(JSONObject jsonObject){

//        返回码不正确，返回
        if (jsonObject == null || !"0".equals(jsonObject.getString("code"))){
            this.isRefresh=false;
            this.loadingMore=false;
            this.refreshLayout.endRefreshing();
            this.refreshLayout.endLoadingMore();
            return;
        }

        // An empty meets array still counts as a page and advances pg.
        List<Meet> meetList = new ArrayList<>();
        JSONArray meetArray = jsonObject.getJSONObject("data").getJSONArray("meets");
        for (int i = 0; i < meetArray.size(); i++) {
            JSONObject meetObject = meetArray.getJSONObject(i);
            Meet meet = Meet.initSingleMeetFromJson(meetObject);
            meetList.add(meet);
        }

        // Example: after a pull, pg is 0, so page 1 replaces the list and pg becomes 1. The next
        // load-more asks for page 2 and appends.
        if (this.pg==0){
            this.isRefresh=false;
            // A load-more sent after a failed refresh also lands here.
            this.loadingMore=false;
            this.userVlogAdapter.updateMeetList(meetList);
            this.refreshLayout.endRefreshing();
        }else{
            this.loadingMore=false;
            this.userVlogAdapter.addMeetList(meetList);
            this.refreshLayout.endLoadingMore();
        }
        // BaseAdapter recomputes the row count from the new list only after this call.
        this.userVlogAdapter.notifyDataSetChanged();
        this.pg++;
    }

    /**
     * Refresh START
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Ignores a new pull while one refresh is running. The flag is cleared when a replacing
        // response arrives or the request fails.
        if (this.isRefresh){
            return;
        }
        this.isRefresh=true;
        // Resetting pg before the request makes the reply replace the list and restart counting
        // from page 1.
        this.pg=0;
        this.loadUserVlogs(this.pg+1);
    }
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // A load-more gesture made while one is still pending is declined.
        if (this.loadingMore){
            return false;
        }
        this.loadingMore=true;
        this.loadUserVlogs(this.pg+1);
        return false;
    }
    /**
     * Refresh END
     */
}
