/*
 * Runs a delayed, restartable Bluetooth LE scan and forwards only matching advertisements to one
 * registered listener. startLeScan tears down any running scan and both timers, then a Timer
 * thread runs ScanBleTask after 400 ms, which picks the scanner API by SDK level and sets the
 * shared mScanning flag. Both callback classes turn each result into a device, name, rssi and
 * wall-clock timestamp and hand it to onBleScan, which filters before calling the listener. On the
 * pre-21 path a restart task re-runs startLeScan every two minutes while mScanning stays true, and
 * stopLeScan or close end the cycle.
 */
package com.galtavia.smartlocker.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;

import com.galtavia.smartlocker.ble.util.BleConfig;
import com.galtavia.smartlocker.ble.util.LOG;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @className BleScan
 * @classDescription Manager for scan ble device
 */
public class BleScan {

    private final String TAG = BleScan.class.getSimpleName();

    /**
     * Used only on API 21+, where getScanFilters builds one service-UUID filter per entry, so the
     * system drops devices that do not advertise this service.
     */
    private static final String serviceUUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final UUID[] serviceUuids = {UUID.fromString(serviceUUID)};

    /**
     * Matched against the device's own name in onBleScan, not the name parsed from the
     * advertisement, so a device passes only when its name contains "bike:".
     */
    private static final String REG = "bike:";

    /**
     * unit millisecond
     */
    private static final int SCAN_RESTART_TIME = 2 * 60 * 1000;

    private BleScanCallback mScanCallback;
    private LeScanCallback mLeScanCallback;

    /**
     * Set by ScanBleTask before starting and cleared atomically by closeScan, so stop code runs
     * once and late results arriving after a stop are dropped in onBleScan.
     */
    private AtomicBoolean mScanning = new AtomicBoolean(false);
    private BluetoothAdapter btAdapter;

    /**
     * The Scanning Client mode
     */
    private int scanMode = ScanMode.LOW;

    /**
     * Each start or reset makes a fresh Timer, because a cancelled java.util.Timer cannot schedule
     * again; the cancel methods null both timer and task.
     */
    private Timer timerScan;
    private ScanBleTask scanTask;

    private Timer timerScanRestart;
    private ScanTimeRestartTask restartTask;

    /**
     * May be null, in which case matching results are logged but not delivered; close sets it back
     * to null.
     */
    private ScanCallbackListener onScanCallbackListener;

    public BleScan(BluetoothAdapter btAdapter) {
        this.btAdapter = btAdapter;
    }

    /**
     * Start scanning device after a short delay
     */
    public void startLeScan() {
        // Cancelling the restart timer and any pending start first, then closing the active scan,
        // keeps at most one scan and one pending start alive when this is called repeatedly.
        cancelScanRestartTime();
        cancelScanTime();
        closeScan();

        timerScan = new Timer();
        scanTask = new ScanBleTask();
        // The 400 ms delay means scanning begins on the Timer thread, not the caller's; mScanning
        // stays false until then, so results are not delivered before the task runs.
        timerScan.schedule(scanTask, 400);
    }

    /**
     * Stop scanning device
     */
    public void stopLeScan() {
        cancelScanRestartTime();
        cancelScanTime();
        closeScan();
    }

    private void closeScan() {
        // compareAndSet makes a stop happen only when a scan was marked running, so calling stop
        // twice or before any start does nothing.
        if (mScanning.compareAndSet(true, false)) {
            if (btAdapter != null) {
                if (Build.VERSION.SDK_INT >= 21) {
                    if (mScanCallback != null && mScanCallback.callback != null) {
                        if (btAdapter.getBluetoothLeScanner() != null) {
                            btAdapter.getBluetoothLeScanner().stopScan(mScanCallback.callback);
                            // Flushing after stopScan asks the scanner to deliver any batched
                            // results still held for this callback.
                            btAdapter.getBluetoothLeScanner().flushPendingScanResults(mScanCallback.callback);
                        }
                    }
                } else {
                    if (mLeScanCallback != null) {
                        btAdapter.stopLeScan(mLeScanCallback);
                    }
                }
            }
        }
    }

    /**
     * To release the memory
     */
    public void close() {
        cancelScanTime();
        cancelScanRestartTime();
        closeScan();

        // Dropping the callbacks is allowed because ScanBleTask recreates them lazily on the next
        // start.
        onScanCallbackListener = null;
        mLeScanCallback = null;
        mScanCallback = null;
    }

    private void cancelScanTime() {
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }

