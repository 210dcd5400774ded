/*
 * Registration screen offering two forms, shown one at a time: phone number plus SMS code, or
 * email, password and name. Button taps call the private methods below, and each one checks its
 * input, shows a spinner, sends a request through HttpClient and uses runOnUiThread before
 * touching views. On success it stores the user info and cookie in DataStorageCenter, marks home,
 * message and user data for refresh, and finishes with result code 100. A first phone login
 * instead opens UpdatePwdActivity with request code 100, and onActivityResult passes its result
 * 100 on in the same way.
 */
package com.calratix.adoutian.controller.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.qiniu.android.utils.StringUtils;
import com.calratix.adoutian.R;
import com.calratix.adoutian.utils.BaseUtils;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.controller.base.NormalAction;
import com.calratix.adoutian.controller.settings.AggrementActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RegisterActivity extends Activity {
    private EditText passwdEdit;
    private TextView accssInBtn;
    private EditText emailEdit;
    private TextView changeRegBtn;
    private LinearLayout emailRegLayout;
    private LinearLayout phoneRegLayout;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText nameEdit;

    /**
     * Which form is visible: 1 for phone code, 2 for email. Only changeRegType reads it, and each
     * submit button uses its own form's fields whatever this value is.
     */
    private int currRegType;

    /**
     * Set by startCountDown and cleared by the timer's onFinish. While it is true, sendCodeMsg
     * ignores taps, so at most one code request goes out per 60-second window.
     */
    private boolean isCountDown;

    private TextView codeCountDownBtn;

    private KProgressHUD progressHUD;

    /**
     * Built once in onCreate and reused by every startCountDown call.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 默认使用手机验证码方式注册
        currRegType = 1;
        isCountDown = false;

        super.onCreate(savedInstanceState);
        // 取布局文件
        View registerView = LayoutInflater.from(this).inflate(R.layout.register_layout, null);

        // 获取邮箱注册布局文件
        emailRegLayout = (LinearLayout) registerView.findViewById(R.id.emailRegLayout);
        // The email form starts hidden to match currRegType = 1. INVISIBLE keeps its space in the
        // layout, unlike GONE.
        emailRegLayout.setVisibility(View.INVISIBLE);

        // 获取手机验证码注册布局文件
        phoneRegLayout = (LinearLayout) registerView.findViewById(R.id.smsRegLayout);

        // 获取注册按钮
        TextView registerBtn = (TextView) registerView.findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRegister();
            }
        });

        // 获取邮箱输入框
        emailEdit = (EditText) registerView.findViewById(R.id.emailEdit);

        // 获取密码输入框
        passwdEdit = (EditText) registerView.findViewById(R.id.passwordEdit);

        // 获取用户名输入框
        nameEdit = (EditText) registerView.findViewById(R.id.nameEdit);

        // 获取手机号输入框
        phoneEdit = (EditText) registerView.findViewById(R.id.phoneEdit);

        // 获取验证码输入框
        codeEdit = (EditText) registerView.findViewById(R.id.codeEdit);

        // 获取按钮
        accssInBtn = (TextView) registerView.findViewById(R.id.accessBtn);
        accssInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doAccessIn();
            }
        });

        // 注册方式切换
        changeRegBtn = (TextView) registerView.findViewById(R.id.changeRegBtn);
        changeRegBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeRegType();
            }
        });

        // 返回登录
        TextView loginBtn = (TextView) registerView.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToLogin();
            }
        });

        // 查看隐私权政策
        TextView privacyBtn = (TextView) registerView.findViewById(R.id.privacyBtn);
        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToPrivacy();
            }
        });

        // This button also serves as the countdown display, because onTick overwrites its text.
        codeCountDownBtn = (TextView) registerView.findViewById(R.id.codeCountDownBtn);
        codeCountDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCodeMsg();
            }
        });

        // 倒数计时
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction of a second, so with 42,800 ms left the
                // button reads 42秒.
                codeCountDownBtn.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                // Clearing the flag here is what lets sendCodeMsg accept taps again.
                isCountDown = false;
                codeCountDownBtn.setText("获取验证码");
            }
        };

        // 显示视图
        setContentView(registerView);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // 切换注册
    private void changeRegType() {
        // Toggles between the two forms. The button text names the form that the next tap will
        // switch to.
        if (currRegType == 1) {
            currRegType = 2;
            changeRegBtn.setText("手机号注册");
            phoneRegLayout.setVisibility(View.INVISIBLE);
            emailRegLayout.setVisibility(View.VISIBLE);
        } else {
            currRegType = 1;
            changeRegBtn.setText("使用邮箱注册");
            phoneRegLayout.setVisibility(View.VISIBLE);
            emailRegLayout.setVisibility(View.INVISIBLE);
        }
    }

    // 手机验证注册/登录
    private void doAccessIn() {
        String phone = phoneEdit.getText().toString();
        // An invalid phone number or a blank code returns with no toast and no spinner.
        if (!BaseUtils.isPhone(phone)) {
            return;
        }

        String code = codeEdit.getText().toString();
        if (StringUtils.isBlank(code)) {
            return;
        }

        showLoading();

        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);

        // UI work in this callback is posted back with runOnUiThread so that it runs on the main
        // thread.
        HttpClient.post("https://app.example/api/v2/user/accessin", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NormalAction.showErrorToast("啊哦，登录失败了，请检查网络是否正常", 200);
                        hideLoading();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject;
                try {
                    // A body that cannot be parsed becomes null instead of throwing. That null
                    // then yields a null code below, so it is treated as a rejection.
                    jsonObject = JSON.parseObject(response.body().string());
                } catch (JSONException e) {
                    jsonObject = null;
                }

                String code = jsonObject == null ? null : jsonObject.getString("code");
                // 没有通过
                if (!"0".equals(code)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NormalAction.showErrorToast("注册失败，验证码错误", 300);
                            hideLoading();
                        }
                    });
                    return;
                }

                // From here on the body parsed and its code was "0", and the user fields are read
                // from its data object.
                jsonObject = jsonObject.getJSONObject("data");
                // 获取cookie
                String cookie = BaseUtils.getCookiesFromHeaders(response.headers());
                long userId = jsonObject.getLong("user_id");

                String userName = jsonObject.getString("name");
                String avatar = jsonObject.getString("avatar");

                // The session cookie comes from the response headers, not the body, and is stored
                // with the profile.
                DataStorageCenter.getInstance().saveUserInfo(userName, avatar, userId, cookie);
                DataStorageCenter.getInstance().setHomeNeedRefresh(true);
                DataStorageCenter.getInstance().setMsgNeedRefresh(true);
                DataStorageCenter.getInstance().setUserNeedRefresh(true);

                // fastjson's getIntValue returns 0 when the field is absent, so a missing
                // firstLogin takes the password-setup path.
                int firstLogin = jsonObject.getIntValue("firstLogin");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // A value of 0 opens UpdatePwdActivity, and this screen closes later
                        // through onActivityResult. Any other value closes it right away with
                        // result 100.
                        if (firstLogin == 0) {
                            jumpToUpdate();
                        } else {
                            // 关闭当前Activity
                            Intent intent = new Intent();
                            // Result code 100 is the success signal for the caller, while
                            // jumpToLogin returns RESULT_CANCELED instead.
                            setResult(100, intent);
                            finish();
                        }
                    }
                });
            }
        });
    }

    // 获取手机验证码
    private void sendCodeMsg() {
        String phone = phoneEdit.getText().toString();
        // Only emptiness and a running countdown are checked here, with no isPhone check like the
        // one in doAccessIn.
        if (StringUtils.isBlank(phone) || isCountDown) {
            return;
        }

        // The countdown starts before the request is sent, so a failed send still locks the button
        // for the full 60 seconds.
        Map<String, Object> map = new HashMap<>();
        // 启动倒计时
        startCountDown();
        map.put("phone", phone);
        HttpClient.get("https://app.example/api/v1/phone/code", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NormalAction.showErrorToast("啊哦，发送验证码失败", 200);
                        hideLoading();
                    }
                });
            }

            // The response is ignored, so a success and a server-side error both leave the
            // countdown running.
            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });
    }

    // 开始倒计时
    private void startCountDown() {
        // This guard stops a second call from restarting the timer partway through a run.
        if (isCountDown) {
            return;
        }
        isCountDown = true;
        countDownTimer.start();
    }

    // 邮箱注册
    private void doRegister() {
        String email = emailEdit.getText().toString();
        // Each invalid field returns with no feedback, and all three fields must pass before the
        // spinner appears.
        if (!BaseUtils.isEmail(email)) {
            return;
        }

        String passwd = passwdEdit.getText().toString();
        if (passwd.isEmpty()) {
            return;
        }

        String name = nameEdit.getText().toString();
        if (name.isEmpty()) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        // The password is sent after passing through BaseUtils.md5, not as typed.
        params.put("passwd", BaseUtils.md5(passwd));
        params.put("name", name);

        showLoading();

        HttpClient.post("https://app.example/user/register", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        NormalAction.showErrorToast("啊哦，注册失败了，请检查网络是否正常", 200);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 注册失败
                if (response.code() == 409) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showEmailExist();
                        }
                    });
                    return;
                }

                // 获取cookie
                String cookie = BaseUtils.getCookiesFromHeaders(response.headers());
                JSONObject jsonObject;
                try {
                    jsonObject = JSON.parseObject(response.body().string());
                } catch (JSONException e) {
                    jsonObject = null;
                }
                // 其他错误
                if (jsonObject == null || jsonObject.getLong("user_id") == null) {
                    onFailure(call, new IOException("register failed: " + response.code()));
                    return;
                }
                long userId = jsonObject.getLong("user_id");

                String userName = jsonObject.getString("name");
                String avatar = jsonObject.getString("avatar");

                // These are the same storage and refresh steps as in doAccessIn, except the fields
                // are read from the top level of the body rather than from a data object.
                DataStorageCenter.getInstance().saveUserInfo(userName, avatar, userId, cookie);
                DataStorageCenter.getInstance().setHomeNeedRefresh(true);
                DataStorageCenter.getInstance().setMsgNeedRefresh(true);
                DataStorageCenter.getInstance().setUserNeedRefresh(true);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // 关闭当前Activity
                        Intent intent = new Intent();
                        setResult(100, intent);
                        finish();
                    }
                });
            }
        });
    }

    // 跳转登录页
    private void jumpToLogin() {
        Intent intent = new Intent();
        // RESULT_CANCELED tells the caller that no account was created.
        setResult(RESULT_CANCELED, intent);

        finish();
        // Both the enter and exit animations are set to slide_out_right.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
    }

    // 跳转修改密码页
    private void jumpToUpdate() {
        Intent intent = new Intent(this, UpdatePwdActivity.class);
        // Request code 100 matches the check in onActivityResult.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_in_bottom);
    }

    // 跳转隐私权政策页面
    private void jumpToPrivacy() {
        Intent intent = new Intent(this, AggrementActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_in_bottom);
    }

    // 加载中
    private void showLoading() {
        // Each call creates a new HUD and replaces the field, so hideLoading dismisses only the
        // latest one. Because it is cancellable, the back key can close it while the request keeps
        // running.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("努力注册中...")
                .setDetailsLabel("")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    // 关闭加载完成
    private void hideLoading() {
        // 发送验证码失败时可能尚未显示过加载框
        if (progressHUD != null) {
            progressHUD.dismiss();
        }
    }

    // 邮箱已存在
    private void showEmailExist() {
        NormalAction.showErrorToast("邮箱已被注册，换个邮箱试试吧！", 200);
    }

    /**
     * Only request 100 paired with result 100 closes this screen. If the user backs out of
     * password setup, the result is RESULT_CANCELED and they stay here, although their info was
     * already stored.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {

        // 请求码相同
        if (requestCode == 100) {
            // 结果码相同
            if (resultCode == 100) {
                // 关闭当前Activity
                Intent intent = new Intent();
                setResult(100, intent);

                finish();
                overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_bottom);
            }
        }
    }
}
