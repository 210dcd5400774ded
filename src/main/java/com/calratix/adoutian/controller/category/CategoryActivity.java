/*
 * Shows one category, named by the "cateId" extra, as a title plus a paged list of meets with
 * pull-to-refresh and load-more. Two independent requests start in onCreate: one fills the title,
 * one fetches page 1 of the meets. Both are parsed on the OkHttp thread and handled on the UI
 * thread. pg holds the last page applied and isRefresh marks a pending refresh. Refreshing resets
 * pg to 0 and asks for page 1, which replaces the list, while load-more asks for pg + 1, which is
 * appended.
 */
package com.calratix.adoutian.controller.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.R;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.controller.base.BaseAcitivity;
import com.calratix.adoutian.controller.home.MeetDashAdapter;
import com.calratix.adoutian.model.Cate;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.model.dto.TypeConverator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CategoryActivity extends BaseAcitivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private ListView listView;
    private BGARefreshLayout refreshLayout;
    private MeetDashAdapter dashAdapter;

    /**
     * Sent as the cate_id parameter of both the title request and the list request.
     */
    private String cateId;
    private TextView titleView;

    /**
     * Last page applied to the adapter, 0 before any; each request asks for pg + 1 with pz items.
     */
    private int pg = 0;
    private int pz = 10;

    /**
     * True from a pull-to-refresh until its page-1 response is handled or fails.
     */
    private boolean isRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        cateId = intent.getStringExtra("cateId");

        View view = LayoutInflater.from(this).inflate(R.layout.category_layout, null);

        titleView = (TextView)view.findViewById(R.id.categoryTitle);

        TextView backBtn = (TextView)view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });

        // titleView is already looked up, so the posted response can set it.
        loadCateInfo();

        refreshLayout = (BGARefreshLayout)view.findViewById(R.id.cateSwipe);
        refreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

        listView = (ListView)view.findViewById(R.id.cateDash);
        dashAdapter = new MeetDashAdapter(this);
        dashAdapter.setDelegate(this);
        listView.setAdapter(dashAdapter);

        // Page 1 of the first load replaces the adapter's list the same way a refresh does.
        pg = 0;
        loadCateDash(pg + 1, pz);

        // The lookups above go through the inflated view, so they work before it becomes the
        // content view.
        this.setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void loadCateInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("cate_id", cateId);
        HttpClient.get("https://doutian.example/api/v2/cate", params, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsed on the OkHttp thread; the title is set on the UI thread. A body that is
                // not JSON leaves the title as it was.
                JSONObject jsonObj;
                try {
                    jsonObj = JSON.parseObject(response.body().string());
                } catch (JSONException e) {
                    return;
                }

                CategoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleCateReponse(jsonObj);
                    }
                });
            }
        });
    }

    /**
     * Reads the category from the whole response object and shows its name; any exception leaves
     * the title unchanged.
     */
    private void handleCateReponse(JSONObject response){
        try{
            Cate cate = TypeConverator.initCateFromJsonObject(response);
            titleView.setText(cate.getName());
        } catch (Exception e) {

        }
    }

    private void loadCateDash(int pg, int pz) {
        Map<String, Object> params = new HashMap<>();
        params.put("pg", pg);
        params.put("pz", pz);
        params.put("cate_id", cateId);
        HttpClient.get("https://doutian.example/api/v2/cate/dash", params, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // For a later page a failure changes nothing here, so pg stays and the next
                // load-more asks for the same page.
                CategoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // pg here is the page asked for, so page 1 is the first load or a refresh.
                        if(pg == 1){
                            isRefresh = false;
                            refreshLayout.endRefreshing();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObj;
                try {
                    jsonObj = JSON.parseObject(response.body().string());
                } catch (JSONException e) {
                    // Routing a body that is not JSON to onFailure makes a page-1 request end the
                    // refresh and clear isRefresh.
                    onFailure(call, new IOException(e));
                    return;
                }

                CategoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // pg is the page this request asked for, captured from the parameter, not
                        // the field.
                        handleCateDashReponse(jsonObj, pg);
                    }
                });
            }
        });
    }

    private void handleCateDashReponse(JSONObject response, int pg){
        List<Meet> meetList = new ArrayList<>();
        // Only code "0" is handled; any other code only ends a pending refresh, and returns before
        // the list or pg change. A later page asked for before a refresh that it no longer
        // follows, or asked for twice, is dropped.
        String code = response.getString("code");

        // For example, with this.pg at 2 and code "0", a response for page 3 is applied, a second
        // response for page 2 is dropped, and page 1 always passes this test.
        if(!code.equals("0") || pg > 1 && pg != this.pg + 1){
            if(pg == 1){
                isRefresh = false;
                refreshLayout.endRefreshing();
            }
            return;
        }

        JSONArray dataArr = response.getJSONArray("data");
        for(int i = 0; i < dataArr.size(); i++){
            JSONObject obj = dataArr.getJSONObject(i);
            Meet meet = TypeConverator.initMeetFromJsonObject(obj);
            meetList.add(meet);
        }

        // Page 1 answers the first load or a refresh, so the list is replaced; later pages are
        // appended.
        if(pg == 1){
            dashAdapter.updateMeetList(meetList);
            isRefresh = false;
            refreshLayout.endRefreshing();
        }else{
            dashAdapter.addMeetList(meetList);
        }

        // Notified once after either path, so the list redraws for both replace and append.
        dashAdapter.notifyDataSetChanged();
        // Set to each applied page, e.g. after page 1 pg is 1 and load-more asks for page 2.
        this.pg = pg;
    }




    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A pull while a refresh is pending is ignored until the first-page response, or its
        // failure, clears the flag.
        if(isRefresh){
            return;
        }

        isRefresh = true;
        // For example, with pg at 3, pg becomes 0 and page 1 is requested; its response then
        // replaces the list.
        pg = 0;
        loadCateDash(pg + 1, pz);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Asks for the page after the last applied one. pg only moves when a response is applied,
        // so a page answered with another code is asked for again on the next load-more.
        loadCateDash(pg + 1, pz);
        return false;
    }
}
