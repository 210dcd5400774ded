/*
 * Shared base for the post-creation screens. It fetches the server's default category with an
 * async GET, parses the body on OkHttp's thread and applies it on the UI thread. On code "0" it
 * stores the category id and shows the category's name and public/private style on a button.
 * Subclasses must assign cateChoiceBtn before calling loadDefaultCate, because the response
 * handler writes to it.
 */
package com.calratix.adoutian.controller.send;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.R;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.model.Cate;
import com.calratix.adoutian.utils.BaseUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CreateBaseActivity extends AppCompatActivity {
    /**
     * Chooses how handleDefaultCateResp styles the button. The value 1 recolours the text, and any
     * other value swaps the background drawable. Subclasses change it before the response arrives.
     */
    public int cateChoiceType = 1;

    // 分类选择按钮,在后期赋值
    public TextView cateChoiceBtn;

    /**
     * Stays empty until the default category loads or a category is picked. Subclasses send this
     * id with the new post.
     */
    public String currCateId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();

        super.onCreate(savedInstanceState);
    }



    public void loadDefaultCate() {
        HttpClient.get("https://app.example/api/v1/cate/default", null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp runs this callback on a background thread, so the body is read and parsed
                // here and only the UI update is posted to the main thread. A body that is not
                // JSON leaves the button as it was.
                String responseData = response.body().string();
                JSONObject jsonObj;
                try {
                    jsonObj = JSON.parseObject(responseData);
                } catch (JSONException e) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 更新UI
                        handleDefaultCateResp(jsonObj);
                    }
                });
            }
        });
    }

    /**
     * Applies the response only when "code" is "0" and the "data" object yields a Cate. Otherwise
     * the button keeps its current text and style, and currCateId is unchanged.
     */
    private void handleDefaultCateResp(JSONObject jsonObj) {
        String code = jsonObj.getString("code");
        if (!code.equals("0")) {
            return;
        }

        Cate cate = Cate.initCateFromJsonObject(jsonObj.getJSONObject("data"));
        if (cate == null) {
            // 如果解析失败了，就用原有的文字展示
            return;
        }

        // The id is stored together with the shown name, so a later submission uses the category
        // the user sees.
        currCateId = cate.getCateId();
        cateChoiceBtn.setText(cate.getName());

        // 类型为1时按公开/私有设置文字颜色,否则设置背景
        if (cateChoiceType == 1) {
            if (!cate.isPublic()) {
                cateChoiceBtn.setTextColor(BaseUtils.getPrivateColor());
            } else {
                cateChoiceBtn.setTextColor(BaseUtils.getPublicColor());
            }
        } else {
            if (cate.isPublic()) {
                cateChoiceBtn.setBackgroundResource(R.drawable.create_img_cate_btn_public_bg);
            } else {
                cateChoiceBtn.setBackgroundResource(R.drawable.create_img_cate_btn_bg);
            }
        }
    }
}
