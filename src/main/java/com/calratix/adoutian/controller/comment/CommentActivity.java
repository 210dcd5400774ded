package com.calratix.adoutian.controller.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.R;
import com.calratix.adoutian.controller.base.BaseActivity;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.model.Comment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Comment list for one meet, with pull-to-refresh, load-more paging and a reply box. It also
 * receives taps on comments and uses them to set the reply target.
 */
public class CommentActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, CommentDelegate {

    private String meetId;
    private EditText editText;
    private CommentAdapter adapter;
    private ListView listView;
    private boolean isRefresh;
    private BGARefreshLayout refreshLayout;
    /**
     * Number of pages already shown. Every request asks for page pg+1, so 0 means nothing is
     * loaded yet and the next response replaces the list.
     */
    private int pg = 0;
    private int pz = 10;
    private TextView noDataTip;
    private boolean isSend = false;
    private String parentCommentId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meetId = getIntent().getStringExtra("meetId");
        View commentLayout = LayoutInflater.from(this).inflate(R.layout.comment_layout, null);

        editText = commentLayout.findViewById(R.id.sendEdit);
        TextView sendBtn = commentLayout.findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        TextView backBtn = commentLayout.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });

        refreshLayout = commentLayout.findViewById(R.id.commentSwipe);
        refreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

        listView = commentLayout.findViewById(R.id.commentList);
        adapter = new CommentAdapter(this);
        adapter.setDelegate(this);
        listView.setAdapter(adapter);
        setContentView(commentLayout);

        noDataTip = commentLayout.findViewById(R.id.noDataTip);
        loadCommentList(pg+1, pz);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // A second pull is ignored while a refresh is in flight. isRefresh is cleared when a
        // response is handled or the request fails.
        if (isRefresh) {
            return;
        }
        isRefresh = true;
        // Resetting pg makes handleCommentResponse replace the list rather than append to it.
        pg = 0;
        loadCommentList(pg+1, pz);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        loadCommentList(pg+1, pz);
        // true marks the layout loading, so neither a second load-more nor a pull starts until
        // endLoadingMore.
        return true;
    }

    private void loadCommentList(int page, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("meet_id", meetId);
        params.put("pg", page);
        params.put("pz", pageSize);
        if (page == 0) {
            isRefresh = true;
        }
        HttpClient.get("https://backend.example/meet/comment", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Ends the header, footer and isRefresh; pg stays, so the next load asks for the
                // same page.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = false;
                        refreshLayout.endRefreshing();
                        refreshLayout.endLoadingMore();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on OkHttp's background thread. Only the view work
                // moves to the UI thread, since views must not be touched from other threads. A
                // body that is not a JSON array is handed on as null, which handleCommentResponse
                // treats as a failure.
                String body = response.body().string();
                JSONArray parsed = null;
                try {
                    parsed = JSON.parseArray(body);
                } catch (Exception e) {
                }
                final JSONArray jsonArray = parsed;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleCommentResponse(jsonArray);
                    }
                });
            }
        });
    }

    private void handleCommentResponse(JSONArray jsonArray) {
        List<Comment> commentList = new ArrayList<>();
        // Any parse error drops the whole page and skips the pg increment, so the next load asks
        // for the same page again; it ends the header, footer and isRefresh.
        try {
            int len = jsonArray.size();
            for (int i=0; i<len; i++) {
                JSONObject commentObject = jsonArray.getJSONObject(i);
                Comment comment = Comment.initCommentFromJsonObject(commentObject);
                commentList.add(comment);
            }
            // The tip shows only when the first page is empty; an empty later page keeps it hidden.
            if (commentList.isEmpty() && pg == 0) {
                noDataTip.setVisibility(View.VISIBLE);
            } else {
                noDataTip.setVisibility(View.GONE);
            }
            // A load-more that asked for the first page ends its footer here too.
            if (pg == 0) {
                adapter.updateCommentList(commentList);
                isRefresh = false;
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
            } else {
                adapter.addCommentList(commentList);
                refreshLayout.endLoadingMore();
            }
            adapter.notifyDataSetChanged();
            // Advanced only after a page is handled. For example, after the first page pg is 1,
            // and load-more then requests page 2.
            pg += 1;
        } catch (Exception ignore) {
            isRefresh = false;
            refreshLayout.endRefreshing();
            refreshLayout.endLoadingMore();
        }
    }

    private void sendComment() {
        // Blocks a second post while one is pending. The flag is cleared in both callbacks, on the
        // network thread.
        if (isSend) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if (editText.getText().toString().isEmpty()) {
            return;
        }
        params.put("meet_id", meetId);
        params.put("content", editText.getText().toString());
        // Only a reply carries a parent; an empty id posts a top-level comment.
        if (!TextUtils.isEmpty(parentCommentId)) {
            params.put("parent", parentCommentId);
        }
        isSend = true;
        HttpClient.post("https://backend.example/meet/comment", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isSend = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                isSend = false;
                // Only an answer with code "0" means the comment was posted; any other answer
                // keeps the text and the reply target, as a failure does.
                JSONObject resJsonObj = null;
                try {
                    resJsonObj = JSON.parseObject(response.body().string());
                } catch (Exception e) {
                }
                if (resJsonObj == null || !"0".equals(resJsonObj.getString("code"))) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleSendSuccess();
                    }
                });
            }
        });
    }

    private void handleSendSuccess() {
        editText.setText("");
        // Clearing the reply target makes the next send a top-level comment.
        parentCommentId = "";
        // Starts a pull-to-refresh, which reloads page 1 so the new comment appears.
        refreshLayout.beginRefreshing();
    }

    @Override
    public void commentClick(Comment comment) {
        // The reply target stays set until a send succeeds, even if the user erases the mention
        // text.
        parentCommentId = comment.getCommId();
        String sendText = "@" + comment.getAuthor().getUserName() + " ";
        editText.setText(sendText);
        // Puts the cursor after the prefill. For example, "@ab " has length 4, so typing continues
        // after the space.
        editText.setSelection(sendText.length());
    }

    @Override
    public void doBack() {
        finish();
        // Called after finish() so the slide-out animation applies to this activity's exit.
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_bottom);
    }
}
