package com.calratix.adoutian.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Headers;

/**
 * Checks BaseUtils helpers on fixed inputs: phone and email checks, the MD5 hex digest, cookies
 * collected from response headers, EXIF date and coordinate parsing, and month ids.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseUtilsTest {

    @Test
    public void checksAccountFields() {
        // A phone number here is eleven digits starting with 1: ten digits or a leading 2 both
        // fail.
        assertTrue(BaseUtils.isPhone("13812345678"));
        assertFalse(BaseUtils.isPhone("1381234567"));
        assertFalse(BaseUtils.isPhone("23812345678"));
        assertTrue(BaseUtils.isEmail("dou@app.example"));
        assertFalse(BaseUtils.isEmail("dou.app.example"));
        // md5 returns the lowercase hex digest of its input.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", BaseUtils.md5("123456"));
    }

    @Test
    public void keepsNameValueOfEachSetCookie() {
        Headers headers = new Headers.Builder()
                .add("Content-Type", "application/json")
                .add("Set-Cookie", "sid=abc; Path=/; HttpOnly")
                .add("Set-Cookie", "uid=7")
                .build();
        // Keeps only the name=value part of each Set-Cookie, drops attributes such as Path and
        // HttpOnly, ignores other headers, and joins the pairs with "; ", which is the form
        // HttpClientTest expects in the Cookie header.
        assertEquals("sid=abc; uid=7", BaseUtils.getCookiesFromHeaders(headers));
    }

    @Test
    public void readsExifDateAndCoordinates() {
        assertEquals("2021-03-05", BaseUtils.parseExifDate("2021:03:05 10:11:12"));
        assertNull(BaseUtils.parseExifDate(null));
        // An all-zero EXIF date counts as no date.
        assertNull(BaseUtils.parseExifDate("0000:00:00 00:00:00"));

        // Each coordinate is degrees, minutes and seconds as rationals: 31 + 12/60 + 36/3600 =
        // 31.21, and 121 + 30/60 + (900/100)/3600 = 121.5025.
        LatLng latLng = BaseUtils.parseExif("31/1,12/1,36/1", "121/1,30/1,900/100");
        assertEquals(31.21, latLng.latitude, 1e-9);
        assertEquals(121.5025, latLng.longitude, 1e-9);
        assertNull(BaseUtils.parseExif(null, "121/1,30/1,0/1"));
    }

    @Test
    public void bucketsCreateTimesByMonth() {
        int march = BaseUtils.getMonthId("2021-03-05T10:00:00Z");
        // The ISO form and the space-separated form give the same id for the same month; the same
        // month in another year must give another id.
        assertEquals(march, BaseUtils.getMonthId("2021-03-31 23:59"));
        assertNotEquals(march, BaseUtils.getMonthId("2022-03-05T10:00:00Z"));
        // The human month has no leading zero.
        assertEquals("2021年3月", BaseUtils.monthIdToHumanMonth(march));
    }
}
