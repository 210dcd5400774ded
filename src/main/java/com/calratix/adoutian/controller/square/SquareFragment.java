/*
 * Runs the square screen. onCreateView wires a pull-to-refresh layout and a ListView to a
 * SquareAdapter, then starts three requests: recommended cates, recommended doulists and the first
 * page of meets. Each OkHttp callback parses the body off the main thread and posts the result to
 * a handler on the UI thread, which fills the adapter and calls notifyDataSetChanged. The pg
 * counter tracks how many meet pages have loaded: a pull-to-refresh resets it to 0 so the next
 * page replaces the list, while load-more appends. Each meets request also sends an init flag and
 * a uuid that the server returns and DataStorageCenter keeps between requests.
 */
package com.calratix.adoutian.controller.square;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.R;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.model.Cate;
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

public class SquareFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout refreshLayout;
    private ListView listView;
    private SquareAdapter squareAdapter;
    private BaseDelegate delegate;

    /**
     * Meet pages loaded since the last reset. Requests ask for pg + 1, and pg only advances after
     * a successful meets response.
     */
    private int pg = 0;
    /**
     * A page of 21 meets fills seven adapter rows of three.
     */
    private int pz = 21;
    private String uuid = "";
    /**
     * Sent as the init parameter. It stays 1 until the first successful meets response and is 0
     * after that.
     */
    private int firstInit = 1;
    /**
     * True while a pull-to-refresh is in flight, so a second pull is ignored.
     */
    private boolean isRefresh;

    public static SquareFragment newInstance(BaseDelegate delegate) {
        SquareFragment f = new SquareFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        // The delegate is kept in a field rather than in the arguments Bundle, and it is handed to
        // the adapter for banner and meet clicks.
        f.delegate = delegate;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dash = inflater.inflate(R.layout.square_fragment, null);
        TextView textView = dash.findViewById(R.id.squareTitle);
        textView.setText("广场");
        refreshLayout = dash.findViewById(R.id.squareSwipe);
        refreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getContext(), true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        listView = dash.findViewById(R.id.squareDash);
        squareAdapter = new SquareAdapter(getContext(), delegate);
        listView.setAdapter(squareAdapter);
        // Resetting pg here makes the first meets response replace the adapter's list rather than
        // append to it.
        this.pg = 0;
        loadRecommCate();
        loadRecommDoulist();
        loadSquareDash(pg + 1, pz);
        return dash;
    }

    public void loadRecommCate() {
        Map<String, Object> params = new HashMap<>();
        // Asks for four cates; the doulist request uses the same count.
        params.put("count", 4);
        HttpClient.get("https://app.example/api/v1/rcm/cates", params, new Callback() {
            // A failed request changes nothing, so the cate banner keeps its last data.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse runs on an OkHttp background thread, so only parsing happens here.
                // The adapter and refresh layout must be touched on the UI thread, and nothing is
                // posted once the user has left the screen. A body that is not JSON is handed on
                // as null, which the handlers treat as a failure.
                final Activity activity = SquareFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                JSONObject parsed = null;
                try {
                    parsed = JSON.parseObject(response.body().string());
                } catch (Exception e) {
                }
                final JSONObject object = parsed;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleRcmResponse(object);
                    }
                });
            }
        });
    }

    /**
     * A null object, a missing field or a bad item throws inside the try and is swallowed, which
     * leaves the previous cate banner in place. Only code "0" replaces it.
     */
    private void handleRcmResponse(JSONObject object) {
        List<Cate> list = new ArrayList<>();
        try {
            if (object.getString("code").equals("0")) {
                JSONArray jsonArray = object.getJSONArray("data");
                int len = jsonArray.size();
                for (int i = 0; i < len; i++) {
                    list.add(Cate.initCateFromJsonObject(jsonArray.getJSONObject(i)));
                }
                squareAdapter.updateCateList(list);
                squareAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    private void loadRecommDoulist() {
        Map<String, Object> params = new HashMap<>();
        params.put("count", 4);
        HttpClient.get("https://app.example/api/v1/doulist/recommend", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Activity activity = SquareFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                JSONObject parsed = null;
                try {
                    parsed = JSON.parseObject(response.body().string());
                } catch (Exception e) {
                }
                final JSONObject object = parsed;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleDoulistResponse(object);
                    }
                });
            }
        });
    }

    /**
     * The same rules as handleRcmResponse apply: only code "0" replaces the doulist banner, and
     * any failure keeps the old one.
     */
    private void handleDoulistResponse(JSONObject object) {
        List<Doulist> list = new ArrayList<>();
        try {
            if (object.getString("code").equals("0")) {
                JSONArray jsonArray = object.getJSONArray("data");
                int len = jsonArray.size();
                for (int i = 0; i < len; i++) {
                    list.add(Doulist.initDoulistFromJSONObject(jsonArray.getJSONObject(i)));
                }
                squareAdapter.updateDoulistList(list);
                squareAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The pg and pz parameters shadow the fields. Callers pass this.pg + 1, so the field is left
     * for the response handler to advance.
     */
    public void loadSquareDash(int pg, int pz) {
        Map<String, Object> params = new HashMap<>();
        params.put("pg", pg);
        params.put("pz", pz);
        // firstInit and the stored uuid go out with every page request, so the server sees the
        // same values until a response changes them.
        params.put("init", firstInit);
        params.put("uuid", DataStorageCenter.getInstance().getUUid());
        HttpClient.get("https://app.example/api/v3/square/meets", params, new Callback() {
            // A failed request leaves the list and pg the same, so the next load asks for the same
            // page again; it ends the header, footer and isRefresh.
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity = SquareFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.endRefreshing();
                        refreshLayout.endLoadingMore();
                        isRefresh = false;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Activity activity = SquareFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                JSONObject parsed = null;
                try {
                    parsed = JSON.parseObject(response.body().string());
                } catch (Exception e) {
                }
                final JSONObject object = parsed;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleSquareMeetResponse(object);
                    }
                });

            }
        });
    }

    public void handleSquareMeetResponse(JSONObject object) {
        try {
            if (object.getString("code").equals("0")) {
                // Once any page has loaded, later requests send init 0.
                this.firstInit = 0;
                JSONObject data = object.getJSONObject("data");
                String uuid = data.getString("uuid");
                // Keeps the uuid from this response so that the next page request sends it back.
                DataStorageCenter.getInstance().setUUid(uuid);
                JSONArray jsonArray = data.getJSONArray("meetList");
                List<Meet> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    list.add(Meet.initSingleMeetFromJson(jsonArray.getJSONObject(i)));
                }
                // 下拉刷新，则替换. A load-more that asked for page 1 ends its footer here too.
                if (this.pg == 0) {
                    squareAdapter.updateMeetList(list);
                    refreshLayout.endRefreshing();
                    refreshLayout.endLoadingMore();
                    this.isRefresh = false;
                } else {
                    squareAdapter.addMeetList(list);
                    // Load-more never sets isRefresh, so only the footer needs ending here.
                    refreshLayout.endLoadingMore();
                }
                squareAdapter.notifyDataSetChanged();
                // Only a successful page moves pg on. Starting at 0, page 1 replaces the list and
                // pg becomes 1; then load-more asks for page 2, appends it and sets pg to 2.
                this.pg++;
                return;
            }
        } catch (Exception e) {

        }
        // Any other code, or a response that fails to parse, ends the header, footer and
        // isRefresh.
        refreshLayout.endRefreshing();
        refreshLayout.endLoadingMore();
        this.isRefresh = false;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Blocks overlapping refreshes. The flag is cleared when the meets response is handled or
        // the request fails.
        if (this.isRefresh) return;
        this.isRefresh = true;
        // With pg reset, the response replaces the meets instead of appending. Both banner
        // requests are sent again too.
        this.pg = 0;
        loadSquareDash(this.pg+1, pz);
        loadRecommCate();
        loadRecommDoulist();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Asks for the page after the last one loaded. true marks the layout loading, so no
        // second load-more starts until endLoadingMore.
        loadSquareDash(this.pg+1, pz);
        return true;
    }

    /**
     * Starts a refresh from code. The layout shows its header and calls back
     * onBGARefreshLayoutBeginRefreshing, which does the loading.
     */
    public void doRefresh() {
        this.refreshLayout.beginRefreshing();
    }

}
