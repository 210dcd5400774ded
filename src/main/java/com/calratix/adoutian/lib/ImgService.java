package com.calratix.adoutian.lib;

import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.AsyncRun;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ImgService {
    /**
     * One upload manager shared by the uploads, made anew when adoutian.server changes.
     */
    private static UploadManager uploadManager;
    private static String uploadServer;

    private static synchronized UploadManager getUploadManager(){
        String server = System.getProperty("adoutian.server");
        if(uploadManager == null || !Objects.equals(server, uploadServer)){
            uploadManager = createUploadManager(server);
            uploadServer = server;
        }
        return uploadManager;
    }

    /**
     * Qiniu's default zone, or, when the system property adoutian.server is set, that server as
     * the only upload host, with every file sent as one form upload (no chunked upload).
     */
    private static UploadManager createUploadManager(String server){
        if(server == null){
            return new UploadManager();
        }
        URI uri = URI.create(server);
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[]{uri.getAuthority()}))
                .useHttps("https".equals(uri.getScheme()))
                .putThreshhold(Integer.MAX_VALUE)
                .build();
        return new UploadManager(config);
    }

    /**
     * 通过图片地址上传
     */
    public static void uploadImgByPath(final String path,final ImgUploadSuccess uploadSuccess){
        // A fresh token and object key are requested before each upload. The server returns the
        // token under "content" and the key under "key".
        HttpClient.get("https://app.example/api/upload/img/token", null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The caller gets null both when the token request fails and when the upload
                // fails.
                uploadSuccess.success(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String token;
                final String key;
                try {
                    JSONObject resp = JSON.parseObject(response.body().string());
                    token = resp.getString("content");
                    key = resp.getString("key");
                } catch (RuntimeException e) {
                    // An answer that is not the token's JSON fails like the request itself.
                    uploadSuccess.success(null);
                    return;
                }
                // The final null means no extra upload options.
                getUploadManager().put(path,key,token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                        if(info.isOK()){
                            // The URL is built from the key reported by the upload, not from the
                            // requested one.
                            uploadSuccess.success(genImgUrl(key));
                        }else{
                            uploadSuccess.success(null);
                        }
                    }
                },null);
            }
        });
    }

    /**
     * 上传图片的实现
     *
     * 具体流程，http 获取一个七牛的token
     *
     * 然后就可以上传图片了
     *
     */
    public static void uploadImg(final Bitmap img,final ImgUploadSuccess uploadSuccess){
        // Runs on OkHttp's background thread. Image encoding and the upload start there. A failed
        // token request reports null on the main thread, where the upload's own result arrives.
        HttpClient.get("https://app.example/api/upload/img/token", null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AsyncRun.runInMain(new Runnable() {
                    @Override
                    public void run() {
                        uploadSuccess.success(null);
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String token;
                final String key;
                try {
                    JSONObject resp = JSON.parseObject(response.body().string());
                    token = resp.getString("content");
                    key = resp.getString("key");
                } catch (RuntimeException e) {
                    // An answer that is not the token's JSON fails like the request itself.
                    onFailure(call, null);
                    return;
                }
                byte[] imgData = imgToBytes(img);
                getUploadManager().put(imgData, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                        // The caller gets the URL, or null when the upload fails; the result is
                        // logged either way.
                        if(info.isOK()){
                            uploadSuccess.success(genImgUrl(key));
                        }else{
                            uploadSuccess.success(null);
                        }
                        Log.e("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                    }
                }, null);
            }
        });
    }

    /**
     * 图片转bytes
     */
    private static byte[] imgToBytes(Bitmap img){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored by the encoder.
        img.compress(Bitmap.CompressFormat.PNG,100,baos);
        return baos.toByteArray();
    }

    /**
     * 根据key 构建img url
     */
    private static String genImgUrl(String key){
        // The public URL is the fixed CDN prefix followed by the key, unchanged.
        return "https://cdn.app.example/" + key;
    }
}
