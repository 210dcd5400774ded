package com.calratix.adoutian.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calratix.adoutian.utils.DouApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStorageCenterTest {

    @Test
    public void appStartsAndLoginStateFollowsSavedUser() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DouApplication);
        assertNotNull(DouApplication.getContext());
        assertNotNull(DouApplication.getIwxapi());

        DataStorageCenter center = DataStorageCenter.getInstance();
        assertFalse(center.isLogin());
        center.saveUserInfo("豆豆", "http://img/a.png", 42, "sid=abc");
        assertTrue(center.isLogin());
        assertTrue(center.isMySelf(42));
        assertEquals("sid=abc", center.getCookies());
        center.clearUserInfo();
        assertFalse(center.isLogin());
        assertEquals("", center.getCookies());
    }
}
