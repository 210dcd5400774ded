/*
 * Lets the user choose one category and hands the choice back to the activity that started it.
 * onCreate reads the current category id from the intent, gives it to a CateChoiceAdapter so that
 * row can be marked, registers this activity as the adapter's delegate, then requests the category
 * list. The response is parsed on the OkHttp thread and applied on the UI thread. A choice ends
 * the activity through choiceCate with result code 0 and the category's fields. The back button
 * ends it through doBack with result code 100 and no extras.
 */
package com.calratix.adoutian.controller.category;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.R;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.controller.base.BaseAcitivity;
import com.calratix.adoutian.controller.cate.CateChoiceDelegate;
import com.calratix.adoutian.model.Cate;
import com.calratix.adoutian.model.dto.TypeConverator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CateChoiceActivity extends BaseAcitivity implements CateChoiceDelegate{
    private ListView listView;
    private CateChoiceAdapter adapter;

    /**
     * Id of the category already chosen, from the "cateId" extra; it is null when the caller sets
     * none, and then no row compares equal to it.
     */
    private String cateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        cateId = intent.getStringExtra("cateId");

        View cateChoiceView = LayoutInflater.from(this).inflate(R.layout.cate_choice_layout, null);

        setContentView(cateChoiceView);

        TextView backBtn = (TextView)cateChoiceView.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });

        listView = cateChoiceView.findViewById(R.id.cateChoiceList);

        // The adapter keeps this id to decide which row is drawn as chosen.
        adapter = new CateChoiceAdapter(this, cateId);
        listView.setAdapter(adapter);

        // Set before the list loads, so the shared cell already holds this activity as its
        // delegate when the first rows are built.
        adapter.setDelegate(this);
        loadCateList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void loadCateList() {
        String url = "https://doutian.example/meet/category";
        HttpClient.get(url, null, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsed on the OkHttp thread; the adapter is only touched on the UI thread. A body
                // that is not a JSON array leaves the list as it was.
                final JSONArray jsonArr;
                try {
                    jsonArr = JSON.parseArray(response.body().string());
                } catch (JSONException e) {
                    return;
                }

                CateChoiceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleCateReponse(jsonArr);
                    }
                });
            }
        });
    }

    /**
     * Builds the whole list before touching the adapter, so an exception while converting any
     * element is logged and leaves the shown list unchanged. An empty array yields one default
     * entry instead: 0 elements give a list of size 1, while 3 elements give 3 converted entries.
     */
    private void handleCateReponse(JSONArray response){
        List<Cate> cateList = new ArrayList<>();
        try{
            int count = response.size();
            if(count == 0){
                cateList.add(getDefaultCate());
            }else{
                for(int i = 0; i < count; i++){
                    JSONObject obj = response.getJSONObject(i);
                    Cate cate = TypeConverator.initCateFromJsonObject(obj);
                    cateList.add(cate);
                }
            }
            adapter.updateCateList(cateList);

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("TAG", "handleCateReponse error: ", e);
        }
    }

    private Cate getDefaultCate(){
        Cate cate = new Cate();
        cate.setCateId("");
        cate.setDesc("");
        cate.setName("给自己（仅自己可见）");
        cate.setType("PRIVATE");
        cate.setIsDefault(1);
        return cate;
    }

    /**
     * Result code 100 with an empty intent lets the caller tell a back press from a choice, which
     * uses code 0.
     */
    @Override
    public void doBack() {
        Intent intent = new Intent();
        setResult(100, intent);
        finish();
        overridePendingTransition(R.anim.slide_out_right, 0);
    }

    @Override
    public void choiceCate(Cate cate) {
        Intent intent = new Intent();
        intent.putExtra("cateId", cate.getCateId());
        intent.putExtra("cateName", cate.getName());
        intent.putExtra("type", cate.getType());
        setResult(0, intent);
        finish();
        overridePendingTransition(R.anim.slide_out_right, 0);
    }
}
