/*
 * Screen for creating a category. The user enters a name and a description, picks private or
 * public, and taps create to post them to the server. onStart builds the view once and wires the
 * four buttons. The two toggle handlers keep the type field, the hint text and both borders in
 * step. doCreate turns the form into a parameter map, shows a spinner HUD and posts the map; the
 * OkHttp callbacks move to the UI thread to hide the HUD and, only on a success code, close the
 * screen with the same slide-out the back button uses.
 */
package com.calratix.adoutian.controller.send;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.calratix.adoutian.R;
import com.calratix.adoutian.lib.HttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CreateCateActivity extends Activity {

    /**
     * The two type toggles; setTypePrivate and setTypePublic swap their backgrounds so the chosen
     * one carries its type's border.
     */
    private TextView privateCate;
    private TextView publicCate;

    private EditText cateName;
    private EditText cateDesc;
    private TextView cateTypeDesc;
    // 1为私人,2为公开
    private int type = 1;

    /**
     * Set by showLoading and dismissed by hideLoading, so hideLoading relies on showLoading having
     * run first; each request creates a new HUD here.
     */
    private KProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing is built here; the view is created in onStart.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The layout is inflated on the first start only, so coming back to the screen keeps what
        // was typed and the type shown in step with the type field.
        if (cateName != null) {
            return;
        }
        // Inflated without a parent, then made the whole content view at the end of this method.
        View createCateView = LayoutInflater.from(this).inflate(R.layout.create_cate_layout, null);
        TextView backBtn = (TextView) createCateView.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        TextView createBtn = (TextView) createCateView.findViewById(R.id.createBtn);
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCreate();
            }
        });
        privateCate = (TextView) createCateView.findViewById(R.id.privateCate);
        privateCate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTypePrivate();
            }
        });
        publicCate = (TextView) createCateView.findViewById(R.id.publicCate);
        publicCate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTypePublic();
            }
        });
        cateTypeDesc = (TextView) createCateView.findViewById(R.id.cateTypeDesc);
        cateName = (EditText) createCateView.findViewById(R.id.cateName);
        cateDesc = (EditText) createCateView.findViewById(R.id.cateDesc);
        setContentView(createCateView);
    }


    /**
     * Closes the screen without sending anything, with the same slide-out animation as a
     * successful create.
     */
    private void doBack() {
        finish();
        overridePendingTransition(R.anim.slide_out_bottom,R.anim.slide_out_bottom);
    }
    private void doCreate() {
        String name = cateName.getText().toString();
        // An empty name sends nothing and shows nothing; the description may be empty and is then
        // sent as an empty string.
        if(name.isEmpty()){
            return;
        }
        Map<String,Object> params = new HashMap<>();
        params.put("name",name);
        String desc = cateDesc.getText().toString();
        params.put("desc", desc);
        // Maps the numeric type to the server's label: 2 gives "PUBLIC", and 1 or any other value
        // gives "PRIVATE".
        String type = "PRIVATE";
        if(this.type==2){
            type = "PUBLIC";
        }
        params.put("type",type);
        // Always sent as 0 from this screen.
        params.put("not_allow_edit",0);
        // Shown before the request so that both callbacks have a HUD to dismiss.
        showLoading();
        HttpClient.post("https://app.example/meet/category", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 发送失败回调
                CreateCateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 回调UI线程
                        hideLoading();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp runs callbacks off the main thread, so UI work is posted to it.
                // onResponse fires for any HTTP status, so the screen closes only on code "0" and
                // otherwise stays, as after a failure.
                JSONObject resp = null;
                try {
                    resp = JSON.parseObject(response.body().string());
                } catch (JSONException e) {
                    // a body that is not JSON is no success
                }
                // fastjson's getString turns a numeric code into text, so a numeric 0 also counts
                // as success; a missing code gives null and is no success.
                final boolean created = resp != null && "0".equals(resp.getString("code"));
                CreateCateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (!created) {
                            return;
                        }
                        finish();
                        overridePendingTransition(R.anim.slide_out_bottom,R.anim.slide_out_bottom);
                    }
                });
            }
        });
    }

    private void showLoading(){
        // Cancellable, so the user can dismiss the spinner with back; that only hides it, and the
        // request and its callback still run.
        progressHUD =  KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("开辟豆地中...")
                .setDetailsLabel("")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    private void hideLoading(){
        progressHUD.dismiss();
    }

    private void setTypePrivate(){
        // Returns early when already private, so repeated taps do not reset the hint or borders.
        if(type==1){
            return;
        }
        type=1;
        cateTypeDesc.setText("私人的豆地只有你自己能看到");
        privateCate.setBackgroundResource(R.drawable.private_cate_border);
        publicCate.setBackgroundResource(R.drawable.cate_border);
    }

    private void setTypePublic(){
        // Mirror of setTypePrivate for type 2.
        if(type==2){
            return;
        }
        type=2;
        cateTypeDesc.setText("公开豆地所有人都可见");
        privateCate.setBackgroundResource(R.drawable.cate_border);
        publicCate.setBackgroundResource(R.drawable.public_cate_border);
    }
}
