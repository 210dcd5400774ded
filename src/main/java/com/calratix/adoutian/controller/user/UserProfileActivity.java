/*
 * Lets the user edit their profile name and avatar. On creation it fetches stats for the user id
 * held by DataStorageCenter and fills the avatar image and name field. Choosing a photo opens the
 * system picker; the result is decoded, uploaded through ImgService, and the returned URL is kept
 * in the avatar field. Saving posts the name, plus that URL if there is one. On a success code it
 * sets the refresh flag in DataStorageCenter and closes. Network callbacks arrive off the UI
 * thread, so each view change is posted back with runOnUiThread.
 */
package com.calratix.adoutian.controller.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.calratix.adoutian.R;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.controller.base.BaseActivity;
import com.calratix.adoutian.lib.HttpClient;
import com.calratix.adoutian.lib.ImgService;
import com.calratix.adoutian.lib.ImgUploadSuccess;
import com.calratix.adoutian.model.UserStat;
import com.calratix.adoutian.utils.BaseUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UserProfileActivity extends BaseActivity {

    private ImageView avatarView;
    private EditText nameEdit;
    private UserStat userStat;

    /**
     * URL returned by the last successful upload. It stays null until then, so a save without a
     * new photo leaves the avatar key out of the request.
     */
    private String avatar;

    /**
     * Request code that ties the picker started in choiceFromPhotos to its result in
     * onActivityResult.
     */
    private int PICK_PHOTO_REQUEST = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent and set as the content view at the end;
        // loadMyStat's reply is posted to the UI thread, so it runs after onCreate has stored the
        // views.
        LayoutInflater inflater=LayoutInflater.from(this);
//       渲染视图
        View view = inflater.inflate(R.layout.user_profile_layout,null);
        TextView backBtn = view.findViewById(R.id.backBtn);
        backBtn.setText("返回");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProfileActivity.this.finish();
                // Both enter and exit use the slide-out-bottom animation, the same as after a
                // successful save.
                UserProfileActivity.this.overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_bottom);
            }
        });

        avatarView = view.findViewById(R.id.userAvatar);
        TextView modifyBtn = view.findViewById(R.id.modifyBtn);
        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProfileActivity.this.choiceFromPhotos();
            }
        });

        nameEdit = view.findViewById(R.id.nameEdit);

        // The save action is bound to the view whose id is createBtn.
        TextView saveBtn = view.findViewById(R.id.createBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProfileActivity.this.saveProfile();
            }
        });

        loadMyStat();
        setContentView(view);
    }

    /**
     * 保存修改的
     */
    private void saveProfile(){
        // The optional avatar goes in first, but the name check below can still abort the whole
        // save. A blank name therefore drops the new avatar from this request, though the field
        // keeps it for a later try.
        Map<String,Object> requestMap=new HashMap<>();

//        如果填了头像则传头像
        if (this.avatar != null && !this.avatar.isEmpty()){
            requestMap.put("avatar",this.avatar);
        }

//        名字为空直接返回
        String name = this.nameEdit.getText().toString();
        // An empty name sends nothing and shows nothing. Text made only of spaces is not empty and
        // is sent.
        if (name.isEmpty()){
            return;
        }
        requestMap.put("name",name);


        // Only a response with code "0" counts as saved; on any other the screen stays open.
        // onResponse runs off the UI thread, so the screen work is posted with runOnUiThread.
        HttpClient.post("https://api.example/user/profile", requestMap, new Callback() {
            // A network failure is ignored, and the screen stays open with its edits.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObj;
                try {
                    // The whole body is read once as a string. A body that is not JSON is handled
                    // like an error code.
                    jsonObj = JSON.parseObject(response.body().string());
                } catch (JSONException e) {
                    jsonObj = null;
                }
                if (jsonObj == null || !"0".equals(jsonObj.getString("code"))) {
                    return;
                }

                UserProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
//                        保存成功通知刷新
                        DataStorageCenter.getInstance().setUserNeedRefresh(true);
                        UserProfileActivity.this.finish();
                        UserProfileActivity.this.overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_bottom);
                    }
                });
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only the photo picker's result is handled here; other request codes just get the base
        // class call above.
        if(requestCode==PICK_PHOTO_REQUEST){
            // The picker was dismissed, and data may be null, so stop here.
            if (resultCode==RESULT_CANCELED){
                return;
            }

            // getData holds the content Uri of the chosen image. It is opened through the content
            // resolver and decoded in full before the upload.
            Uri uri = data.getData();
            Bitmap bmp = null;
            try {
                bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                // ImgService takes the decoded bitmap and reports the hosted URL through
                // ImgUploadSuccess.
                ImgService.uploadImg(bmp,new ImgUploadSuccess(){

                    @Override
                    public void success(String imgUrl) {
                        // A failed upload reports null and leaves the avatar as it was.
                        if (imgUrl == null) {
                            return;
                        }
                        // Read later by saveProfile; picking another photo replaces the earlier
                        // URL.
                        UserProfileActivity.this.avatar = imgUrl;
                        UserProfileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UserProfileActivity.this.setUpImage(imgUrl);
                            }
                        });

                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Shows the image at url in the avatar view, cropped to a circle by Glide; the address comes
     * from BaseUtils.getImgUrl with 200 and 200.
     */
    private void setUpImage(String url){
        Glide.with(this).load(BaseUtils.getImgUrl(url,200,200)).transform(new CircleCrop()).into(this.avatarView);
    }

    /**
     * Asks any app that handles ACTION_PICK for image MIME types; the chosen item comes back to
     * onActivityResult under PICK_PHOTO_REQUEST.
     */
    private void choiceFromPhotos(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO_REQUEST);
    }

    /**
     * A body that fails to parse is routed to onFailure, which does nothing, so the form stays
     * empty.
     */
    private void loadMyStat(){
        Map<String,Object> requestMap=new HashMap<>();
        requestMap.put("uid", DataStorageCenter.getInstance().getUserId());
        HttpClient.get("https://api.example/api/v4/user/stats", requestMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String responseString = response.body().string();
                final JSONObject jsonObj;
                try {
                    jsonObj = JSON.parseObject(responseString);
                } catch (JSONException e) {
                    onFailure(call, new IOException(e));
                    return;
                }

                // handleUserStat touches views, so it runs on the UI thread.
                UserProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserProfileActivity.this.handleUserStat(jsonObj);
                    }
                });
            }
        });
    }

    /**
     * Fills the form only when code is "0". Any exception is caught and leaves the form as it was.
     * This includes a missing code, where getString returns null, and a bad data object.
     */
    private void handleUserStat(JSONObject jsonObject){
        try{
            if (!jsonObject.getString("code").equals("0")){
                return;
            }

            this.userStat = UserStat.initUserStatFromJsonObject(jsonObject.getJSONObject("data"));
            // Same circular load as setUpImage, here for the avatar taken from the stats.
            Glide.with(this).load(BaseUtils.getImgUrl(this.userStat.getUserAvatar(),200,200)).transform(new CircleCrop()).into(this.avatarView);
            this.nameEdit.setText(this.userStat.getUserName());
            // Puts the cursor after the last character of the loaded name, for example at 5 for a
            // five-letter name.
            this.nameEdit.setSelection(this.userStat.getUserName().length());
        }catch (Exception e){

        }

    }
}
