// Stands in for the bike's Bluetooth lock (a BLE peripheral), reached through Robolectric's Bluetooth shadows.
package standin.lock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import com.galtavia.smartlocker.ble.BleService;
import com.galtavia.smartlocker.ble.util.Decoder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A bike lock. While not connected it advertises "bike:" + number + flag on the FFF0
 * service every half second (flag 'K': no record waiting, 'G': a record waiting); one app at a time
 * connects, writes request frames to FFF1 and gets the answers (BleService's reply format) on FFF2.
 * It keeps its own state: open or closed, battery voltage, key serial, and the records of each
 * open and close (hex trade numbers) until the app deletes them. All of it runs on the lock's own
 * thread. Register locks with {@link #register}; {@link #closeByHand()} is a rider closing it.
 */
public class StandInLock {

    private static final int VERSION = 1160;
    private static final int MAX_RECORDS = 8;
    private static final double LOW_VOLTAGE = 3.40;
    private static final int RSSI = -60;
    private static final int LOCK_OPEN = 1, DATA_ERROR = 2, MEMORY_FULL = 4, LOW_BATTERY = 5;

    private static final Map<String, StandInLock> LOCKS = new LinkedHashMap<>();
    private static final Map<ScanCallback, List<ScanFilter>> SCANS = new HashMap<>();
    private static Object owner;
    private static BluetoothAdapter adapter;
    private static ScheduledExecutorService air;

    private final String bikeNo;
    private final byte[] mac;
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(BleService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleService.NOTIFY_UUID,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final ExecutorService thread = Executors.newSingleThreadExecutor(StandInLock::daemon);

    // state, touched on the lock's thread only
    private final List<byte[]> records = new ArrayList<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private boolean open;
    private double voltage = 3.90;
    private int keySerial = 1;
    private int nextTrade = 0x1001;
    private byte[] ridePhone = new byte[6];
    private byte rideKey;
    private BluetoothGatt link;
    private volatile String advertised;

    private StandInLock(String bikeNo, String address) {
        this.bikeNo = bikeNo;
        this.mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(address.substring(3 * i, 3 * i + 2), 16);
        }
        service.addCharacteristic(new BluetoothGattCharacteristic(BleService.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify.addDescriptor(new BluetoothGattDescriptor(BleService.CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setGattConnectionInterceptor(gatt -> thread.execute(() -> connected(gatt)));
        advertise();
    }

    /** A closed lock for bike bikeNo (9 characters) at macAddress ("AA:BB:CC:DD:EE:FF"), advertising at once. */
    public static synchronized StandInLock register(String bikeNo, String macAddress) {
        if (owner != RuntimeEnvironment.getApplication()) {
            // a new application (a new test): the locks and scans of the last one are gone
            for (StandInLock lock : LOCKS.values()) {
                lock.thread.shutdownNow();
            }
            LOCKS.clear();
            SCANS.clear();
            owner = RuntimeEnvironment.getApplication();
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (air == null) {
            air = Executors.newSingleThreadScheduledExecutor(StandInLock::daemon);
            air.scheduleAtFixedRate(StandInLock::advertiseToScans, 0, 500, TimeUnit.MILLISECONDS);
        }
        StandInLock lock = new StandInLock(bikeNo, macAddress.toUpperCase());
        LOCKS.put(macAddress.toUpperCase(), lock);
        return lock;
    }

    /** A rider closes the lock: a close record is kept and a connected app is told (frame 0x83). */
    public void closeByHand() {
        thread.execute(() -> {
            if (open) {
                open = false;
                addRecord(1, (int) (System.currentTimeMillis() / 1000));
                if (link != null) {
                    answer(0x83, 0);
                }
                advertise();
            }
        });
    }

    /** The battery's voltage; below 3.40 V the lock refuses to open. */
    public void setVoltage(double volts) {
        thread.execute(() -> voltage = volts);
    }

    static synchronized void scan(ScanCallback callback, List<ScanFilter> filters, boolean on) {
        if (on) {
            SCANS.put(callback, filters);
        } else {
            SCANS.remove(callback);
        }
    }

    /** The phone's Bluetooth went off: every link drops. */
    static synchronized void dropLinks() {
        for (StandInLock lock : LOCKS.values()) {
            lock.thread.execute(() -> {
                if (lock.link != null) {
                    ((ShadowBluetoothGatt) Shadow.extract(lock.link)).notifyDisconnection(lock.device.getAddress());
                    lock.left(lock.link);
                }
            });
        }
    }

    /** A piece the app wrote to the lock behind gatt. */
    static synchronized void written(BluetoothGatt gatt, byte[] piece) {
        StandInLock lock = LOCKS.get(gatt.getDevice().getAddress());
        if (lock != null && piece != null) {
            byte[] copy = piece.clone();
            lock.thread.execute(() -> lock.receive(gatt, copy));
        }
    }

    /** The app closed or dropped the link behind gatt. */
    static synchronized void closed(BluetoothGatt gatt) {
        StandInLock lock = LOCKS.get(gatt.getDevice().getAddress());
        if (lock != null) {
            lock.thread.execute(() -> lock.left(gatt));
        }
    }

    private static void advertiseToScans() {
        List<Object[]> heard = new ArrayList<>();
        synchronized (StandInLock.class) {
            if (adapter == null || !adapter.isEnabled()) {
                return;
            }
            for (StandInLock lock : LOCKS.values()) {
                ScanResult result = lock.scanResult();
                for (Map.Entry<ScanCallback, List<ScanFilter>> scan : SCANS.entrySet()) {
                    if (result != null && matches(scan.getValue(), result)) {
                        heard.add(new Object[]{scan.getKey(), result});
                    }
                }
            }
        }
        for (Object[] one : heard) {
            ((ScanCallback) one[0]).onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, (ScanResult) one[1]);
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    private ScanResult scanResult() {
        String name = advertised;
        if (name == null) {
            return null;
        }
        byte[] text = name.getBytes();
        byte[] head = {2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF, (byte) (text.length + 1), 0x09};
        byte[] data = Arrays.copyOf(head, head.length + text.length);
        System.arraycopy(text, 0, data, head.length, text.length);
        return new ScanResult(device, ScanRecord.parseFromBytes(data), RSSI, SystemClock.elapsedRealtimeNanos());
    }

    private void advertise() {
        String name = "bike:" + bikeNo + (records.isEmpty() ? 'K' : 'G');
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
        advertised = link != null ? null : name;
    }

    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        if (advertised == null) {
            // not advertising, so not connectable: the attempt fails as a platform time-out does
            shadow.getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        link = gatt;
        received.reset();
        advertise();
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.notifyConnection(device.getAddress());
    }

    private void left(BluetoothGatt gatt) {
        if (link == gatt) {
            link = null;
            advertise();
        }
    }

    /** Joins the pieces into 'g' 't' LEN CMD payload CHK frames and answers each. */
    private void receive(BluetoothGatt gatt, byte[] piece) {
        if (link != gatt) {
            return;
        }
        received.write(piece, 0, piece.length);
        byte[] bytes = received.toByteArray();
        int start = 0;
        while (bytes.length - start >= 5) {
            if (bytes[start] != 'g' || bytes[start + 1] != 't') {
                start++;
                continue;
            }
            int len = bytes[start + 2] & 0xFF;
            if (bytes.length - start < len + 5) {
                break;
            }
            byte[] body = Arrays.copyOfRange(bytes, start + 3, start + 4 + len);
            if (Decoder.checkCode(body) == bytes[start + 4 + len]) {
                request(body[0] & 0xFF, Arrays.copyOfRange(body, 1, body.length));
            }
            start += len + 5;
        }
        received.reset();
        received.write(bytes, start, bytes.length - start);
    }

    private void request(int cmd, byte[] data) {
        switch (cmd) {
            case 0x81:
                if (open) {
                    answer(0x81, LOCK_OPEN);
                } else {
                    byte[] info = {0, (byte) (VERSION >> 8), (byte) VERSION, (byte) keySerial, 0, 0, 0, 0, 0, 0, 0, 0};
                    System.arraycopy(mac, 0, info, 4, 6);
                    put(info, 10, 2, Math.round(voltage * 100));
                    answer(0x81, info);
                }
                break;
            case 0x82:
                int status = open ? LOCK_OPEN : records.size() >= MAX_RECORDS ? MEMORY_FULL
                        : voltage < LOW_VOLTAGE ? LOW_BATTERY : data.length != 24 || allZero(data, 12, 24) ? DATA_ERROR : 0;
                if (status == 0) {
                    open = true;
                    keySerial = (keySerial + 1) & 0xFF;
                    rideKey = data[0];
                    ridePhone = Arrays.copyOfRange(data, 1, 7);
                    addRecord(0, (int) number(data, 8, 4));
                    advertise();
                }
                answer(0x82, status);
                break;
            case 0x86:
                if (data.length == 4) {
                    for (int i = 0; i < records.size(); i++) {
                        if (Arrays.equals(Arrays.copyOfRange(records.get(i), 7, 11), data)) {
                            records.remove(i);
                            break;
                        }
                    }
                    advertise();
                }
                answer(0x86, records.isEmpty() ? new byte[]{0} : records.get(0));
                break;
            case 0x90:
                answer(0x90, new byte[]{0, (byte) (open ? 1 : 0)});
                break;
            case 0x95:
                answer(0x95, data.length == 2 && data[1] >= 0 && data[1] <= 2 ? 0 : DATA_ERROR);
                break;
            default:
                // 0x0E (wake-up) and the rest: nothing to answer
                break;
        }
    }

    /** A record as answered: status 0, phone(6) tradeNo(4) time(4) transType(1) key(1) index(1) cap(1) vol(2). */
    private void addRecord(int transType, int time) {
        byte[] r = new byte[21];
        System.arraycopy(ridePhone, 0, r, 1, 6);
        put(r, 7, 4, nextTrade++);
        put(r, 11, 4, time);
        r[15] = (byte) transType;
        r[16] = rideKey;
        r[17] = (byte) (records.size() + 1);
        r[18] = (byte) Math.max(0, Math.min(100, (int) Math.round((voltage - 3.3) / 0.9 * 100)));
        put(r, 19, 2, Math.round(voltage * 100));
        records.add(r);
    }

    private void answer(int cmd, int status) {
        answer(cmd, new byte[]{(byte) status});
    }

    /** Notifies 'g' 't' LEN CMD payload CHK in pieces of 20 bytes. */
    private void answer(int cmd, byte[] payload) {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = 'g';
        frame[1] = 't';
        frame[2] = (byte) payload.length;
        frame[3] = (byte) cmd;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        frame[frame.length - 1] = Decoder.checkCode(Arrays.copyOfRange(frame, 3, frame.length - 1));
        ShadowBluetoothGatt shadow = Shadow.extract(link);
        for (int i = 0; i < frame.length; i += 20) {
            byte[] piece = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20));
            notify.setValue(piece);
            // The app's callback is called directly, whether or not the app enabled notifications
            // on this characteristic, whereas Android reports a notification only for a
            // characteristic the app has enabled with setCharacteristicNotification.
            shadow.getGattCallback().onCharacteristicChanged(link, notify, piece);
        }
    }

    /** Writes the count low bytes of value into into[at...], highest first. */
    private static void put(byte[] into, int at, int count, long value) {
        for (int i = at + count - 1; i >= at; i--, value >>= 8) {
            into[i] = (byte) value;
        }
    }

    private static long number(byte[] b, int from, int count) {
        long value = 0;
        for (int i = from; i < from + count; i++) {
            value = (value << 8) | (b[i] & 0xFF);
        }
        return value;
    }

    private static boolean allZero(byte[] b, int from, int to) {
        for (int i = from; i < to; i++) {
            if (b[i] != 0) {
                return false;
            }
        }
        return true;
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in lock");
        t.setDaemon(true);
        return t;
    }
}
