/*
 * Runs BleService under Robolectric with Bluetooth LE enabled and a lock registered for BIKE and
 * MAC, binding it through its AIDL stub. The callbacks the tests check and each
 * BleStateChangeEvent from EventBus become short strings in heard, and next waits for and consumes
 * the first string with a given prefix, so each test reads as a sequence of expected events. Tests
 * cover repeated open errors, a hand close, adapter off and on, closing a scanner and parsing a
 * bike name.
 */
package com.galtavia.smartlocker.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galtavia.smartlocker.ble.event.BleStateChangeEvent;
import com.galtavia.smartlocker.ble.interfaces.IRemoteCallback;
import com.galtavia.smartlocker.ble.interfaces.IRemoteService;
import com.galtavia.smartlocker.ble.util.CmdUtil;
import com.galtavia.smartlocker.ble.util.StringUtils;
import com.prinonia.mintbike.testing.Rider;
import com.prinonia.mintbike.testing.Waits;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.lock.StandInLock;

/** BleService against the stand-in lock, in the order MainActivity drives it. */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    private static final String MAC = "C0:FF:EE:00:00:01";
    private static final String BIKE = "ba0eb38b6";

    /**
     * Copy-on-write so next can stream and remove entries while callbacks and events add new ones
     * without a ConcurrentModificationException.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private IRemoteService ble;
    private StandInLock lock;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Declares the BLE feature so the service reports support; setUp then requires the first
        // feature callback to say true.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        lock = StandInLock.register(BIKE, MAC);
        BleService service = Robolectric.setupService(BleService.class);
        // Calls onBind directly and wraps the binder with asInterface, as a bound client would.
        ble = IRemoteService.Stub.asInterface(service.onBind(new Intent(app, BleService.class)));
        ble.registerCallback(new Recorder());
        EventBus.getDefault().register(this);
        assertEquals("feature true", next("feature"));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void lockErrorsHandCloseNoticeAndBluetoothOff() throws Exception {
        ble.connectLock(MAC);
        // The connection must report status 1 before the open commands are sent.
        next("status 1");
        ble.openLock(Rider.PHONE, 1700000000, "00112233445566778899AABB", 7);
        // The first open is accepted with a reply; the identical second one must fail under
        // CMD_OPEN_BIKE with 锁已开 (lock already open).
        next("reply");
        ble.openLock(Rider.PHONE, 1700000000, "00112233445566778899AABB", 7);
        assertEquals("error " + CmdUtil.CMD_OPEN_BIKE + " 锁已开", next("error"));
        // A status query while the lock is open is expected to fail the same way, under
        // CMD_GET_BIKE.
        ble.getLockStatus(120.1551, 30.2741);
        assertEquals("error " + CmdUtil.CMD_GET_BIKE + " 锁已开", next("error"));

        // Closing by hand, with no command from the app, must still produce a CMD_CLOSE_BIKE
        // reply.
        lock.closeByHand();
        assertEquals("reply " + BleService.CMD_CLOSE_BIKE, next("reply"));

        // Turned on before the adapter is disabled; the test then expects both status 0 for MAC
        // and an adapter false event.
        ble.listenBleState(true);
        BluetoothAdapter.getDefaultAdapter().disable();
        assertEquals("status 0 " + MAC, next("status"));
        assertEquals("adapter false", next("adapter"));
        assertTrue(!ble.isBleEnable());
        BluetoothAdapter.getDefaultAdapter().enable();
        assertEquals("adapter true", next("adapter"));
    }

    @Test
    public void closingTheScannerStopsItsScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BleScan scan = new BleScan(adapter);
        scan.startLeScan();
        // startLeScan may register its callback later, so the test waits; close is checked at
        // once, so it must unregister synchronously.
        Waits.until(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        scan.close();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void aNameWithoutTheBikePrefixNamesNoBike() {
        // Expected: the bike: prefix and the last character are dropped, and a name without that
        // prefix yields an empty string.
        assertEquals("ba0eb38b6", StringUtils.getBikeName("bike:ba0eb38b60"));
        assertEquals("", StringUtils.getBikeName("tag-ba0eb38b60"));
    }

    @Subscribe
    public void onBleState(BleStateChangeEvent event) {
        heard.add("adapter " + event.status);
    }

    /** Waits for the first event starting with prefix and takes it. */
    private String next(String prefix) {
        // Removing the match means two calls with the same prefix consume two separate events.
        Waits.until(() -> heard.stream().anyMatch(s -> s.startsWith(prefix)));
        String event = heard.stream().filter(s -> s.startsWith(prefix)).findFirst().get();
        heard.remove(event);
        return event;
    }

    /**
     * Records only feature, status, error and reply callbacks; the rest are empty because these
     * tests don't check them.
     */
    private class Recorder extends IRemoteCallback.Stub {
        public void bleSupportFeature(boolean isFeature) { heard.add("feature " + isFeature); }
        public void bleScanResult(String name, String address, int rssi) { }
        public void bleScanError(String error) { }
        public void bleStatus(int status, String address) { heard.add("status " + status + " " + address); }
        public void bleCmdError(int cmd, String msg) { heard.add("error " + cmd + " " + msg); }
        public void bleGetBike(String version, String keySerial, String mac, String vol) { }
        public void bleGetRecord(String phone, String no, String time, String type, String key, String index, String cap, String vol) { }
        public void bleQueryLockState(boolean state) { }
        public void bleQueryRuningStatus(String t, String v, boolean b, boolean e, int n) { }
        public void bleGyroCollect(int state) { }
        public void bleModeControl(boolean control) { }
        public void bleFetchController(double v, double e, double s, int f, int fa, boolean c, boolean co, int m, double r) { }
        public void bleFetchBms(double t, int l, int lo, int mi, int ci, int mv, int soc, int bv, int be) { }
        public void bleControllerBms(String controller, String bms) { }
        public void bleActivateState(int state) { }
        public void bleBatteryControlState(int state) { }
        public void bleCmdReply(int cmd) { heard.add("reply " + cmd); }
        public void controllerPowerCallBack(boolean isSuccess) { }
    }
}
