/*
 * Sets up app-wide services once when the process starts: onCreate saves the application context
 * and a WeChat API handle in static fields for the static getters, starts Baidu statistics and
 * makes Glide load every GlideUrl through ServerImageLoader.Factory.
 */
package com.calratix.adoutian.utils;

import android.app.Application;
import android.content.Context;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.calratix.adoutian.lib.ServerImageLoader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;

public class DouApplication extends Application {

    private static Context context;
    private static String APP_ID = "YOUR_WECHAT_APP_ID";
    private static IWXAPI iwxapi;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        StatService.start(context);
        initWeChat(context);
        Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class, new ServerImageLoader.Factory());
    }

    private static void initWeChat(Context context) {
        iwxapi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        iwxapi.registerApp(APP_ID);
    }

    /**
     * Null until onCreate has run, and the same holds for getIwxapi.
     */
    public static Context getContext() {
        return context;
    }

    public static IWXAPI getIwxapi() {
        return iwxapi;
    }
}
