/*
 * Shows the private messages exchanged with one user and sends new ones to that user. The user's
 * name and id arrive as string extras in the starting Intent, as PmListFragment.jumpToChat sets
 * them. loadPMRecordList fetches the records for that id and parses the body on the OkHttp thread.
 * It then hands the array to handlePMRecordResponse on the UI thread, which replaces the adapter's
 * list. sendPmToUser posts the typed text. Only when the server answers with code "0" does it show
 * a toast, reload the records, clear the input and hide the keyboard.
 */
package com.calratix.adoutian.controller.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.R;
import com.calratix.adoutian.controller.base.BaseActivity;
import com.calratix.adoutian.controller.base.NormalAction;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.model.PM;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PMRecordActivity extends BaseActivity {

    /**
     * Used only in the title.
     */
    private String userName;
    /**
     * The other party's id, sent as with_uid when loading and as to_uid when sending.
     */
    private long userId;
    private PMRecordAdapter adapter;
    private EditText sendEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //jump params
        Intent intent = getIntent();
        this.userName = intent.getStringExtra("userName");
        // A missing or non-numeric userId extra makes parseLong throw here, before any view is
        // set.
        this.userId = Long.parseLong(intent.getStringExtra("userId"));
        //layout
        View baseView = LayoutInflater.from(this).inflate(R.layout.pm_record_layout, null);
        TextView backBtn = baseView.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        TextView userTitle = baseView.findViewById(R.id.userTitle);
        userTitle.setText("与" + this.userName + "的豆信");
        this.adapter = new PMRecordAdapter(this);
        ListView listView = baseView.findViewById(R.id.listView);
        listView.setAdapter(this.adapter);

        //send edit
        this.sendEdit = baseView.findViewById(R.id.sendEdit);
        TextView sendBtn = baseView.findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPmToUser();
            }
        });

        //loadData
        loadPMRecordList();

        // The load callback posts back to the UI thread, so its result is handled only after
        // onCreate returns and this content is in place.
        setContentView(baseView);
    }

    private void loadPMRecordList() {
        Map<String, Object> params = new HashMap<>();
        params.put("with_uid", this.userId);
        HttpClient.get("https://api.example/api/v1/pm/record/list", params, new Callback() {
            // A failed load is dropped, and the list keeps what it showed.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed here on the OkHttp thread; only the result goes to
                // the UI thread.
                String resBody = response.body().string();
                // This endpoint's body is a bare JSON array, unlike the message lists that wrap
                // their items under "data". A body that is not one is handed on as null, which
                // leaves the records as they are.
                JSONArray parsed = null;
                try {
                    parsed = JSON.parseArray(resBody);
                } catch (Exception e) {
                }
                final JSONArray jsonArray = parsed;
                // Handled on the UI thread because it changes the adapter.
                PMRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PMRecordActivity.this.handlePMRecordResponse(jsonArray);
                    }
                });
            }
        });
    }

    private void handlePMRecordResponse(JSONArray pmJsonArray) {
        List<PM> pms = new ArrayList<>();
        // A null array, or an item that fails to parse, throws into the catch, which drops the
        // whole batch. The list then shows either every record of this answer or the previous
        // ones.
        try {
            int count = pmJsonArray.size();
            for (int i = 0; i < count; i ++) {
                JSONObject pmJsonObj = pmJsonArray.getJSONObject(i);
                PM pm = PM.initPMFromJsonObject(pmJsonObj);
                pms.add(pm);
            }
            // The records replace the adapter's list, so a reload shows each one once.
            this.adapter.updatePmList(pms);
            this.adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Sends nothing for an empty input. Text of only spaces has a length above 0 and is sent as
     * typed.
     */
    private void sendPmToUser() {
        String pmContent = this.sendEdit.getText().toString();
        if (pmContent.isEmpty()) return;
        Map<String, Object> params = new HashMap<>();
        params.put("content", pmContent);
        // The recipient goes as the long userId parsed in onCreate.
        params.put("to_uid", this.userId);
        HttpClient.post("https://api.example/api/v1/pm", params, new Callback() {
            // On failure the text stays in the input and nothing is shown.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls onResponse for any HTTP status, so only an answer with code "0" means
                // the message was delivered. Any other answer changes nothing, as a failure does.
                JSONObject resJsonObj = null;
                try {
                    resJsonObj = JSON.parseObject(response.body().string());
                } catch (Exception e) {
                }
                if (resJsonObj == null || !"0".equals(resJsonObj.getString("code"))) {
                    return;
                }
                PMRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread because it touches views. The reload replaces the
                        // whole record list, so the sent message appears among the rest once the
                        // server returns it.
                        NormalAction.showErrorToast("豆信投递成功啦！", 200);
                        //reload data;
                        PMRecordActivity.this.loadPMRecordList();
                        //clear sendEdit;
                        PMRecordActivity.this.sendEdit.setText("");
                        //keyboard disappear;
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
            }
        });
    }
}
