/*
 * Shows the meets of one doulist, fetched 21 at a time, under a header built from the first page.
 * onCreate and pull-to-refresh both reset pg and ask for page 1, while load-more asks for pg+1.
 * Each response is parsed on OkHttp's background thread, then handed to handleDoulistDashResp on
 * the UI thread. That method replaces list and header for page 1, appends otherwise, and records
 * the page in pg. isRefresh and isLoadingMore keep one request of each kind in flight, and a
 * failure clears only its own kind's flag and indicator.
 */
package com.calratix.adoutian.controller.doulist;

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
import com.calratix.adoutian.model.Doulist;
import com.calratix.adoutian.model.Meet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DoulistDashActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private String doulistId;
    private ListView listView;
    private DoulistDashAdapter dashAdapter;
    private TextView titleView;
    private BGARefreshLayout refreshLayout;
    private boolean isRefresh = false;
    private boolean isLoadingMore = false;
    private Doulist doulist;
    /**
     * Number of pages already shown. Requests ask for pg+1, and the answer to page 1 replaces both
     * the list and the header.
     */
    private int pg = 0;
    /**
     * Meets per page; 21 is a multiple of the three meets per adapter row, so each full page adds
     * exactly seven rows.
     */
    private int pz = 21;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        doulistId = getIntent().getStringExtra("doulistId");
        View cateDashLayout = LayoutInflater.from(this).inflate(R.layout.cate_dash_layout, null);
        titleView = cateDashLayout.findViewById(R.id.categoryTitle);

        TextView backBtn = cateDashLayout.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doBack();
            }
        });

        refreshLayout = cateDashLayout.findViewById(R.id.cateSwipe);
        refreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

        listView = cateDashLayout.findViewById(R.id.cateDash);
        dashAdapter = new DoulistDashAdapter(this, this);
        listView.setAdapter(dashAdapter);
        setContentView(cateDashLayout);

        // Starting from zero makes the first request ask for page 1, the only page that also fills
        // the header.
        pg = 0;
        loadDoulistDash(pg+1, pz);
    }

    private void loadDoulistDash(int page, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("pg", page);
        params.put("pz", pageSize);
        params.put("doulistId", doulistId);

        // Both callbacks run on OkHttp's background thread, so each posts its view and flag
        // changes to the UI thread.
        HttpClient.get("https://backend.example/api/v2/doulist/dash", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 comes from onCreate or a refresh, so it ends the header
                        // indicator; a later page came from load-more and ends the footer.
                        if (page == 1) {
                            isRefresh = false;
                            refreshLayout.endRefreshing();
                        } else {
                            isLoadingMore = false;
                            refreshLayout.endLoadingMore();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                final JSONObject dashObject;
                try {
                    dashObject = JSON.parseObject(body);
                } catch (JSONException e) {
                    // A body that is not JSON is treated like a network failure, so the busy flag
                    // and indicator still get cleared.
                    onFailure(call, new IOException(e));
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleDoulistDashResp(dashObject, page);
                    }
                });
            }
        });
    }

    private void handleDoulistDashResp(JSONObject resp, int page) {
        String code = resp.getString("code");
        // Only code "0" is handled. Any other response, or a later page asked for before a
        // refresh that it no longer follows, only ends the busy state of its request and leaves
        // pg as it is.
        if (!code.equals("0") || page > 1 && page != pg + 1) {
            if (page == 1) {
                isRefresh = false;
                refreshLayout.endRefreshing();
            } else {
                isLoadingMore = false;
                refreshLayout.endLoadingMore();
            }
            return;
        }
        JSONObject dataObject = resp.getJSONObject("data");
        List<Meet> dataList = new ArrayList<>();
        JSONArray meetArray = dataObject.getJSONArray("meets");
        int meetArrayLen = meetArray.size();
        for (int i=0; i<meetArrayLen; i++) {
            JSONObject meetObject = meetArray.getJSONObject(i);
            Meet meet = Meet.initSingleMeetFromJson(meetObject);
            dataList.add(meet);
        }
        if (page == 1) {
            isRefresh = false;
            // When the header object is null, the title is left as it was and the adapter is
            // handed null.
            Doulist doulist = Doulist.initDoulistFromJSONObject(dataObject.getJSONObject("doulist"));
            this.doulist = doulist;
            if (doulist != null) {
                titleView.setText(doulist.getName());
                // Like count and liked state come from the data object, not the doulist object;
                // isLiked counts as liked only when it is 1, and a missing key reads as 0.
                int likeCount = dataObject.getIntValue("likeCount");
                this.doulist.setLikeCount(likeCount);
                int isLiked = dataObject.getIntValue("isLiked");
                this.doulist.setLike(isLiked == 1);
            }
            dashAdapter.setDoulist(this.doulist);
            dashAdapter.updateMeetList(dataList);
            refreshLayout.endRefreshing();
        } else {
            isLoadingMore = false;
            dashAdapter.addMeetList(dataList);
            refreshLayout.endLoadingMore();
        }
        dashAdapter.notifyDataSetChanged();
        // Setting pg to the page just shown means, for example, that after page 1 pg is 1 and the
        // next load-more asks for page 2.
        pg = page;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // A refresh in flight blocks another one. The flag is cleared when the first page is
        // handled or fails.
        if (isRefresh) {
            return;
        }
        isRefresh = true;
        // Resetting pg also blocks load-more until page 1 is handled, and makes any later page
        // still in flight stale.
        pg = 0;
        loadDoulistDash(pg+1, pz);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // The same guard for load-more, which also waits until a first page is shown; it is cleared
        // when a later-page response is handled or fails.
        if (isLoadingMore || pg == 0) {
            return false;
        }
        isLoadingMore = true;
        loadDoulistDash(pg+1, pz);
        // Returning false leaves the layout out of its loading state; isLoadingMore tracks the
        // request instead, and endLoadingMore is still called when it ends.
        return false;
    }

}
