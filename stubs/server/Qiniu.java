// The backend stand-in: Qiniu upload tokens (signed and checked here).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Tokens have Qiniu's form, "accessKey:urlsafeBase64(hmacSha1(secretKey, encodedPolicy)):encodedPolicy",
 * with a put policy {"scope": "bucket:key", "deadline": unix seconds}.
 */
class Qiniu {
    static final String ACCESS_KEY = "standin-access-key";
    static final String BUCKET = "standin";
    private static final Base64.Encoder B64 = Base64.getUrlEncoder();
    private final byte[] secretKey = new byte[20];

    Qiniu() {
        new SecureRandom().nextBytes(secretKey);
    }

    /**
     * A token for uploading to this one key, good for an hour.
     */
    String token(String key) {
        JSONObject policy = new JSONObject();
        policy.put("scope", BUCKET + ":" + key);
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encodedPolicy = B64.encodeToString(JSON.toJSONString(policy).getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + B64.encodeToString(sign(encodedPolicy)) + ":" + encodedPolicy;
    }

    /**
     * True when the token was signed here, has not expired and its scope allows the key.
     */
    boolean check(String token, String key) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !parts[0].equals(ACCESS_KEY)) return false;
        if (!MessageDigest.isEqual(B64.encodeToString(sign(parts[2])).getBytes(StandardCharsets.UTF_8),
                parts[1].getBytes(StandardCharsets.UTF_8))) return false;
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        String scope = policy.getString("scope");
        return policy.getLongValue("deadline") > System.currentTimeMillis() / 1000
                && (scope.equals(BUCKET) || scope.equals(BUCKET + ":" + key));
    }

    private byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey, "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
