/*
 * Screen for sending a nickname and a new password. doUpdate posts both, with the password passed
 * through BaseUtils.md5, and when the reply's code is "0" it sets result code 100 and closes.
 * Network failures and rejected replies share one error path, onFailure, which shows a toast and
 * hides the spinner on the UI thread.
 */
package com.calratix.adoutian.controller.accessin;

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
import com.qiniu.android.utils.StringUtils;
import com.calratix.adoutian.R;
import com.calratix.adoutian.controller.base.NormalAction;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.utils.BaseUtils;

import io.github.rupinderjeet.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UpdatePwdActivity extends Activity {

    private TextView updateBtn;

    private EditText pwdEdit;
    private EditText nameEdit;
    private KProgressHUD progressHUD;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.update_pwd,null);
        pwdEdit = view.findViewById(R.id.pwdEdit);
        nameEdit = view.findViewById(R.id.nameEdit);
        updateBtn = view.findViewById(R.id.saveBtn);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUpdate();
            }
        });
        setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Only the password is checked: if it is blank by StringUtils.isBlank, which includes
     * whitespace only, the method returns silently. The nickname is sent even when it is empty.
     */
    private void doUpdate() {
        String nickname = nameEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        if(StringUtils.isBlank(pwd)) {
            return;
        }
        showLoading();
        Map<String,Object> params = new HashMap<>();
        params.put("name", nickname);
        params.put("passwd", BaseUtils.md5(pwd));
        HttpClient.post("https://app.example/api/v1/user/updatepwd", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UpdatePwdActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NormalAction.showErrorToast("啊哦，更新失败了",200);
                        hideLoading();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                JSONObject jsonObject;
                try {
                    jsonObject = JSON.parseObject(response.body().string());
                } catch (JSONException e) {
                    jsonObject = null;
                }
                if (jsonObject == null || !"0".equals(jsonObject.getString("code"))) {
                    // A rejected or unreadable reply is passed to onFailure so both kinds of
                    // failure show the same toast. The HTTP status goes into the exception
                    // message, which onFailure does not read.
                    onFailure(call, new IOException("update failed: " + response.code()));
                    return;
                }
                hideLoading();
                Intent intent = new Intent();
                // Result code 100 is the value LoginActivity.onActivityResult checks before
                // closing itself.
                setResult(100,intent);
                finish();
            }
        });
    }


    /**
     * With blank labels the HUD shows only a spinner. It is cancellable, so the back key can
     * dismiss it while the request goes on.
     */
    private void showLoading() {
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("")
                .setDetailsLabel("")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f).show();
    }

    /**
     * There is no null check here; progressHUD is set only by showLoading, and doUpdate calls
     * showLoading before sending any request whose callback can reach this method.
     */
    private void hideLoading() {
        progressHUD.dismiss();
    }
}
