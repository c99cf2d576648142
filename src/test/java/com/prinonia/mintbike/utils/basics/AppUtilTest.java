package com.prinonia.mintbike.utils.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinonia.mintbike.utils.prefrence.XPrefrence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Before
    public void freshStore() throws Exception {
        Field f = XPrefrence.class.getDeclaredField("preferences");
        f.setAccessible(true);
        f.set(null, null);
        XPrefrence.init(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void loginDataIsKeptAndLogoutClearsIt() {
        AppUtil.saveAccessCode("guid-1");
        AppUtil.saveLoginToken("token-1");
        AppUtil.saveDeviceNo("ba0eb38b6");
        AppUtil.saveIsBookingBikeSuccess(true);
        AppUtil.saveReservationGuid("r-1");
        AppUtil.saveLogin(true);
        assertEquals("guid-1", AppUtil.getAccessCode());
        assertEquals("token-1", AppUtil.getLoginToken());
        assertTrue(AppUtil.getLogin());

        AppUtil.removeReservationData();
        assertEquals("", AppUtil.getReservationGuid());
        assertTrue(AppUtil.getIsBookingBikeSuccess());

        AppUtil.removeDataAfterLoginout();
        assertFalse(AppUtil.getLogin());
        assertEquals("0", AppUtil.getDeviceNo());
        assertEquals("", AppUtil.getAccessCode());
        assertEquals("", AppUtil.getLoginToken());
        assertFalse(AppUtil.getIsBookingBikeSuccess());
    }

    @Test
    public void mobileNumberRule() {
        assertTrue(AppUtil.isMobileNO("13812345678"));
        assertFalse(AppUtil.isMobileNO("12812345678"));
        assertFalse(AppUtil.isMobileNO("1381234567"));
        assertFalse(AppUtil.isMobileNO(""));
    }
}
