/*
 * Login screen with two modes on one view: phone number plus SMS code, and an email or phone
 * account plus password. Each mode checks its fields locally, shows a spinner and posts the values
 * through HttpClient. Every UI change made from the HTTP callbacks goes through runOnUiThread.
 * When a reply's code field reads "0", its user id, name and avatar and the response cookies are
 * saved in the DataStorageCenter singleton, three refresh flags are set and the activity closes. A
 * 60-second CountDownTimer and the isCountDown flag it shares with sendCodeMsg throttle code
 * requests.
 */
package com.calratix.adoutian.controller.accessin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.R;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.controller.base.NormalAction;
import com.calratix.adoutian.controller.settings.AggrementActivity;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.utils.BaseUtils;

import io.github.rupinderjeet.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LoginActivity extends Activity {

    /**
     * At any time exactly one of these two layouts is VISIBLE and the other INVISIBLE; changeLogin
     * swaps them together with currLoginType.
     */
    private LinearLayout pwdLoginLayout;
    private LinearLayout phoneLoginLayout;
    private TextView changeLoginBtn;

    private EditText phoneEdit;
    private EditText codeEdit;

    private EditText emailEdit;
    private EditText passwdEdit;
    // 1: account/password login, 2: phone code login
    private int currLoginType = 2;
    private KProgressHUD progressHUD;

    private TextView codeCountDownBtn;
    /**
     * Set true in startCountDown and false in the timer's onFinish; while it is true, sendCodeMsg
     * and startCountDown return without doing anything.
     */
    private boolean isCountDown = false;
    private CountDownTimer countDownTimer;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.login_layout,null);
        phoneLoginLayout = view.findViewById(R.id.phoneLoginLayout);
        phoneLoginLayout.setVisibility(View.VISIBLE);

        pwdLoginLayout = view.findViewById(R.id.pwdLoginLayout);
        pwdLoginLayout.setVisibility(View.INVISIBLE);

        TextView loginBtn = view.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.doLogin();
            }
        });
        // The access button drives phone-code login (doAccessIn), while loginBtn above drives
        // password login (doLogin).
        TextView accessInButton = view.findViewById(R.id.accessBtn);
        accessInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAccessIn();
            }
        });
        emailEdit = view.findViewById(R.id.emailEdit);
        passwdEdit = view.findViewById(R.id.passwordEdit);
        phoneEdit = view.findViewById(R.id.phoneEdit);
        codeEdit = view.findViewById(R.id.codeEdit);
        // Closes the screen without logging in, so nothing is saved to DataStorageCenter.
        TextView justSeeAround = view.findViewById(R.id.justSeeBtn);
        justSeeAround.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });
        changeLoginBtn = view.findViewById(R.id.changeLoginBtn);
        changeLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLogin();
            }
        });

        codeCountDownBtn = view.findViewById(R.id.codeCountDownBtn);
        codeCountDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCodeMsg();
            }
        });

        // Runs 60 s and ticks once a second; onTick shows whole seconds left by integer division,
        // so 59400 ms remaining shows 59, and onFinish clears the flag and restores the prompt
        // text.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                codeCountDownBtn.setText(millisUntilFinished/1000 + "秒");
            }

            @Override
            public void onFinish() {
                isCountDown = false;
                codeCountDownBtn.setText("获取验证码");
            }
        };

        TextView privacyBtn = view.findViewById(R.id.privacyBtn);
        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToPrivacy();
            }
        });

        setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Asks for an SMS code for the typed phone number. An empty field or a running countdown
     * returns silently, and the number is not checked with isPhone here, unlike in doAccessIn. The
     * countdown starts before the request goes out, so even a failed send locks the button for 60
     * s.
     */
    private void sendCodeMsg() {
        String phone = phoneEdit.getText().toString();
        if(TextUtils.isEmpty(phone) || isCountDown) {
            return;
        }
        Map<String,Object> params = new HashMap<>();
        startCountDown();
        params.put("phone", phone);
        HttpClient.get("https://app.example/api/v1/phone/code", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NormalAction.showErrorToast("啊哦，发送验证码失败",200);
                        hideLoading();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });
    }

    private void startCountDown() {
        if(isCountDown) {
            return;
        }
        isCountDown = true;
        countDownTimer.start();
    }

    /**
     * Flips between mode 2 (phone code) and mode 1 (password); the button text names the mode the
     * next tap switches to. INVISIBLE hides a layout but keeps its space in the layout, unlike
     * GONE.
     */
    private void changeLogin() {
        if(currLoginType == 1) {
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
     * Phone-code login: an invalid phone number or an empty code returns with no message. The two
     * values are posted under the keys phone and code.
     */
    private void doAccessIn() {
        String phone = phoneEdit.getText().toString();
        if(!BaseUtils.isPhone(phone)) {
            return;
        }

        String code = codeEdit.getText().toString();
        if(TextUtils.isEmpty(code)) {
            return;
        }
        showLoading();
        Map<String,Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        HttpClient.post("https://app.example/api/v2/user/accessin", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NormalAction.showErrorToast("啊哦，登录失败了，请检查网络是否正常",200);
                        hideLoading();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                JSONObject jsonObject;
                try {
                    // The body is read once here; text that is not valid JSON leaves jsonObject
                    // null, which the check below treats as a failed login.
                    jsonObject = JSON.parseObject(response.body().string());
                } catch (JSONException e) {
                    jsonObject = null;
                }
                Log.e("Login","login jsonObject is :" + JSON.toJSONString(jsonObject));
                // Success needs the code field to read exactly "0"; getString gives the text form
                // of the value, so a numeric 0 also passes. A missing code field fails the check.
                if(jsonObject == null || !"0".equals(jsonObject.getString("code"))) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NormalAction.showErrorToast("登录失败，验证码错误",300);
                            hideLoading();
                        }
                    });
                    return;
                }
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                // Cookies from this response's headers are saved by saveUserInfo together with the
                // user id, name and avatar.
                String headers = BaseUtils.getCookiesFromHeaders(response.headers());
                long userid = dataJsonObject.getLong("user_id");
                String username = dataJsonObject.getString("name");
                String avatar = dataJsonObject.getString("avatar");

                DataStorageCenter.getInstance().saveUserInfo(username,avatar,userid,headers);

                // These flags are set on the same singleton that holds the user info, just after
                // that info is saved.
                DataStorageCenter.getInstance().setHomeNeedRefresh(true);
                DataStorageCenter.getInstance().setMsgNeedRefresh(true);
                DataStorageCenter.getInstance().setUserNeedRefresh(true);

                // hideLoading and finish are posted to the UI thread because this callback is not
                // assumed to run there.
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Password login. The first field may hold either an email or a phone number, as checked by
     * BaseUtils, and is sent under the key email in both cases. An empty password returns
     * silently. The password is passed through BaseUtils.md5 and sent under passwd.
     */
    private void doLogin() {
        String email = emailEdit.getText().toString();
        if(!BaseUtils.isEmail(email) && !BaseUtils.isPhone(email)) {
            return;
        }
        String pwd = passwdEdit.getText().toString();
        if(pwd.isEmpty()) {
            return;
        }
        showLoading();
        Map<String,Object> params = new HashMap<>();
        params.put("email", email);
        params.put("passwd", BaseUtils.md5(pwd));

        HttpClient.post("https://app.example/api/v2/user/login", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NormalAction.showErrorToast("啊哦，登录失败了，请检查网络是否正常",200);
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
                if(jsonObject == null || !"0".equals(jsonObject.getString("code"))) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NormalAction.showErrorToast("登录失败，用户名或密码错误",200);
                            hideLoading();
                        }
                    });
                    return;
                }
                // Same success path as doAccessIn: save cookies and profile, set the refresh
                // flags, then hide the spinner and close on the UI thread.
                String headers = BaseUtils.getCookiesFromHeaders(response.headers());
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                long userid = dataJsonObject.getLong("user_id");
                String username = dataJsonObject.getString("name");
                String avatar = dataJsonObject.getString("avatar");

                DataStorageCenter.getInstance().saveUserInfo(username,avatar,userid,headers);

                DataStorageCenter.getInstance().setHomeNeedRefresh(true);
                DataStorageCenter.getInstance().setMsgNeedRefresh(true);
                DataStorageCenter.getInstance().setUserNeedRefresh(true);

                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Each call builds and shows a new HUD and replaces the previous reference. Because it is
     * cancellable, the back key can dismiss the spinner while the request keeps running, and its
     * callback still acts on this activity.
     */
    private void showLoading() {
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("努力登录中...")
                .setDetailsLabel("")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f).show();
    }

    private void hideLoading() {
        // sending a code fails without a loading HUD ever having been shown
        if (progressHUD != null) {
            progressHUD.dismiss();
        }
    }

    /**
     * Closes this screen with a slide-out animation only when both the request code and the result
     * code are 100; UpdatePwdActivity sets result code 100 after a successful update.
     */
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        if(requestCode == 100 && resultCode == 100) {
            finish();
            overridePendingTransition(R.anim.slide_out_bottom,R.anim.slide_out_bottom);
        }
    }

    /**
     * Opens the agreement screen and slides it in from the bottom.
     */
    private void jumpToPrivacy() {
        Intent intent = new Intent(this, AggrementActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_in_bottom);
    }

    private void updatePwdClick() {
        Intent intent = new Intent(this, UpdatePwdActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_in_bottom);
    }
}
