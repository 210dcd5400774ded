package com.calratix.adoutian.controller.cate;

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
import com.calratix.adoutian.model.Cate;
import com.calratix.adoutian.model.Meet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Shows one category: a header with its details, then its meets three per row, with
 * pull-to-refresh and paged loading of more.
 */
public class CateDashActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {


    private String cateId;
    private TextView titleView;

    private ListView listView;
    private CateDashAdapter dashAdapter;

    private Cate currCate;

    private BGARefreshLayout refreshLayout;
    private boolean isRefresh;
    private boolean isLoadingMore;

    /**
     * Counts the pages already shown. Each request asks for pg + 1, and each handled response
     * sets it to the page it answers.
     */
    private int pg = 0;
    /**
     * 21 is a multiple of 3, so a full page fills 7 whole rows and an appended page never starts
     * in a half-filled row.
     */
    private int pz = 21;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cateId = getIntent().getStringExtra("cateId");

        View cateLayout = LayoutInflater.from(this).inflate(R.layout.cate_dash_layout, null);

        titleView = (TextView) cateLayout.findViewById(R.id.categoryTitle);

        TextView backBtn = (TextView) cateLayout.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });

        this.refreshLayout = (BGARefreshLayout) cateLayout.findViewById(R.id.cateSwipe);
        this.refreshLayout.setDelegate(this);

        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);


        listView = (ListView) cateLayout.findViewById(R.id.cateDash);
        // The activity is the BaseDelegate passed on to the meet cells.
        dashAdapter = new CateDashAdapter(this, this);
        listView.setAdapter(dashAdapter);


        setContentView(cateLayout);


        // load data
        pg = 0;
        // The meet page and the category details load in parallel, and either may arrive first.
        // The header shows no category until handleCateData runs.
        loadCateDash(pg + 1, pz);

        loadCateData();
    }

    private void loadCateData() {
        Map<String, Object> param = new HashMap<>();
        param.put("cateId", cateId);

        String URL = "https://api.example/api/v3/cate";

        HttpClient.get(URL, param, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String resp = response.body().string();

                final JSONObject cateResp;
                try {
                    cateResp = JSON.parseObject(resp);
                } catch (JSONException e) {
                    return;
                }

                CateDashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleCateData(cateResp);
                    }
                });
            }
        });

    }

    private void handleCateData(JSONObject cateDetailResp) {

        String code = cateDetailResp.getString("code");
        if (!code.equals("0")) return;

        JSONObject cateJson = cateDetailResp.getJSONObject("data");
        Cate cate = Cate.initCateFromJsonObject(cateJson);
        // If Cate.initCateFromJsonObject cannot build a category, the title and header stay
        // unchanged.
        if (cate == null) return;

        currCate = cate;

        titleView.setText(cate.getName());

        // fill data
        dashAdapter.setCate(cate);
        dashAdapter.notifyDataSetChanged();
    }


    /**
     * The pg parameter sets the request, and handleCateDashResp reads it back to decide whether to
     * replace or append, so an answer lands where its page belongs whatever else is pending.
     */
    private void loadCateDash(final int pg, int pz) {

        Map<String, Object> param = new HashMap<>();
        param.put("pg", pg);
        param.put("pz", pz);
        param.put("cate_id", cateId);

        final String URL = "https://api.example/api/v2/cate/dash";
        HttpClient.get(URL, param, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String respBody = response.body().string();

                final JSONObject resp;
                try {
                    resp = JSON.parseObject(respBody);
                } catch (JSONException e) {
                    onFailure(call, new IOException(e));
                    return;
                }
                CateDashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleCateDashResp(resp, pg);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                CateDashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pg == 1) {
                            isRefresh = false;
                            refreshLayout.endRefreshing();
                        } else {
                            isLoadingMore = false;
                            refreshLayout.endLoadingMore();
                        }
                    }
                });
            }
        });
    }

    private void handleCateDashResp(JSONObject resp, int pg) {
        String code = resp.getString("code");
        // An error, or a later page asked for before a refresh that it no longer follows, only
        // ends the busy state of its request.
        if (!code.equals("0") || pg > 1 && pg != this.pg + 1) {
            if (pg == 1) {
                isRefresh = false;
                refreshLayout.endRefreshing();
            } else {
                isLoadingMore = false;
                refreshLayout.endLoadingMore();
            }
            return;
        }

        // Page 1 (first load or refresh) replaces the list; a later page is appended. For
        // example, after the first load pg is 1, so load-more requests page 2, appends it, and
        // leaves pg at 2.
        List<Meet> meetList = new ArrayList<>();
        JSONArray dataList = resp.getJSONArray("data");
        for (int i = 0; i < dataList.size(); i++) {
            JSONObject meetJson = dataList.getJSONObject(i);
            Meet meet = Meet.initFullMeetFromJSON(meetJson);
            meetList.add(meet);
        }

        // update data
        if (pg == 1) {
            isRefresh = false;
            this.dashAdapter.updateMeetList(meetList);
            this.refreshLayout.endRefreshing();
        } else {
            isLoadingMore = false;
            this.dashAdapter.addMeetList(meetList);
            // handle end loading more
            this.refreshLayout.endLoadingMore();
        }

        this.dashAdapter.notifyDataSetChanged();
        // Set only after a page with code "0" has been handled.
        this.pg = pg;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {

        // Ignores a new pull while a refresh is pending. The flag is cleared when page 1 is
        // handled or fails.
        if (this.isRefresh) return;
        this.isRefresh = true;

        // refresh data
        pg = 0;
        // Asking for page 1 makes the response replace the list instead of appending to it.
        loadCateDash(this.pg + 1, pz);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Same guard for load-more, which also waits until a first page is shown. isLoadingMore
        // is cleared when the appended page is handled or fails.
        if (this.isLoadingMore || this.pg == 0) return false;
        this.isLoadingMore = true;
        // load more

        loadCateDash(this.pg + 1, pz);
        return false;
    }
}
