/*
 * Lets the user pick a category for the caller, or create one first, and returns it as the
 * activity result. onCreate loads the user's categories from the server into CateChoiceAdapter,
 * whose cells report a tap through choiceCate. The create popup collects a name, a description and
 * a private or public type, posts them, and on success passes the new category to choiceCate as if
 * it had been tapped. Back returns result 100 with no data; a choice returns 101 with the
 * category's id, name and type.
 */
package com.calratix.adoutian.controller.cate;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.R;
import com.calratix.adoutian.controller.base.BaseActivity;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.model.Cate;

import io.github.rupinderjeet.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CateChoiceActivity extends BaseActivity implements CateChoiceDelegate {

    /**
     * Id of the caller's current category, read from the "cateId" extra. The adapter marks the row
     * whose id equals it as selected, so a missing extra marks no row.
     */
    private String cateId;
    private View cateChoiceView;

    private ListView listView;
    private CateChoiceAdapter adapter;

    private PopupWindow popupWindow;
    private EditText cateNameEdit;
    private EditText cateDescEdit;

    private View privateCate;
    private View publicCate;

    /**
     * Type picked in the create popup: 1 is private and 2 is public. showCreateCatePop resets it
     * to 1 and choiceCateType changes it. createCate reads it for the request and again when it
     * builds the returned category.
     */
    private int createCateType = 1;

    private KProgressHUD progressHUD;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cateId = getIntent().getStringExtra("cateId");

        // The inflated root is kept because showCreateCatePop anchors the popup to it.
        cateChoiceView = LayoutInflater.from(this).inflate(R.layout.cate_choice_layout, null);
        setContentView(cateChoiceView);

        TextView backBtn = (TextView) cateChoiceView.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });


        listView = (ListView) cateChoiceView.findViewById(R.id.cateChoiceList);

        // The adapter starts empty, and rows appear only once loadCateList's response has been
        // handled.
        adapter = new CateChoiceAdapter(this, cateId);
        listView.setAdapter(adapter);
        adapter.setDelegate(this);

        TextView createCateTxt = (TextView) cateChoiceView.findViewById(R.id.createCate);
        createCateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateCatePop();
            }
        });


        loadCateList();
    }

    protected void onStart() {
        super.onStart();

    }

    private void loadCateList() {

        Map<String, Object> params = new HashMap<>();
        params.put("isMy", 1);
        String url = "https://api.example/api/v2/cate/choice";
        HttpClient.get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, on the OkHttp callback thread, because string() blocks on
                // I/O. Only the parsed object is handed to the UI thread. A body that is not JSON
                // leaves the list as it was.
                String body = response.body().string();
                JSONObject cateResponse;
                try {
                    cateResponse = JSON.parseObject(body);
                } catch (JSONException e) {
                    return;
                }

                CateChoiceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleCateReponse(cateResponse);
                    }
                });
            }
        });
    }

    /**
     * Runs on the UI thread. Any code other than "0" leaves the list as it was. An empty data
     * array yields the single default entry from getDefaultCate. Otherwise each element that
     * Cate.initCateFromJsonObject turns into a non-null Cate is kept, in server order. The new
     * list replaces the adapter's list as a whole. An exception while the list is built is logged
     * and leaves the old list shown.
     */
    private void handleCateReponse(JSONObject cateRespone) {

        String code = cateRespone.getString("code");
        if (!code.equals("0")) return;

        JSONArray cateList = cateRespone.getJSONArray("data");
        List<Cate> result = new ArrayList<>();

        try {
            int len = cateList.size();
            if (len == 0) {
                Cate cate = getDefaultCate();
                result.add(cate);
            } else {

                for (int i = 0; i < len; i++) {
                    JSONObject cateJson = cateList.getJSONObject(i);
                    Cate cate = Cate.initCateFromJsonObject(cateJson);
                    if (cate != null) {
                        result.add(cate);
                    }
                }
            }

            adapter.updateCateList(result);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("TAG", "handleCateReponse error: ", e);
        }
    }

    /**
     * Fallback entry shown when the server returns no categories. It is private, marked default,
     * has an empty id and description, and carries a fixed label. Picking it returns those values
     * through choiceCate.
     */
    private Cate getDefaultCate() {
        Cate cate = new Cate();
        cate.setCateId("");
        cate.setDesc("");
        cate.setName("给自己（仅自己可见）");
        cate.setType("PRIVATE");
        cate.setIsDefault(1);
        return cate;
    }

    /**
     * Cancels the pick: result code 100 with an empty intent, so the caller gets no category
     * extras. The exit animation is set right after finish() so it applies to this activity's
     * close.
     */
    public void doBack() {
        Intent intent = new Intent();
        setResult(100, intent);
        finish();
        overridePendingTransition(R.anim.slide_out_right, 0);

    }

    // pop-win

    private void showCreateCatePop() {

        // The layout is inflated anew on each open, so privateCate, publicCate and the two text
        // fields always point at the current popup, and the type starts again at private as the
        // fresh layout shows.
        View layout = LayoutInflater.from(this).inflate(R.layout.create_cate_pop_view, null);
        createCateType = 1;
        privateCate = layout.findViewById(R.id.privateCate);
        privateCate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceCateType(1);
            }
        });

        publicCate = layout.findViewById(R.id.publicCate);
        publicCate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceCateType(2);
            }
        });

        View cancel = layout.findViewById(R.id.createCatePopCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCreatePop();
            }
        });

        View create = layout.findViewById(R.id.createCatePopCreate);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCate();
            }
        });

        cateNameEdit = (EditText) layout.findViewById(R.id.cateName);
        cateDescEdit = (EditText) layout.findViewById(R.id.cateDesc);

        // The last argument makes the popup focusable, so its text fields can take input. It fills
        // the screen over a translucent backdrop.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 50, 72, 93)));
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        popupWindow.showAtLocation(cateChoiceView, Gravity.CENTER, 0, 0);
    }


    /**
     * Shared exit for a row tapped through the adapter's delegate and for a category just made by
     * createCate. Result 101 carries cateId, cateName and type; the description is not returned.
     */
    @Override
    public void choiceCate(Cate cate) {

        Intent intent = new Intent();
        intent.putExtra("cateId", cate.getCateId());
        intent.putExtra("cateName", cate.getName());
        intent.putExtra("type", cate.getType());

        setResult(101, intent);
        finish();
        overridePendingTransition(R.anim.slide_out_right, 0);
    }

    private void hideCreatePop() {
        popupWindow.dismiss();
    }

    /**
     * Needs the popup open, since it reads the popup's fields. An empty name returns with no
     * request and no message, while the description may be empty. The type sent is "PUBLIC" only
     * when createCateType is 2, and not_allow_edit is always 1.
     */
    private void createCate() {

        final String name = cateNameEdit.getText().toString();
        if (name.isEmpty()) {
            return;
        }

        Map<String, Object> param = new HashMap<>();
        param.put("name", name);


        final String desc = cateDescEdit.getText().toString();
        param.put("desc", desc);

        param.put("type", createCateType == 2 ? "PUBLIC" : "PRIVATE");
        param.put("not_allow_edit", 1);

        // The HUD is cancellable, but cancelling it does not stop the request. A successful
        // response still closes the popup and finishes the activity; a failure or an error code
        // only hides the HUD and keeps the popup open.
        showLoading();
        String URL = "https://api.example/meet/category";
        HttpClient.post(URL, param, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CateChoiceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();

                final JSONObject jsonObj;
                try {
                    jsonObj = JSON.parseObject(resp);
                } catch (JSONException e) {
                    onFailure(call, new IOException(e));
                    return;
                }

                CateChoiceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Any code other than "0" keeps the popup open so the user can try again.
                        if (!"0".equals(jsonObj.getString("code"))) {
                            return;
                        }
                        // The returned category is built from the local inputs. Only its id comes
                        // from the response's "id" field.
                        Cate cate = new Cate();

                        // The popup is dismissed before choiceCate finishes the activity.
                        popupWindow.dismiss();

                        if (createCateType == 2) {
                            cate.setType("PUBLIC");
                        } else {
                            cate.setType("PRIVATE");
                        }

                        cate.setName(name);
                        cate.setDesc(desc);
                        cate.setCateId(jsonObj.getString("id"));

                        choiceCate(cate);

                    }
                });
            }
        });
    }

    /**
     * Each call builds and shows a new HUD and stores it in progressHUD. hideLoading dismisses
     * only the last one stored, so the calls must pair one to one.
     */
    private void showLoading() {

        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("开辟豆地中...")
                .setDetailsLabel("")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    /**
     * Takes 1 for private or 2 for public, and picking the current type does nothing. Otherwise
     * the backgrounds swap. Moving from private to public gives privateCate send_location_round
     * and publicCate public_cate_choice_bg, and moving back restores the other pair. The branch is
     * chosen by the old value, which works for the two values the popup passes.
     */
    private void choiceCateType(int createCateType) {
        if (this.createCateType == createCateType) return;
        if (this.createCateType == 1) {
            this.createCateType = createCateType;
            privateCate.setBackgroundResource(R.drawable.send_location_round);
            publicCate.setBackgroundResource(R.drawable.public_cate_choice_bg);
        } else {
            this.createCateType = createCateType;
            privateCate.setBackgroundResource(R.drawable.private_cate_choice_bg);
            publicCate.setBackgroundResource(R.drawable.send_location_round);
        }
    }
}