        if (timerScan != null) {
            timerScan.cancel();
            timerScan = null;
        }
    }

    private void cancelScanRestartTime() {
        if (restartTask != null) {
            restartTask.cancel();
            restartTask = null;
        }

        if (timerScanRestart != null) {
            timerScanRestart.cancel();
            timerScanRestart = null;
        }
    }

    /**
     * Replaces any pending restart with one due in SCAN_RESTART_TIME ms (2 × 60 × 1000 = 120000);
     * only the pre-21 start path calls it internally.
     */
    public void scanTimeOutReset() {
        cancelScanRestartTime();

        timerScanRestart = new Timer();
        restartTask = new ScanTimeRestartTask();
        timerScanRestart.schedule(restartTask, SCAN_RESTART_TIME);
    }

    private void onBleScan(BluetoothDevice device, String name, int rssi, long timestamp) {
        // The four checks run left to right: a result passes only while no connection is flagged,
        // a scan is marked running, and the device name is non-null and contains REG; the name
        // argument itself may be null or empty.
        if (!BleConfig.isConnected && mScanning.get() && device.getName() != null && device.getName().contains(REG)) {
            LOG.E(TAG, "name = " + name + " address = " + device.getAddress() + " rssi: " + rssi + " isConnected: " + BleConfig.isConnected);
            if (onScanCallbackListener != null) {
                onScanCallbackListener.onBleData(device, name, rssi, timestamp);
            }
        }
    }

    /**
     * Set scan mode,LOW_POWER or HIGH_POWER
     */
    public void setScanMode(int mode) {
        this.scanMode = mode;
    }

    public void setOnScanCallbackListener(ScanCallbackListener callback) {
        this.onScanCallbackListener = callback;
    }

    /**
     * Ble scan chanllback for Android 5.0 or higher
     */
    private class BleScanCallback {

        @TargetApi(21)
        BleScanCallback() {

        }

        @TargetApi(21)
        private ScanCallback callback = new ScanCallback() {

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                long timestamp = System.currentTimeMillis();
                BluetoothDevice device = result.getDevice();
                int rssi = result.getRssi();
                ScanRecord record = result.getScanRecord();
                String name = "";
                if (record != null) {
                    name = record.getDeviceName();
                }
                BleScan.this.onBleScan(device, name, rssi, timestamp);
            }
        };
    }

    /**
     * Ble callback for scan for Android 4.4,4.4W and 4.3
     */
    @TargetApi(18)
    private class LeScanCallback implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            long timestamp = System.currentTimeMillis();
            BleScan.this.onBleScan(device, parseDevicename(scanRecord), rssi, timestamp);
        }

        /**
         * Walks the advertisement as length-type-data entries and keeps the data of the last
         * shortened (0x08) or complete (0x09) local name entry, returning null if none is found.
         * Example: bytes 05 09 'a' 'b' 'c' 'd' 00 give len 4, type 09, name "abcd", then the 00
         * length stops the loop.
         */
        private String parseDevicename(byte[] scanRecord) {
            String mDeviceName = null;

            // According to BLE protocol, the first byte is the length of the
            // bytes.
            // The second byte represents the type, and after that is the
            // content
            // according to the type. And then iterating the next byte is the
            // length of the second content.

            if (scanRecord != null) {
                int index = 0;
                while (index < scanRecord.length) {
                    if ((scanRecord[index++] & 0xff) == 0x00) {
                        break;
                    }
                    // The length byte counts the type byte too, so one is subtracted to get the
                    // data size; a length byte of 1 yields an empty entry.
                    int len = (scanRecord[index - 1] & 0xff) - 1;
                    // index now points at the type byte, so length - index - 1 is how many data
                    // bytes remain; an entry that claims more ends parsing instead of reading past
                    // the array.
                    if (len > scanRecord.length - index - 1) {
                        break;
                    }
                    int type = scanRecord[index++] & 0xff;

                    switch (type) {
                        case 0x08:
                        case 0x09:
                            mDeviceName = new String(extractBytes(scanRecord, index, len));
                            break;
                    }
                    // Skips this entry's data whether or not it was a name, leaving index on the
                    // next length byte.
                    index += len;
                }
            }
            return mDeviceName;
        }

        private byte[] extractBytes(byte[] scanRecord, int start, int length) {
            byte[] bytes = new byte[length];
            System.arraycopy(scanRecord, start, bytes, 0, length);
            return bytes;
        }
    }

    private class ScanBleTask extends TimerTask {

        @Override
        public void run() {
            LOG.D(TAG, "&&&&&&&&&&& btAdapter.startLeScan");

            if (btAdapter != null) {
                // The flag is raised before the API call so that results arriving immediately pass
                // the mScanning check in onBleScan.
                mScanning.set(true);

                if (Build.VERSION.SDK_INT >= 21) {
                    if (mScanCallback == null) {
                        mScanCallback = new BleScanCallback();
                    }

                    if (btAdapter.getBluetoothLeScanner() != null) {

                        ScanSettings setting;

                        // Any mode other than HIGH, including unknown values, falls back to
                        // low-power scanning.
                        switch (scanMode) {
                            case ScanMode.LOW:
                                setting = getLowScanSetting();
                                break;
                            case ScanMode.HIGH:
                                setting = getHighScanSetting();
                                break;
                            default:
                                setting = getLowScanSetting();
                                break;
                        }
                        btAdapter.getBluetoothLeScanner().startScan(getScanFilters(), setting, mScanCallback.callback);
                    }
                } else {
                    if (mLeScanCallback == null) {
                        mLeScanCallback = new LeScanCallback();
                    }

                    btAdapter.startLeScan(mLeScanCallback);

                    // Only this path arms the two-minute restart, which re-runs startLeScan while
                    // the flag is still set.
                    scanTimeOutReset();
                }
            }
        }
    }

    @TargetApi(21)
    private List<ScanFilter> getScanFilters() {
        List<ScanFilter> filters = new ArrayList<ScanFilter>();
        if (serviceUuids != null && serviceUuids.length > 0) {
            for (UUID serviceUuid : serviceUuids) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceUuid)).build());
            }
            return filters;
        } else {
            return filters;
        }
    }

    @TargetApi(21)
    private ScanSettings getHighScanSetting() {
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    }

    @TargetApi(21)
    private ScanSettings getLowScanSetting() {
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
    }

    private class ScanTimeRestartTask extends TimerTask {

        @Override
        public void run() {
            LOG.D(TAG, "scan restart : " + mScanning.get());
            // When this task calls startLeScan, that cancels this task's own timer; Timer.cancel
            // lets the running task finish, and a new restart is armed by the next ScanBleTask on
            // the pre-21 path.
            if (mScanning.get()) {
                BleScan.this.startLeScan();
            }
        }
    }

    /**
     * name can be null (no name entry before API 21) or empty or null on API 21+; timestamp is
     * System.currentTimeMillis at receipt.
     */
    public interface ScanCallbackListener {
        void onBleData(BluetoothDevice device, String name, int rssi, long timestamp);
    }

}
