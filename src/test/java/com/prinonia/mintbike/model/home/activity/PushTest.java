package com.prinonia.mintbike.model.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.galtavia.smartlocker.ble.util.BleConfig;
import com.prinonia.mintbike.testing.Rider;
import com.prinonia.mintbike.testing.Waits;
import com.prinonia.mintbike.utils.basics.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** "Lock closed" and "lock opened" pushes reach the main and riding screens (job 13). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Rider rider = new Rider();

    @Before
    public void setUp() throws Exception {
        rider.setUp();
    }

    @After
    public void tearDown() throws Exception {
        rider.tearDown();
    }

    @Test
    public void lockClosedAndLockOpenedPushesReachTheScreens() throws Exception {
        MainActivity main = rider.main();
        rider.ride(main, "ba0eb38b6", 0);
        assertTrue(BleConfig.isConnected);

        push("关锁成功");
        // the main screen lets the lock go, the riding screen asks the server for the ride's end:
        // the server has no word of a closed lock, so the ride is not over there
        Waits.until(() -> !BleConfig.isConnected && ShadowToast.showedToast("骑行尚未结束"));
        assertEquals("0", AppUtil.getDeviceNo());
        assertEquals(0, shown(ProgressDialog.class));
        assertEquals("ba0eb38b6", Rider.serverRide());

        push("开锁成功");
        Waits.until(() -> ShadowToast.showedToast("开锁成功") && rider.asked(RidingInActivity.class) != null);
    }

    private static void push(String message) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, message));
    }

    private static int shown(Class<? extends Dialog> kind) {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            n += kind.isInstance(dialog) && dialog.isShowing() ? 1 : 0;
        }
        return n;
    }
}
