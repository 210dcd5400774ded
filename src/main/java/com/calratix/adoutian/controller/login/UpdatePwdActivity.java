/*
 * Password-setup screen opened by RegisterActivity after a first phone login. It posts the entered
 * name and hashed password, and a response with code "0" finishes it with result 100 so that
 * RegisterActivity closes too. A network error, an unparsable body or any other code shows an
 * error toast and keeps the screen open.
 */
package com.calratix.adoutian.controller.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.qiniu.android.utils.StringUtils;
import com.calratix.adoutian.R;
import com.calratix.adoutian.utils.BaseUtils;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.controller.base.NormalAction;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UpdatePwdActivity extends Activity {
    private EditText pwdEdit;
    private EditText nameEdit;
    private TextView updateBtn;
    private KProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View updateView = LayoutInflater.from(this).inflate(R.layout.update_pwd, null);
        pwdEdit = (EditText) updateView.findViewById(R.id.pwdEdit);
        nameEdit = (EditText) updateView.findViewById(R.id.nameEdit);
        updateBtn = (TextView) updateView.findViewById(R.id.saveBtn);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUpdate();
            }
        });

        setContentView(updateView);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // 更新信息
    private void doUpdate() {
        String name = nameEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        // Only the password is required, and a blank name is still sent as an empty string.
        if (StringUtils.isBlank(pwd)) {
            return;
        }

        showLoading();

        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        // The password goes through BaseUtils.md5, the same as in RegisterActivity's email
        // registration.
        map.put("passwd", BaseUtils.md5(pwd));

        HttpClient.post("https://app.example/api/v1/user/updatepwd", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NormalAction.showErrorToast("啊哦，更新失败了", 200);
                        hideLoading();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject;
                try {
                    jsonObject = JSON.parseObject(response.body().string());
                } catch (JSONException e) {
                    jsonObject = null;
                }
                // A parse failure and a non-"0" code both go through onFailure, so a single toast
                // path covers network and server errors.
                if (jsonObject == null || !"0".equals(jsonObject.getString("code"))) {
                    onFailure(call, new IOException("update failed: " + response.code()));
                    return;
                }
                hideLoading();
                Intent intent = new Intent();
                // RegisterActivity.onActivityResult waits for result 100 before closing itself.
                setResult(100, intent);

                finish();
            }
        });
    }

    // 加载中
    private void showLoading() {
        // The blank labels leave only the spinner, and setCancellable lets the back key dismiss it
        // while the request continues.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("")
                .setDetailsLabel("")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    // 关闭加载完成
    private void hideLoading() {
        progressHUD.dismiss();
    }
}
