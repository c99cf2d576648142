/*
 * Drives unlocking from the QR scanner screen: one scan that becomes a ride, then the ways an
 * unlock stops without one. Scans are fed by calling onScanQRCodeSuccess on the scanner activity
 * itself, and one scanner handles several scans in the same test. Failure is checked through
 * toasts, the missing unlock dialog, the cleared Bluetooth link flag and the server's ride record
 * staying "0". Lock error texts are passed straight into the main screen's Bluetooth callback to
 * check that each one gets its own message.
 */
package com.prinonia.mintbike.model.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.galtavia.smartlocker.ble.util.BleConfig;
import com.galtavia.smartlocker.ble.util.CmdUtil;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.Rider;
import com.prinonia.mintbike.testing.Waits;
import com.prinonia.mintbike.utils.constants.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Unlocking by a bike's QR code (job 7), and how an unlock fails, times out or is given up (job 9). */
@RunWith(RobolectricTestRunner.class)
public class ScanUnlockTest {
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
    public void scanningABikeCodeUnlocksThatBikeAndStartsTheRide() throws Exception {
        MainActivity main = rider.main();
        main.findViewById(R.id.scanning_btn).performClick();
        ScanQRCodeActivityNew scanner = rider.next(ScanQRCodeActivityNew.class);
        // Calling the success handler directly skips the camera and feeds the scanned text into
        // the unlock.
        scanner.onScanQRCodeSuccess("c41d7e902");
        RidingInActivity ride = rider.next(RidingInActivity.class);

        assertEquals(main.getString(R.string.bike_no) + "c41d7e902", Rider.text(ride, R.id.BicycleNumber_tx));
        assertNull(Rider.text(ride, R.id.RidingMode_tx)); // a plain bike has no ride mode
        assertEquals("c41d7e902", Rider.serverRide());
        assertTrue(scanner.isFinishing());
        Rider.endRide(ride, "c41d7e902");
    }

    @Test
    public void aWrongNumberAndTheLocksErrorsReachTheRider() throws Exception {
        MainActivity main = rider.main();
        main.findViewById(R.id.scanning_btn).performClick();
        ScanQRCodeActivityNew scanner = rider.next(ScanQRCodeActivityNew.class);

        // A number the server does not know gives the not-found toast and opens no unlock dialog.
        scanner.onScanQRCodeSuccess("000000000");
        Waits.until(() -> ShadowToast.showedToast("车辆编号不存在，请核对后重新输入"));
        assertNull(Rider.dialogWith(R.id.Blueth_unlock_tip_tx));

        // Lowering this lock's voltage in the test host makes the unlock end with the charge
        // toast, with no link kept and no ride on the server.
        Host.LOCKS.get("ba0eb38b6").setVoltage(3.30);
        scanner.onScanQRCodeSuccess("ba0eb38b6");
        Waits.until(() -> ShadowToast.showedToast(main.getString(R.string.lock_state_electric_quantity)));
        assertNull(Rider.dialogWith(R.id.Blueth_unlock_tip_tx));
        assertFalse(BleConfig.isConnected);
        assertEquals("0", Rider.serverRide());

        // the other texts a lock may answer with, as the Bluetooth service hands them on
        String[][] errors = {{"锁已开", main.getString(R.string.lock_state_open)},
                {"开锁数据错误", main.getString(R.string.lock_state_data_fail)},
                {"内存分配失败", main.getString(R.string.lock_state_memory_fail)},
                {"内存空间不足", main.getString(R.string.lock_state_insufficient_memory)}};
        // Each error text must turn into its own toast, and waiting for the latest toast to match
        // shows the texts are handled one at a time.
        for (String[] error : errors) {
            main.mCallback.bleCmdError(CmdUtil.CMD_OPEN_BIKE, error[0]);
            Waits.until(() -> error[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        // Clearing the toasts first makes sure the wait below is met by a new toast and not by one
        // left from the loop.
        ShadowToast.reset();
        // The same open-lock text under the get-bike command also maps to the open-lock message.
        main.mCallback.bleCmdError(CmdUtil.CMD_GET_BIKE, "锁已开");
        Waits.until(() -> main.getString(R.string.lock_state_open).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void timeOutCancelAndBluetoothOffEndTheUnlockWithoutARide() throws Exception {
        MainActivity main = rider.main();
        main.findViewById(R.id.scanning_btn).performClick();
        ScanQRCodeActivityNew scanner = rider.next(ScanQRCodeActivityNew.class);

        // a bike the server knows whose lock is out of reach: 30 s later the unlock gives up
        scanner.onScanQRCodeSuccess("1c8f5b2d9");
        Waits.until(() -> "1c8f5b2d9".equals(Constants.specifyLockName));
        // The main looper's clock moves on 30 s, running every task due in that span at once,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.unlock_overtime)));
        assertNull(Rider.dialogWith(R.id.Blueth_unlock_tip_tx));
        Waits.pass(2000); // the free locks around are heard no more
        assertFalse(BleConfig.isConnected);

        // the rider closes the unlock dialog before the lock is reached
        scanner.onScanQRCodeSuccess("ba0eb38b6");
        Waits.until(() -> "ba0eb38b6".equals(Constants.specifyLockName));
        // Cancelling the dialog must drop the lock search, leave no link, start no riding screen
        // and leave the server record at "0".
        Rider.dialogWith(R.id.Blueth_unlock_tip_tx).cancel();
        Waits.pass(2000);
        assertFalse(BleConfig.isConnected);
        assertNull(rider.asked(RidingInActivity.class));
        assertEquals("0", Rider.serverRide());

        // Bluetooth off: the rider is asked to turn it on
        BluetoothAdapter.getDefaultAdapter().disable();
        scanner.onScanQRCodeSuccess("ba0eb38b6");
        Waits.until(() -> Rider.dialogWith(R.id.openBlue_sureBtn) != null);
        Rider.dialogWith(R.id.openBlue_sureBtn).findViewById(R.id.openBlue_sureBtn).performClick();
        assertTrue(rider.asked().stream().anyMatch(asked -> BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(asked.getAction())));
    }
}
