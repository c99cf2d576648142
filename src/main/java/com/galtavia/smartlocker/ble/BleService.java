/*
 * Runs the Bluetooth link to one lock at a time. Binder calls from the app start and stop scans,
 * connect, and queue command frames. GATT callbacks drive each link through connect, service
 * discovery and enabling notifications, up to bleStatus(1). Outgoing frames are cut into 20-byte
 * pieces, and each finished write releases the next piece. Notified bytes are appended to a
 * buffer, cut into frames by receive and decoded by onFrame. Scan hits, link changes and decoded
 * replies go through report, which posts them to the main thread for all registered callbacks,
 * while link, queue and buffer state sits behind the service's monitor.
 */
package com.galtavia.smartlocker.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.galtavia.smartlocker.ble.event.BleStateChangeEvent;
import com.galtavia.smartlocker.ble.interfaces.IRemoteCallback;
import com.galtavia.smartlocker.ble.interfaces.IRemoteService;
import com.galtavia.smartlocker.ble.util.BleConfig;
import com.galtavia.smartlocker.ble.util.CmdUtil;
import com.galtavia.smartlocker.ble.util.Code;
import com.galtavia.smartlocker.ble.util.Decoder;
import com.galtavia.smartlocker.ble.util.LogUtil;
import com.galtavia.smartlocker.ble.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Talks to the bike locks: scans with BleScan, connects over GATT to the FFF0 service, writes the
 * CmdUtil frames to FFF1 and turns the frames the lock notifies on FFF2 into IRemoteCallback calls,
 * delivered on the main thread. Frames go both ways in pieces of at most 20 bytes.
 * <p>
 * Lock frames have the request layout 'g' 't' LEN OP payload CHK (CHK = XOR of OP and payload),
 * OP being the request's opcode and payload[0] a status: 0 done, else an ERRORS index. After a 0:
 * 0x81 version(2) keySerial(1) mac(6) vol(2); 0x86 phone(6, BCD) tradeNo(4) time(4, seconds)
 * transType(1) key(1) index(1) cap(1) vol(2), or nothing when no record is left (also the answer
 * to a delete); 0x90 1 open / 0 closed; 0x82 and 0x95 nothing. Numbers are big-endian, vol in
 * hundredths of a volt. 0x83 comes unasked: the lock was closed by hand (bleCmdReply CMD_CLOSE_BIKE).
 */
public class BleService extends Service {

    /** Id bleCmdReply carries when the lock was closed by hand (BleReply.isCloseBike). */
    public static final int CMD_CLOSE_BIKE = 0x12;

    /**
     * The three 16-bit ids FFF0, FFF1 and FFF2 placed in the Bluetooth base UUID;
     * onServicesDiscovered drops the link if the service, FFF1 or FFF2's config descriptor is
     * missing.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor: writing ENABLE_NOTIFICATION_VALUE
     * to it on FFF2 makes the lock push its replies, and the end of that write is when the link
     * counts as connected.
     */
    public static final UUID CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Lock status codes 1..5. */
    private static final String[] ERRORS = {"", "锁已开", "开锁数据错误", "内存分配失败", "内存空间不足", "电量不足"};

    /** sendMrWu/sendMrWu1 (no CmdUtil builder): the CMD_SEND_MR_WU id as opcode, no payload. */
    private static final byte[] MR_WU = {'g', 't', 0, CmdUtil.CMD_SEND_MR_WU, CmdUtil.CMD_SEND_MR_WU};

    /**
     * Matches the 20-byte value limit of the default ATT MTU (23 minus 3 header bytes).
     */
    private static final int PIECE = 20;
    private static final String TAG = "BleService";

    /**
     * The app's listeners; iterating them needs a beginBroadcast/finishBroadcast pair, which
     * report does.
     */
    private final RemoteCallbackList<IRemoteCallback> callbacks = new RemoteCallbackList<>();
    /**
     * Every listener call, the bleSupportFeature reply included, is posted here, so listeners
     * never run on a GATT or binder thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Outgoing pieces waiting behind the write in flight; cleared by drop and by a refused write.
     */
    private final LinkedList<byte[]> pieces = new LinkedList<>();
    /**
     * Notified bytes that do not yet form a whole frame; receive keeps only what follows the last
     * full frame.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private BluetoothAdapter adapter;
    private BleScan bleScan;
    private volatile boolean scanning;
    /**
     * Only while true does a Bluetooth on/off change reach EventBus.
     */
    private volatile boolean listenState;
    /**
     * True from handing a piece to writeCharacteristic until writeNext runs again; send starts
     * writeNext only when it is false.
     */
    private boolean writing;
    /**
     * The current link or null; GATT callbacks for any other link object are ignored, which
     * filters out links from earlier connects.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * MAC of the last connect attempt, reported with bleStatus; drop keeps it.
     */
    private String address = "";

