package com.calratix.adoutian.controller.message;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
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
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.model.UserMsg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Paged list of non-private messages, with pull-to-refresh for the first page and load-more for
 * the pages after it.
 */
public class  OtherMsgFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private ListView msgListView;
    private BGARefreshLayout refreshLayout;
    private OtherMsgDashAdapter otherMsgDashAdapter;
    private TextView noMsgLabel;

    private MsgDelegate delegate;

    private boolean isRefresh = false;
    private boolean isNoMsg;
    /**
     * pg counts the pages already shown, and requests ask for pg + 1, so server pages start at 1.
     * pz is the page size.
     */
    private int pg = 0;
    private int pz = 20;

    public OtherMsgFragment() {
    }

    public static OtherMsgFragment newInstance(String param1) {
        OtherMsgFragment fragment = new OtherMsgFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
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
        this.noMsgLabel = baseView.findViewById(R.id.noMsgLabel);
        this.msgListView = (ListView) baseView.findViewById(R.id.otherMsgList);
        this.refreshLayout = baseView.findViewById(R.id.msgSwipe);
        this.refreshLayout.setDelegate(this);

        this.otherMsgDashAdapter = new OtherMsgDashAdapter(this.getContext());
        // Uses the delegate present at view creation. A later setDelegate does not reach this
        // adapter.
        this.otherMsgDashAdapter.setDelegate(this.delegate);
        this.msgListView.setAdapter(this.otherMsgDashAdapter);

        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this.getContext(), true);
        this.refreshLayout.setRefreshViewHolder(refreshViewHolder);

        //load data from api
        this.pg = 0;
        loadMsgList(this.pg + 1, this.pz);
        return baseView;
    }

    public void refresh() {
        //reload datas
        this.pg = 0;
        loadMsgList(this.pg + 1, this.pz);
    }

    private void loadMsgList(int pg, int pz) {
        Map<String, Object> params = new HashMap<>();
        params.put("pg", pg);
        params.put("pz", pz);
        HttpClient.get("https://api.example/api/v3/user/message", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Ends the spinners and isRefresh; pg stays, so the next load asks for the same page.
                final Activity activity = OtherMsgFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OtherMsgFragment.this.refreshLayout.endRefreshing();
                        OtherMsgFragment.this.refreshLayout.endLoadingMore();
                        OtherMsgFragment.this.isRefresh = false;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on the OkHttp thread. Only the view work is posted
                // to the UI thread, and nothing once the user has left the screen. A body that is
                // not JSON is handed on as null, which handleMsgResponse treats as a failure.
                final Activity activity = OtherMsgFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                String resBody = response.body().string();
                JSONObject parsed = null;
                try {
                    parsed = JSON.parseObject(resBody);
                } catch (Exception e) {
                }
                final JSONObject jsonObject = parsed;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OtherMsgFragment.this.handleMsgResponse(jsonObject);
                    }
                });
            }
        });
    }

    private void handleMsgResponse(JSONObject jsonObject) {
        List<UserMsg> userMsgList = new ArrayList<>();
        try {
            String status = jsonObject.getString("code");
            // Any code other than "0" drops the response and leaves pg unchanged, but ends the
            // spinners and isRefresh.
            if (!status.equals("0")) {
                this.refreshLayout.endRefreshing();
                this.refreshLayout.endLoadingMore();
                this.isRefresh = false;
                return;
            }
            JSONArray msgJsonArray = jsonObject.getJSONArray("data");
            int count = msgJsonArray.size();
            // The empty label only appears when the first page is empty. hideNoMsg acts only while
            // isNoMsg is true, so it must run before the flag is cleared.
            if (count == 0 && this.pg == 0) {
                Log.e("TAG", "in count ....");
                this.isNoMsg = true;
                this.showNoMsg();
            } else {
                this.hideNoMsg();
                this.isNoMsg = false;
            }
            for (int i = 0; i < count; i++) {
                JSONObject msgJsonObj = msgJsonArray.getJSONObject(i);
                userMsgList.add(UserMsg.initUserMsgFromJsonObject(msgJsonObj));
            }
           // pg 0 means this is a first page: the list is replaced and the pull refresh ends, and
           // load-more too when it asked for the first page. Later pages are appended and end
           // load-more.
           if (this.pg == 0) {
               otherMsgDashAdapter.updateUserMsgList(userMsgList);
               this.refreshLayout.endRefreshing();
               this.refreshLayout.endLoadingMore();
               this.isRefresh = false;
           } else {
               otherMsgDashAdapter.addUserMsgList(userMsgList);
               this.refreshLayout.endLoadingMore();
           }
           otherMsgDashAdapter.notifyDataSetChanged();
           // pg moves on only after a full parse. For example, after the first page pg is 1, and
           // load-more then asks for page 2.
           ++this.pg;
        } catch (Exception e) {
            Log.e("TAG", "handleMsgResponse error : " + e);
            this.refreshLayout.endRefreshing();
            this.refreshLayout.endLoadingMore();
            this.isRefresh = false;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Ignores a second pull while one is pending. The flag is cleared when a response is
        // handled or the request fails.
        if (this.isRefresh) return;
        this.isRefresh = true;
        //load data from api
        this.pg = 0;
        loadMsgList(this.pg + 1, this.pz);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        loadMsgList(this.pg + 1, this.pz);
        // true marks the layout loading, so no second load-more starts until endLoadingMore.
        return true;
    }

    public MsgDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(MsgDelegate delegate) {
        this.delegate = delegate;
    }

    public void updateMsgReaded(String msgId, boolean readed) {
        this.otherMsgDashAdapter.updateMsgReaded(msgId, readed);
    }

    public void showNoMsg() {
        if (this.isNoMsg) this.noMsgLabel.setVisibility(View.VISIBLE);
    }

    public void hideNoMsg() {
        if (this.isNoMsg) this.noMsgLabel.setVisibility(View.INVISIBLE);
    }

}
