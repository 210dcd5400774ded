package com.calratix.adoutian.controller.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.R;
import com.calratix.adoutian.delegate.BaseDelegate;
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

/**
 * Home feed. Pull-to-refresh reloads page 1, load-more fetches the next page, and pg counts the
 * pages loaded so far.
 */
public class HomeFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate
{

    private BaseDelegate delegate;
    private HomeAdapter homeAdapter;
    private ListView listView;
    private BGARefreshLayout bgaRefreshLayout;
    private boolean isRefresh;

    /**
     * pg is the number of pages already loaded (0 means none), so requests ask for page pg + 1. pz
     * is the page size.
     */
    private int pg,pz;

    public static HomeFragment newInstance(BaseDelegate baseDelegate) {
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setArguments(new Bundle());
        homeFragment.delegate = baseDelegate;
        return homeFragment;
    }

    public HomeFragment() {
        pg = 0;
        pz = 10;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater
            , @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container,savedInstanceState);
        View view = inflater.inflate(R.layout.home_fragment, null);

        TextView title = view.findViewById(R.id.title);
        title.setText("豆田");

        bgaRefreshLayout = view.findViewById(R.id.swipe_container);
        bgaRefreshLayout.setDelegate(this);

        BGANormalRefreshViewHolder bgaNormalRefreshViewHolder = new BGANormalRefreshViewHolder(getContext(),true);
        bgaRefreshLayout.setRefreshViewHolder(bgaNormalRefreshViewHolder);

        listView = view.findViewById(R.id.homeDash);
        homeAdapter = new HomeAdapter(getContext());
        homeAdapter.setDelegate(delegate);
        listView.setAdapter(homeAdapter);
        // The first load asks for page 1 with 10 items.
        loadDashData(pg + 1, pz);
        return view;
    }

    private void loadDashData(int _pg,int _pz) {
        // get dash data
        Map<String,Object> map = new HashMap<>();
        // Tests the field pg, not _pg. pg == 0 means the coming response replaces the list.
        if(pg == 0) {
            isRefresh = true;
        }
        map.put("pg", _pg);
        map.put("pz", _pz);
        // The callback runs on an OkHttp background thread. On failure the list and pg stay put,
        // so the next request asks for the same page, and the header, footer and isRefresh are
        // cleared.
        HttpClient.get("https://app.example/api/v2/dash", map,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = false;
                        bgaRefreshLayout.endRefreshing();
                        bgaRefreshLayout.endLoadingMore();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread and the UI work is posted to the main
                // thread; nothing is posted once the user has left the screen. A body that is not
                // JSON is handed on as null, which handleResponse treats as a failure.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                JSONObject parsed = null;
                try {
                    parsed = JSON.parseObject(response.body().string());
                } catch (Exception e) {
                }
                final JSONObject jsonObj = parsed;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleResponse(jsonObj);
                    }
                });

            }
        });

    }

    /**
     * Runs on the main thread. A code other than "0", or any parse error, leaves the list and pg
     * unchanged and ends the header, footer and isRefresh.
     */
    private void handleResponse(JSONObject jsonObj) {
        try {
            List<Meet> meetList = new ArrayList<Meet>();
            String code = jsonObj.getString("code");
            if(!code.equals("0")) {
                // TODO: handler error
                isRefresh = false;
                bgaRefreshLayout.endRefreshing();
                bgaRefreshLayout.endLoadingMore();
                return;
            }

            JSONArray jsonArray = jsonObj.getJSONArray("data");
            for(int i = 0;i < jsonArray.size();i++) {
                meetList.add(Meet.initFullMeetFromJSON(jsonArray.getJSONObject(i)));
            }

            // With pg 0 the list is replaced and the refresh header is closed, and the footer too
            // when a load-more asked for page 1. Otherwise rows are appended and the load-more
            // footer is closed.
            if(pg == 0) {
                homeAdapter.updateMeetList(meetList);
                isRefresh = false;
                bgaRefreshLayout.endRefreshing();
                bgaRefreshLayout.endLoadingMore();
            } else {
                homeAdapter.addMeetList(meetList);
                bgaRefreshLayout.endLoadingMore();
            }
            homeAdapter.notifyDataSetChanged();
            // page++
            pg ++;
        } catch (Exception e) {
            isRefresh = false;
            bgaRefreshLayout.endRefreshing();
            bgaRefreshLayout.endLoadingMore();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // isRefresh blocks a second refresh while one is pending. It is cleared when its response
        // is handled or the request fails.
        if (isRefresh) {
            return;
        }
        isRefresh = true;
        // Reset so handleResponse replaces instead of appending. For example, after 3 pages pg is
        // 3; a refresh sets it to 0, requests page 1, and pg becomes 1.
        pg = 0;
        loadDashData(pg + 1, pz);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        loadDashData(pg + 1, pz);
        // true marks the layout loading, so no second load-more starts until endLoadingMore.
        return true;
    }

    public void doRefresh() {
        // Shows the refresh header. The refresh callback above then reloads from page 1.
        bgaRefreshLayout.beginRefreshing();
    }

    public BaseDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(BaseDelegate delegate) {
        this.delegate = delegate;
    }
}
