package com.calratix.adoutian.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.WindowManager;

import com.amap.api.maps.model.LatLng;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import okhttp3.Headers;

public class BaseUtils {

    /**
     * Mainland mobile numbers: 11 digits starting with 13 to 19.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhone(String phone) {
        return PHONE_PATTERN.matcher(phone).matches();
    }

    public static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Joins the name=value part of every Set-Cookie header with "; ", the form HttpClient sends
     * back as the Cookie header. No Set-Cookie gives "".
     */
    public static String getCookiesFromHeaders(Headers headers) {
        List<String> cookies = new ArrayList<>();
        for (String setCookie : headers.values("Set-Cookie")) {
            cookies.add(setCookie.split(";")[0].trim());
        }
        return TextUtils.join("; ", cookies);
    }

    /**
     * Sets the activity window's alpha: 0.6 dims it behind a popup, 1 restores it.
     */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Screen width in pixels.
     */
    public static int getWinWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getPrivateColor() {
        return Color.rgb(204, 51, 102);
    }

    public static int getPublicColor() {
        return Color.rgb(0, 204, 204);
    }

    /**
     * The uploaded image scaled down to at most the screen width (Qiniu imageView2 mode 2). An
     * empty url is returned as it is.
     */
    public static String getImgUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url + "?imageView2/2/w/" + getWinWidth();
    }

    /**
     * The uploaded image scaled and centre-cropped to exactly w x h (Qiniu imageView2 mode 1). An
     * empty url is returned as it is.
     */
    public static String getImgUrl(String url, int w, int h) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url + "?imageView2/1/w/" + w + "/h/" + h;
    }

    /**
     * Today as yyyy-MM-dd, the format of the date pickers.
     */
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * Turns an EXIF date time ("yyyy:MM:dd HH:mm:ss") into yyyy-MM-dd. Null when the value is
     * missing or is not a real date (cameras write "0000:00:00 00:00:00" when they have none).
     */
    public static String parseExifDate(String exifDateTime) {
        if (exifDateTime == null) {
            return null;
        }
        SimpleDateFormat exifFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.CHINA);
        exifFormat.setLenient(false);
        try {
            Date date = exifFormat.parse(exifDateTime);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Turns the EXIF GPS latitude and longitude ("deg/1,min/1,sec/100" rationals) into decimal
     * degrees, raw GPS (WGS-84). Null when either is missing.
     */
    public static LatLng parseExif(String latAttr, String lngAttr) {
        if (latAttr == null || lngAttr == null) {
            return null;
        }
        return new LatLng(rationalToDegrees(latAttr), rationalToDegrees(lngAttr));
    }

    /**
     * Degrees, then minutes (1/60) and seconds (1/3600), e.g. "31/1,12/1,36/1" gives 31.21.
     */
    private static double rationalToDegrees(String rationals) {
        String[] parts = rationals.split(",");
        double degrees = 0;
        for (int i = 0; i < parts.length; i++) {
            String[] fraction = parts[i].trim().split("/");
            double value = Double.parseDouble(fraction[0]) / Double.parseDouble(fraction[1]);
            degrees += value / Math.pow(60, i);
        }
        return degrees;
    }

    /**
     * The month bucket of a create time that starts with yyyy-MM, as year * 100 + month, e.g.
     * "2021-03-05T10:00:00Z" gives 202103.
     */
    public static int getMonthId(String createAt) {
        int year = Integer.parseInt(createAt.substring(0, 4));
        int month = Integer.parseInt(createAt.substring(5, 7));
        return year * 100 + month;
    }

    /**
     * The label of a month id from getMonthId, e.g. 202103 gives "2021年3月".
     */
    public static String monthIdToHumanMonth(int monthId) {
        return monthId / 100 + "年" + monthId % 100 + "月";
    }

    /**
     * Turns a yyyy-MM-dd date into "yyyy年MM月dd日"; any other text is returned as it is.
     */
    public static String toHumanDate(String date) {
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
            return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    public static int getCurrYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
