package com.calratix.adoutian.lib;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calratix.adoutian.config.DataStorageCenter;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Asynchronous HTTP for the whole app on one OkHttpClient. Callbacks run on OkHttp's background
 * thread, and onResponse fires for every HTTP status. Each request carries the stored session
 * cookies. When the system property adoutian.server is set (e.g. http://127.0.0.1:8080), every
 * request goes to that origin with its path and query kept.
 */
public class HttpClient {

    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");

    /**
     * Sends params as the query string; null values and a null map add nothing.
     */
    public static void get(String url, Map<String, Object> params, Callback callback) {
        HttpUrl.Builder urlBuilder = toServer(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() != null) {
                    urlBuilder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
                }
            }
        }
        send(new Request.Builder().url(urlBuilder.build()).get(), callback);
    }

    /**
     * Sends params as a JSON object body, nested lists and maps included; a null map sends {}.
     */
    public static void post(String url, Map<String, Object> params, Callback callback) {
        String json = params == null ? "{}" : JSON.toJSONString(params);
        send(new Request.Builder().url(toServer(url)).post(RequestBody.create(json, JSON_TYPE)), callback);
    }

    private static void send(Request.Builder requestBuilder, Callback callback) {
        String cookies = DataStorageCenter.getInstance().getCookies();
        if (!TextUtils.isEmpty(cookies)) {
            requestBuilder.header("Cookie", cookies);
        }
        client.newCall(requestBuilder.build()).enqueue(callback);
    }

    /**
     * The url as written, or with the scheme, host and port of adoutian.server when it is set.
     */
    public static HttpUrl toServer(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty("adoutian.server");
        if (server == null) {
            return httpUrl;
        }
        HttpUrl origin = HttpUrl.get(server);
        return httpUrl.newBuilder().scheme(origin.scheme()).host(origin.host()).port(origin.port()).build();
    }
}
