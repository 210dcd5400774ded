/*
 * Lets a user sign in either with an account and password or with a phone number and an SMS code,
 * switching between the two forms on one screen. Each sign-in path checks its fields, shows a
 * progress HUD, posts to the server, and on a response whose code is "0" stores the returned user
 * fields and cookie in DataStorageCenter, raises its home, message and user refresh flags, and
 * closes the screen. Network callbacks hand every UI change back through runOnUiThread. The code
 * button starts a 60-second countdown that blocks repeat sends, and a finished registration closes
 * this screen as well.
 */
package com.calratix.adoutian.controller.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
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

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LoginActivity extends Activity {

    private int currLoginType = 1; //1.密码登录 2.验证码登录
    private EditText emailEdit;
    private EditText passwdEdit;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView changeLoginBtn;

    private LinearLayout pwdLoginLayout;
    private LinearLayout phoneLoginLayout;

    private TextView codeCountDownBtn;

    private CountDownTimer countDownTimer;
    /**
     * True from startCountDown until the timer's onFinish; while it is set, sendCodeMsg refuses to
     * send again.
     */
    private boolean isCountDown = false;

    /**
     * Holds only the most recent HUD created by showLoading, which is the one hideLoading
     * dismisses.
     */
    private KProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and set as content at the end, after all listeners and the timer
        // are wired.
        View loginView = LayoutInflater.from(this).inflate(R.layout.login_layout, null);
        phoneLoginLayout = loginView.findViewById(R.id.phoneLoginLayout);
        // Hidden at start to match the initial password mode; changeLogin swaps the visibility of
        // the two forms.
        phoneLoginLayout.setVisibility(View.INVISIBLE);
        pwdLoginLayout = loginView.findViewById(R.id.pwdLoginLayout);
        TextView loginBtn = loginView.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        TextView accessBtn = loginView.findViewById(R.id.accessBtn);
        accessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAccessIn();
            }
        });
        emailEdit = loginView.findViewById(R.id.emailEdit);
        passwdEdit = loginView.findViewById(R.id.passwordEdit);
        phoneEdit = loginView.findViewById(R.id.phoneEdit);
        codeEdit = loginView.findViewById(R.id.codeEdit);

        TextView registerBtn = loginView.findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToRegister();
            }
        });

        TextView justSeeBtn = loginView.findViewById(R.id.justSeeBtn);
        justSeeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without signing in, so no user info is stored on this path.
                finish();
            }
        });

        changeLoginBtn = loginView.findViewById(R.id.changeLoginBtn);
        changeLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLogin();
            }
        });

        codeCountDownBtn = loginView.findViewById(R.id.codeCountDownBtn);
        codeCountDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCodeMsg();
            }
        });

        // Counts 60 seconds in one-second ticks; onTick shows whole seconds left, so 42500 ms
        // remaining shows 42, and onFinish resets the label and clears isCountDown.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                codeCountDownBtn.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                isCountDown = false;
                codeCountDownBtn.setText("获取验证码");
            }
        };
        this.setContentView(loginView);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void sendCodeMsg() {
        String phone = phoneEdit.getText().toString();
        // A blank phone or a running countdown ends here with no request; the number's format is
        // not checked on this path.
        if (StringUtils.isBlank(phone) || isCountDown) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // The countdown starts before the request goes out, so even a failed send keeps the button
        // locked until the timer ends.
        startCountDown();
        map.put("phone", phone);
        HttpClient.get("https://doutian.example/api/v1/phone/code", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The callback may run off the main thread, so the toast is posted to the UI
                // thread.
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NormalAction.showErrorToast("啊哦，发送验证码失败", 200);
                        hideLoading();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
        });
    }

    /**
     * Guards against restarting a running timer; isCountDown is set before start so a second tap
     * sees it at once.
     */
    private void startCountDown() {
        if (isCountDown) {
            return;
        }
        isCountDown = true;
        countDownTimer.start();
    }

    /**
     * Toggles currLoginType between 1 and 2; the button label names the mode the next tap switches
     * to, while the visible form is the current one.
     */
    private void changeLogin() {
        if (currLoginType == 1) {
            currLoginType = 2;
            changeLoginBtn.setText("账号密码登录");
            phoneLoginLayout.setVisibility(View.VISIBLE);
            pwdLoginLayout.setVisibility(View.INVISIBLE);
        } else {
            currLoginType = 1;
            changeLoginBtn.setText("验证码登录");
            pwdLoginLayout.setVisibility(View.VISIBLE);
            phoneLoginLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Signs in with phone and SMS code: an invalid phone or a blank code returns silently without
     * showing the HUD.
     */
    private void doAccessIn() {
        String phone = phoneEdit.getText().toString();
        if (!BaseUtils.isPhone(phone)) {
            return;
        }
        String code = codeEdit.getText().toString();
        if (StringUtils.isBlank(code)) {
            return;
        }
        // Shown only after validation passes, so the failure and success paths below have a HUD to
        // dismiss.
        showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        HttpClient.post("https://doutian.example/api/v2/user/accessin", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LoginActivity.this.runOnUiThread(new Runnable() {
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
                    // A body that fastjson cannot parse leaves jsonObject null and falls into the
                    // failure branch below.
                    jsonObject = JSON.parseObject(response.body().string());
                } catch (JSONException e) {
                    jsonObject = null;
                }
                Log.e("Login", "login jsonObject is :" + JSON.toJSONString(jsonObject));
                // Only a string code of "0" counts as success; a missing code or any other value
                // shows the wrong-code toast.
                if (jsonObject == null || !"0".equals(jsonObject.getString("code"))) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NormalAction.showErrorToast("登录失败，验证码错误", 300);
                            hideLoading();
                        }
                    });
                    return;
                }
                jsonObject = jsonObject.getJSONObject("data");
                // The session cookie comes from the response headers, not the JSON body, and is
                // stored with the user fields.
                String cookie = BaseUtils.getCookiesFromHeaders(response.headers());
                long userId = jsonObject.getLong("user_id");
                String userName = jsonObject.getString("name");
                String avatar = jsonObject.getString("avatar");
                DataStorageCenter.getInstance().saveUserInfo(userName, avatar, userId, cookie);
                // Raises the home, message and user refresh flags in DataStorageCenter now that a
                // new account is stored.
                DataStorageCenter.getInstance().setHomeNeedRefresh(true);
                DataStorageCenter.getInstance().setMsgNeedRefresh(true);
                DataStorageCenter.getInstance().setUserNeedRefresh(true);
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The screen closes only after the HUD is dismissed and the user info has
                        // been saved.
                        LoginActivity.this.finish();
                    }
                });
            }
        });
    }

    /**
     * httpClient请求，去登录
     */
    private void doLogin() {
        // The first field accepts either an email or a phone number; a value that is neither, or
        // an empty password, returns without a request.
        String email = emailEdit.getText().toString();
        if (!BaseUtils.isEmail(email)) {
            if (!BaseUtils.isPhone(email)) {
                return;
            }
        }
        String passwd = passwdEdit.getText().toString();
        if (passwd.isEmpty()) {
            return;
        }
        showLoading();

        Map<String, Object> map = new HashMap<>();
        map.put("email", email);
        // The password is sent only as its BaseUtils.md5 digest, never as typed.
        map.put("passwd", BaseUtils.md5(passwd));
        HttpClient.post("https://doutian.example/api/v2/user/login", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LoginActivity.this.runOnUiThread(new Runnable() {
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
                    jsonObject = JSON.parseObject(response.body().string());
                } catch (JSONException e) {
                    jsonObject = null;
                }
                // Same success rule as the SMS path: the response code must be the string "0",
                // otherwise the wrong-credentials toast shows.
                if (jsonObject == null || !"0".equals(jsonObject.getString("code"))) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NormalAction.showErrorToast("登录失败，用户名或密码错误", 200);
                            hideLoading();
                        }
                    });
                    return;
                }
                String cookie = BaseUtils.getCookiesFromHeaders(response.headers());
                jsonObject = jsonObject.getJSONObject("data");
                long userId = jsonObject.getLong("user_id");
                String userName = jsonObject.getString("name");
                String avatar = jsonObject.getString("avatar");
                DataStorageCenter.getInstance().saveUserInfo(userName, avatar, userId, cookie);
                DataStorageCenter.getInstance().setHomeNeedRefresh(true);
                DataStorageCenter.getInstance().setMsgNeedRefresh(true);
                DataStorageCenter.getInstance().setUserNeedRefresh(true);
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        LoginActivity.this.finish();
                    }
                });
            }
        });
    }

    private void showLoading() {
        // Each call builds a new cancellable spinner that dims the screen to half; the user can
        // dismiss it with back while the request still runs.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("努力登录中...")
                .setDetailsLabel("")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    private void hideLoading() {
        // sending a code never shows the loading HUD
        if (progressHUD != null) {
            progressHUD.dismiss();
        }
    }

    /**
     * 跳转到注册页面
     */
    private void jumpToRegister() {
        // Opens registration with request code 100 so onActivityResult can recognise its result.
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivityForResult(intent, 100);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A registration that finishes with result code 100 closes this screen too, sliding it out
        // toward the bottom.
        if (requestCode == 100 && resultCode == 100) {
            finish();
            this.overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_bottom);
        }
    }
}
