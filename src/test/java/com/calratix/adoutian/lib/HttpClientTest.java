/*
 * Checks that HttpClient's get and post reach the server named by the adoutian.server property
 * with the stored cookie, merged query parameters and a JSON body. setUp starts a JDK HttpServer
 * on a free loopback port. Its handler queues the parts of each request and answers 500 with no
 * body. setUp also saves a user whose cookie string the client must send. Each test sends through
 * await, which blocks until the OkHttp callback fires, and only then takes the recorded request
 * from the queue; the handler queues the request before answering, so the request is there by that
 * time.
 */
package com.calratix.adoutian.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.config.DataStorageCenter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Points adoutian.server at a local JDK HttpServer that records each request and answers 500.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    /**
     * method, path, query, Cookie header, Content-Type header, body
     */
    private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The handler runs on the server's thread, so the tests poll a blocking queue; the
            // body is read in full before answering so that POST bodies are recorded.
            requests.add(new String[]{
                    exchange.getRequestMethod(),
                    exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getQuery(),
                    exchange.getRequestHeaders().getFirst("Cookie"),
                    exchange.getRequestHeaders().getFirst("Content-Type"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            // 500 with length -1 sends no body, but the client still gets an HTTP response, so
            // onResponse fires, not onFailure, and await returns 500.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        // Only the scheme, host and port come from here: the tests pass URLs with other hosts and
        // assert that only their paths arrive at this server.
        System.setProperty("adoutian.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // The fourth value is the cookie string that the tests expect in the Cookie header of
        // every request.
        DataStorageCenter.getInstance().saveUserInfo("dou", "", 7, "sid=abc; uid=7");
    }

    @After
    public void tearDown() {
        // Cleared before stopping, so no later test picks up the port of a stopped server.
        System.clearProperty("adoutian.server");
        server.stop(0);
    }

    @Test
    public void getSendsQueryAndCookie() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("pg", 2);
        params.put("words", "豆 田");
        // A null value must be left out of the query, so queryMap must not see uuid.
        params.put("uuid", null);
        // The URL's own query from=home must be kept and merged with the parameters; the host is
        // replaced, so only the path /api/v2/dash arrives.
        assertEquals(500, await(cb -> HttpClient.get("https://app.example/api/v2/dash?from=home", params, cb)));
        String[] request = requests.poll(10, TimeUnit.SECONDS);
        assertEquals("GET", request[0]);
        assertEquals("/api/v2/dash", request[1]);
        // getQuery returns the decoded query, so the space and the Chinese characters compare as
        // written; the number 2 arrives as the text 2.
        assertEquals(Map.of("from", "home", "pg", "2", "words", "豆 田"), queryMap(request[2]));
        assertEquals("sid=abc; uid=7", request[3]);
    }

    @Test
    public void postSendsNestedJsonBody() throws Exception {
        Map<String, Object> img = new HashMap<>();
        img.put("img_id", "https://cdn.app.example/k1");
        img.put("width", 800);
        Map<String, Object> params = new HashMap<>();
        params.put("type", "IMAGE");
        params.put("imgs", Collections.singletonList(img));
        params.put("location", Collections.singletonMap("lat", 31.2));
        // Nested maps and lists must be written as JSON objects and arrays, not as their toString
        // text.
        assertEquals(500, await(cb -> HttpClient.post("https://meet-api.example/v2/meet", params, cb)));
        String[] request = requests.poll(10, TimeUnit.SECONDS);
        assertEquals("POST", request[0]);
        assertEquals("/v2/meet", request[1]);
        assertEquals("sid=abc; uid=7", request[3]);
        assertEquals("application/json; charset=utf-8", request[4]);
        // Parsed back rather than compared as a string, because the key order of a HashMap in the
        // body is not fixed.
        JSONObject body = JSON.parseObject(request[5]);
        assertEquals("IMAGE", body.getString("type"));
        assertEquals(800, body.getJSONArray("imgs").getJSONObject(0).getIntValue("width"));
        assertEquals(31.2, body.getJSONObject("location").getDoubleValue("lat"), 0);
    }

    private interface Send {
        /**
         * Takes the callback with the URL and parameters already bound, so await can run either
         * get or post.
         */
        void send(Callback callback);
    }

    /**
     * Sends and waits for the callback; returns the status that reached onResponse.
     */
    private static int await(Send send) throws InterruptedException {
        // Capacity one: a second callback for the same call would make add throw.
        BlockingQueue<Integer> codes = new ArrayBlockingQueue<>(1);
        send.send(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks a transport failure; it can never equal a status code, so the
                // assertEquals against 500 reports it plainly.
                codes.add(-1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                codes.add(response.code());
                // Closing releases the response body and the connection that OkHttp holds for it.
                response.close();
            }
        });
        // A bounded wait: a client that never calls back ends in the "no callback" assertion
        // instead of a hung test.
        Integer code = codes.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", code);
        return code;
    }

    private static Map<String, String> queryMap(String query) {
        Map<String, String> map = new HashMap<>();
        // Expects every pair to hold an equals sign; split with limit 2 keeps any later '=' in the
        // value, and a repeated key keeps its last value.
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv[1]);
        }
        return map;
    }
}
