/*
 * Declares the events BleService delivers to the app: scan hits, link status, and decoded lock
 * replies as strings, numbers and flags. BleService calls them only from posted main-thread
 * runnables and logs a RemoteException per listener. Stub attaches an implementation to its own
 * binder under the descriptor, so an app listener can be passed to registerCallback as it is.
 */
package com.galtavia.smartlocker.ble.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What BleService reports to the app. Binder interface in the aidl shape, for use in one process.
 */
public interface IRemoteCallback extends IInterface {

    abstract class Stub extends Binder implements IRemoteCallback {
        private static final String DESCRIPTOR = "com.galtavia.smartlocker.ble.interfaces.IRemoteCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Sent once to each new listener: true only with an adapter and the BLE system feature.
     */
    void bleSupportFeature(boolean isFeature) throws RemoteException;

    /**
     * name is the 10 characters after "bike:" in the advertised name; address is the device MAC.
     */
    void bleScanResult(String name, String address, int rssi) throws RemoteException;

    void bleScanError(String error) throws RemoteException;

    /**
     * status 1 once notifications are on; 0 when a link ends or there is no adapter; address is
     * the lock's MAC.
     */
    void bleStatus(int status, String address) throws RemoteException;

    /**
     * cmd is a CmdUtil id, or 0 for an unmapped opcode; msg is the lock's status text, empty for
     * codes outside 1..5.
     */
    void bleCmdError(int cmd, String msg) throws RemoteException;

    void bleGetBike(String version, String keySerial, String mac, String vol) throws RemoteException;

    void bleGetRecord(String phone, String bikeTradeNo, String timestamp, String transType, String mackey,
                      String index, String Cap, String Vol) throws RemoteException;

    /**
     * true when the lock reports open.
     */
    void bleQueryLockState(boolean state) throws RemoteException;

    void bleQueryRuningStatus(String timestamp, String vol, boolean buzzerState, boolean elecState, int recordNum) throws RemoteException;

    void bleGyroCollect(int state) throws RemoteException;

    /**
     * true when the lock answered with status 0.
     */
    void bleModeControl(boolean control) throws RemoteException;

    void bleFetchController(double vol, double elec, double speed, int freq, int fault, boolean collect,
                            boolean control, int mode, double ride) throws RemoteException;

    void bleFetchBms(double temp, int leftVolume, int loop, int maxInterval, int currentInterval, int maxVolume,
                     int soc, int bmsVol, int bmsElec) throws RemoteException;

    void bleControllerBms(String controller, String bms) throws RemoteException;

    void bleActivateState(int state) throws RemoteException;

    void bleBatteryControlState(int state) throws RemoteException;

    /**
     * cmd is CMD_OPEN_BIKE, CMD_GET_RECORD (no record left) or BleService.CMD_CLOSE_BIKE.
     */
    void bleCmdReply(int cmd) throws RemoteException;

    void controllerPowerCallBack(boolean isSuccess) throws RemoteException;
}
