package com.calratix.adoutian.controller.category;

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
import com.calratix.adoutian.delegate.DelegateSuccess;
import com.calratix.adoutian.model.Cate;
import com.calratix.adoutian.model.dto.TypeConverator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CateListActivity extends BaseAcitivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private ListView listView;
    private BGARefreshLayout refreshLayout;
    private CateListAdapter adapter;

    /**
     * pg counts pages already applied and requests ask for pg + 1, so the first request is page 1.
     * pz is the page size.
     */
    private int pg = 0;
    private int pz = 10;
    private List<Cate> cateList;

    private boolean isRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(this).inflate(R.layout.catelist_layout, null);

        refreshLayout = (BGARefreshLayout)view.findViewById(R.id.cateSwipe);
        refreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

        adapter = new CateListAdapter(this);
        adapter.setDelegate(this);

        listView = view.findViewById(R.id.cateList);
        listView.setAdapter(adapter);

        TextView backBtn = (TextView)view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CateListActivity.this.finish();
                CateListActivity.this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
            }
        });

        this.setContentView(view);

        // pg is 0 here, so this loads page 1 and its response replaces the list.
        loadCateList(pg + 1, pz);
    }

    private void loadCateList(int pg, int pz) {
        Map<String, Object> params = new HashMap<>();
        params.put("pg", pg);
        params.put("pz", pz);

        String url = "https://doutian.example/api/v1/square/cates";
        HttpClient.get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                CateListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // pg here is the page asked for, so page 1 is the first load or a refresh.
                        if(pg == 1){
                            isRefresh = false;
                            refreshLayout.endRefreshing();
                        }else{
                            refreshLayout.endLoadingMore();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsed on the OkHttp thread; handling is posted to the UI thread. A body that is
                // not a JSON array takes the failure path.
                final JSONArray jsonArr;
                try {
                    jsonArr = JSON.parseArray(response.body().string());
                } catch (JSONException e) {
                    onFailure(call, new IOException(e));
                    return;
                }

                CateListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleCateListResponse(jsonArr, pg);
                    }
                });
            }
        });
    }


    private void handleCateListResponse(JSONArray response, int pg){
        List<Cate> cateList = new ArrayList<>();
        // A later page asked for before a refresh that it no longer follows, or asked for twice,
        // is dropped.
        if(pg > 1 && pg != this.pg + 1){
            return;
        }
        try{
            int count = response.size();
            for(int i = 0; i < count; i++){
                JSONObject obj = response.getJSONObject(i);
                Cate cate = TypeConverator.initCateFromJsonObject(obj);
                cateList.add(cate);
            }
            // Page 1 answers the first load or a pull-to-refresh, so the list is replaced and the
            // refresh ends; otherwise the page is appended.
            if(pg == 1){
                adapter.updateCateList(cateList);
                isRefresh = false;
                refreshLayout.endRefreshing();
            }else{
                adapter.addCateList(cateList);
                refreshLayout.endLoadingMore();
            }

            adapter.notifyDataSetChanged();
            // Set only after a page is applied, e.g. after page 1 pg is 1 and the next load-more
            // asks for page 2.
            this.pg = pg;
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A second pull while a refresh is pending is ignored; the flag clears when a first-page
        // response is handled or fails.
        if(isRefresh){
            return;
        }

        isRefresh = true;
        // Resetting pg makes the response replace the list rather than append to it.
        pg = 0;
        loadCateList(pg + 1, pz);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        loadCateList(pg + 1, pz);
        return false;
    }

    @Override
    public void favorCate(final String cateId, final boolean isFavor, DelegateSuccess success) {
        // isFavor is the state before the tap; on success the stored flag is set to its opposite.
        super.favorCate(cateId, isFavor, new DelegateSuccess() {
            @Override
            public void success() {
                CateListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CateListActivity.this.adapter.updateCateFavorInfo(cateId, !isFavor);
                    }
                });
            }
        });
    }
}