    /**
     * One listener call, kept so report can replay it on each registered listener.
     */
    private interface Report {
        void to(IRemoteCallback cb) throws RemoteException;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A null adapter means no Bluetooth: isBleEnable, connect and registerCallback all check
        // for it.
        adapter = manager == null ? null : manager.getAdapter();
        // Static flag shared with other code; false since no link exists yet.
        BleConfig.isConnected = false;
        bleScan = new BleScan(adapter);
        bleScan.setOnScanCallbackListener(new BleScan.ScanCallbackListener() {
            @Override
            public void onBleData(BluetoothDevice device, String name, final int rssi, long timestamp) {
                // Index just past "bike:"; indexOf gives -1 when it is absent, so at becomes 4 and
                // the test below rejects the name. For "L1 bike:0123456789", indexOf is 3, at is
                // 8, and the name needs at least 18 characters.
                int at = name == null ? -1 : name.indexOf("bike:") + 5;
                if (at >= 5 && name.length() >= at + 10) {
                    // Exactly 10 characters are reported as the bike id; anything after them is
                    // ignored.
                    final String bike = name.substring(at, at + 10);
                    final String mac = device.getAddress();
                    report(new Report() {
                        @Override
                        public void to(IRemoteCallback cb) throws RemoteException {
                            cb.bleScanResult(bike, mac, rssi);
                        }
                    });
                }
            }
        });
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stateReceiver);
        scanning = false;
        // stopScan catches the IllegalStateException an adapter already off can cause, so the
        // teardown goes on to close the scanner and the link.
        stopScan();
        bleScan.close();
        disconnect();
        callbacks.kill();
        super.onDestroy();
    }

    private final IRemoteService.Stub binder = new IRemoteService.Stub() {
        @Override
        public void registerCallback(final IRemoteCallback cb) {
            callbacks.register(cb);
            // Worked out on the calling thread, then delivered only to the new listener, not to
            // all of them.
            final boolean feature = adapter != null && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        cb.bleSupportFeature(feature);
                    } catch (RemoteException e) {
                        LogUtil.Exec(e);
                    }
                }
            });
        }

        @Override
        public void unregisterCallback(IRemoteCallback cb) {
            callbacks.unregister(cb);
        }

        @Override
        public boolean isBleEnable() {
            return adapter != null && adapter.isEnabled();
        }

        @Override
        public boolean isBleScaning() {
            return scanning;
        }

        @Override
        public void setHighMode() {
            bleScan.setScanMode(ScanMode.HIGH);
        }

        @Override
        public void startBleScan() {
            // With Bluetooth off or absent, every listener gets the error through report and
            // scanning stays false.
            if (!isBleEnable()) {
                report(new Report() {
                    @Override
                    public void to(IRemoteCallback cb) throws RemoteException {
                        cb.bleScanError(StringUtils.parseScanCode(Code.ERROR_SCAN));
                    }
                });
                return;
            }
            scanning = true;
            bleScan.startLeScan();
        }

        @Override
        public void stopBleScan() {
            scanning = false;
            stopScan();
        }

        @Override
        public void connectLock(String address) {
            connect(address);
        }

        /** Callers are done with the lock (the unlock ended, failed or was given up, or the ride ended): the scan ends too. */
        @Override
        public void disconnectLock() {
            scanning = false;
            stopScan();
            disconnect();
        }

        @Override
        public void listenBleState(boolean listen) {
            listenState = listen;
        }

        @Override
        public void getLockStatus(double longitude, double latitude) {
            // Each command is queued only once service discovery has set writeCharacteristic;
            // before that, send logs and drops the frame, and no listener hears of it.
            send(CmdUtil.getBike(longitude, latitude));
        }

        @Override
        public void openLock(String phone, int timestamp, String encryptionInfo, int encryptionKey) {
            send(CmdUtil.openBike(phone, timestamp, encryptionInfo, encryptionKey));
        }

        @Override
        public void getLockRecord() {
            send(CmdUtil.getBikeRecord());
        }

        @Override
        public void delLockRecord(String bikeTradeNo) {
            send(CmdUtil.delBikeRecord(bikeTradeNo));
        }

        @Override
        public void queryLockState() {
            send(CmdUtil.queryLockState());
        }

        @Override
        public void modeControl(int mode, int type) {
            send(CmdUtil.modeControl(mode, type));
        }

        @Override
        public void sendMrWu() {
            // Both calls send the same five bytes: LEN 0 and the opcode repeated as check byte,
            // since the XOR of OP alone is OP.
            send(MR_WU);
        }

        @Override
        public void sendMrWu1() {
            send(MR_WU);
        }
    };

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the extra is missing; that and the TURNING states take the early return.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) {
                return;
            }
            if (state == BluetoothAdapter.STATE_OFF) {
                // Bluetooth going off ends any scan; the GATT link is not touched here.
                scanning = false;
                stopScan();
            }
            if (listenState) {
                // True means Bluetooth just came on, false that it went off.
                EventBus.getDefault().post(new BleStateChangeEvent(state == BluetoothAdapter.STATE_ON));
            }
        }
    };

    private void stopScan() {
        try {
            bleScan.stopLeScan();
        } catch (IllegalStateException e) {
            // the adapter is already off, which ends the scan
            LogUtil.E(TAG, "stop scan: " + e.getMessage());
        }
    }

    private synchronized void connect(final String mac) {
        // Any current link is dropped first, which posts bleStatus(0) with the previous address,
        // so listeners can see a 0 before the new attempt's 1; with no adapter a 0 goes out for
        // the requested MAC and nothing else happens.
        drop(gatt);
        if (adapter == null) {
            report(new Report() {
                @Override
                public void to(IRemoteCallback cb) throws RemoteException {
                    cb.bleStatus(0, mac);
                }
            });
            return;
        }
        address = mac;
        // autoConnect false makes a direct attempt; since the callbacks lock the same monitor this
        // method holds, gatt is already set when onConnectionStateChange compares against it.
        gatt = adapter.getRemoteDevice(mac).connectGatt(this, false, gattCallback);
    }

    private synchronized void disconnect() {
        BluetoothGatt link = gatt;
        if (link != null) {
            link.disconnect();
            // drop nulls gatt, so the STATE_DISCONNECTED callback that follows is ignored instead
            // of reporting a second time.
            drop(link);
        }
    }

    /** Ends the link (once) and reports it. */
    private synchronized void drop(BluetoothGatt link) {
        // Makes drop report once per link: a repeat call, or one for an older link, finds gatt
        // already changed.
        if (link == null || link != gatt) {
            return;
        }
        gatt = null;
        writeCharacteristic = null;
        writing = false;
        // Queued pieces and half-received bytes belong to the old link and must not reach the next
        // one.
        pieces.clear();
        received.reset();
        link.close();
        BleConfig.isConnected = false;
        // Taken now because a following connect can change address before the posted call runs.
        final String mac = address;
        report(new Report() {
            @Override
            public void to(IRemoteCallback cb) throws RemoteException {
                cb.bleStatus(0, mac);
            }
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt link, int status, int newState) {
            // Same monitor as connect and drop, so gatt can be compared and cleared without racing
            // a binder call.
            synchronized (BleService.this) {
                if (link != gatt) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    // Notifications need the discovered services; if discovery cannot even start,
                    // the link is ended.
                    if (!link.discoverServices()) {
                        drop(link);
                    }
                } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                    drop(link);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt link, int status) {
            synchronized (BleService.this) {
                // Null-safe lookups: any missing part leaves config or writeCharacteristic null,
                // and the check below drops the link.
                BluetoothGattService service = link.getService(SERVICE_UUID);
                BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
                BluetoothGattDescriptor config = notify == null ? null : notify.getDescriptor(CONFIG_UUID);
                writeCharacteristic = service == null ? null : service.getCharacteristic(WRITE_UUID);
                // setCharacteristicNotification only enables delivery on this side; the lock
                // starts notifying once the descriptor write below lands.
                if (link != gatt || writeCharacteristic == null || config == null || !link.setCharacteristicNotification(notify, true)) {
                    drop(link);
                    return;
                }
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // writeDescriptor only starts the write; its outcome comes in onDescriptorWrite.
                if (!link.writeDescriptor(config)) {
                    drop(link);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt link, BluetoothGattDescriptor descriptor, int status) {
            synchronized (BleService.this) {
                if (link != gatt) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    drop(link);
                    return;
                }
                // Only here is the link announced as ready, through bleStatus(1) and the shared
                // BleConfig flag and address.
                BleConfig.isConnected = true;
                BleConfig.address = address;
                final String mac = address;
                report(new Report() {
                    @Override
                    public void to(IRemoteCallback cb) throws RemoteException {
                        cb.bleStatus(1, mac);
                    }
                });
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt link, BluetoothGattCharacteristic characteristic, int status) {
            // Each finished write releases the next queued piece.
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt link, BluetoothGattCharacteristic characteristic) {
            // A notification can hold part of a frame or several frames; receive puts them back
            // together.
            receive(characteristic.getValue());
        }
    };

    /** Queues a frame in pieces of 20 bytes; one write is out at a time. */
    private synchronized void send(byte[] frame) {
        if (writeCharacteristic == null) {
            LogUtil.E(TAG, "not connected, frame dropped");
            return;
        }
        // A 23-byte frame becomes pieces of 20 and 3 bytes; an empty frame adds none.
        for (int i = 0; i < frame.length; i += PIECE) {
            pieces.add(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + PIECE)));
        }
        // While a write is in flight, its completion picks up the new pieces, so frames go out in
        // the order they were sent.
        if (!writing) {
            writeNext();
        }
    }

    private synchronized void writeNext() {
        // Cleared first so that an empty queue leaves writing false and the next send starts at
        // once.
        writing = false;
        byte[] piece = pieces.poll();
        if (piece == null || gatt == null) {
            return;
        }
        writing = true;
        writeCharacteristic.setValue(piece);
        // If the stack refuses the write, the pieces still queued are discarded, since the frame
        // can no longer arrive whole.
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            writing = false;
            pieces.clear();
        }
    }

    /** Joins the notified pieces into frames; drops bytes before a 'g' 't' and frames with a wrong check byte. */
    private synchronized void receive(byte[] data) {
        if (data == null) {
            return;
        }
        // The new bytes are appended and the whole buffer scanned again, so a frame split over
        // notifications is found once its last piece arrives.
        received.write(data, 0, data.length);
        byte[] bytes = received.toByteArray();
        int start = 0;
        // Five bytes is the smallest frame: 'g' 't' LEN OP CHK.
        while (bytes.length - start >= 5) {
            // Moves on one byte at a time until a 'g' 't' header lines up.
            if (bytes[start] != 'g' || bytes[start + 1] != 't') {
                start++;
                continue;
            }
            int len = bytes[start + 2] & 0xFF;
            // Frame not complete yet: stop here and keep it, from start, for the next
            // notification.
            if (bytes.length - start < len + 5) {
                break;
            }
            // body is OP plus LEN payload bytes, with the check byte right after; 'g' 't' 01 82 00
            // 82 gives body {82 00} and check 82, the XOR of 82 and 00.
            byte[] body = Arrays.copyOfRange(bytes, start + 3, start + 4 + len);
            // LEN 0 frames are skipped since onFrame reads a status byte, and a frame with a wrong
            // check byte is passed over.
            if (len > 0 && Decoder.checkCode(body) == bytes[start + 4 + len]) {
                onFrame(body);
            }
            // The frame's bytes are consumed whether it was passed on or not.
            start += len + 5;
        }
        received.reset();
        // Only the unconsumed tail is kept; when start equals bytes.length the buffer ends up
        // empty.
        received.write(bytes, start, bytes.length - start);
    }

    /** body: OP status fields. */
    private void onFrame(final byte[] body) {
        int op = body[0] & 0xFF;
        // Read signed: a status of 0x80 or more is negative and gets an empty message below.
        final int status = body[1];
        // Maps the opcode to the CmdUtil id callers know; any other opcode maps to 0.
        final int cmd = op == 0x81 ? CmdUtil.CMD_GET_BIKE : op == 0x82 ? CmdUtil.CMD_OPEN_BIKE
                : op == 0x86 ? CmdUtil.CMD_GET_RECORD : op == 0x83 ? CMD_CLOSE_BIKE : 0;
        // Mode-control replies report success as status 0 and never take the error path.
        if (op == 0x95) {
            report(new Report() {
                @Override
                public void to(IRemoteCallback cb) throws RemoteException {
                    cb.bleModeControl(status == 0);
                }
            });
        } else if (status != 0) {
            // Status 5 gives ERRORS[5]; values outside 1..5 give an empty text.
            final String msg = status > 0 && status < ERRORS.length ? ERRORS[status] : "";
            report(new Report() {
                @Override
                public void to(IRemoteCallback cb) throws RemoteException {
                    cb.bleCmdError(cmd, msg);
                }
            });
        } else if (op == 0x81) {
            // Fields start at body[2], after OP and status; the version is two bytes big-endian,
            // so 01 0A gives 266.
            final String version = String.valueOf(number(body, 2, 2));
            final String keySerial = String.valueOf(body[4] & 0xFF);
            // Six bytes as colon-joined upper-case hex, such as AA:BB:CC:DD:EE:FF.
            final String mac = hex(body, 5, 11, ":");
            final String vol = volts(body, 11);
            report(new Report() {
                @Override
                public void to(IRemoteCallback cb) throws RemoteException {
                    cb.bleGetBike(version, keySerial, mac, vol);
                }
            });
        } else if (op == 0x86 && body.length >= 22) {
            // BCD digits read back as hex text: six bytes give twelve digits.
            final String phone = hex(body, 2, 8, "");
            final String tradeNo = hex(body, 8, 12, "");
            final String time = String.valueOf(number(body, 12, 4));
            final String transType = hex(body, 16, 17, "");
            final String key = hex(body, 17, 18, "");
            final String index = String.valueOf(body[18] & 0xFF);
            final String cap = String.valueOf(body[19] & 0xFF);
            final String vol = volts(body, 20);
            report(new Report() {
                @Override
                public void to(IRemoteCallback cb) throws RemoteException {
                    cb.bleGetRecord(phone, tradeNo, time, transType, key, index, cap, vol);
                }
            });
        } else if (op == 0x90) {
            // body[2] follows the status byte, and only the value 1 counts as open.
            final boolean open = body[2] == 1;
            report(new Report() {
                @Override
                public void to(IRemoteCallback cb) throws RemoteException {
                    cb.bleQueryLockState(open);
                }
            });
        } else if (cmd != 0) {
            report(new Report() {
                @Override
                public void to(IRemoteCallback cb) throws RemoteException {
                    cb.bleCmdReply(cmd);
                }
            });
        }
    }

    /**
     * Reads count bytes as an unsigned big-endian number; 01 9A gives (1 << 8) | 154 = 410.
     */
    private static long number(byte[] b, int from, int count) {
        long value = 0;
        for (int i = from; i < from + count; i++) {
            value = (value << 8) | (b[i] & 0xFF);
        }
        return value;
    }

    private static String volts(byte[] b, int from) {
        // Two bytes in hundredths of a volt: 410 becomes 4.1 before StringUtils formats it.
        return StringUtils.formatVolDouble(number(b, from, 2) / 100.0);
    }

    /**
     * Bytes from from to to - 1 as two-digit upper-case hex joined by separator; 12 34 with ":"
     * gives 12:34.
     */
    private static String hex(byte[] b, int from, int to, String separator) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < to; i++) {
            text.append(i > from ? separator : "").append(String.format("%02X", b[i] & 0xFF));
        }
        return text.toString();
    }

    /** Calls every registered callback on the main thread. */
    private void report(final Report report) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only one broadcast may be open on a RemoteCallbackList at a time; the lock keeps
                // begin/finish pairs from overlapping.
                synchronized (callbacks) {
                    int n = callbacks.beginBroadcast();
                    for (int i = 0; i < n; i++) {
                        try {
                            // A RemoteException from one listener is logged and the rest still get
                            // the call.
                            report.to(callbacks.getBroadcastItem(i));
                        } catch (RemoteException e) {
                            LogUtil.Exec(e);
                        }
                    }
                    callbacks.finishBroadcast();
                }
            }
        });
    }
}
