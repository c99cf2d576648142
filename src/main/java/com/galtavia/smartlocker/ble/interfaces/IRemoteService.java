/*
 * Declares the commands an app can give BleService; the service's binder field implements it and
 * onBind hands that binder out. Clients turn the IBinder back into this interface with
 * Stub.asInterface, which works because the Stub constructor attached itself under the descriptor.
 * Commands return at once; the lock's answers arrive through IRemoteCallback.
 */
package com.galtavia.smartlocker.ble.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * BleService's binder. Binder interface in the aidl shape, for use in one process.
 */
public interface IRemoteService extends IInterface {

    abstract class Stub extends Binder implements IRemoteService {
        private static final String DESCRIPTOR = "com.galtavia.smartlocker.ble.interfaces.IRemoteService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder of this process (null for a binder of another process). */
        public static IRemoteService asInterface(IBinder obj) {
            return obj == null ? null : (IRemoteService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * The new listener is told right away whether BLE is supported.
     */
    void registerCallback(IRemoteCallback cb) throws RemoteException;

    void unregisterCallback(IRemoteCallback cb) throws RemoteException;

    boolean isBleEnable() throws RemoteException;

    boolean isBleScaning() throws RemoteException;

    void setHighMode() throws RemoteException;

    /**
     * Reports bleScanError instead of scanning when Bluetooth is off.
     */
    void startBleScan() throws RemoteException;

    void stopBleScan() throws RemoteException;

    /**
     * Drops any current link first; bleStatus(1) follows once notifications are on.
     */
    void connectLock(String address) throws RemoteException;

    void disconnectLock() throws RemoteException;

    /**
     * Switches the EventBus posts of Bluetooth on/off changes on or off.
     */
    void listenBleState(boolean listen) throws RemoteException;

    void getLockStatus(double longitude, double latitude) throws RemoteException;

    void openLock(String phone, int timestamp, String encryptionInfo, int encryptionKey) throws RemoteException;

    void getLockRecord() throws RemoteException;

    void delLockRecord(String bikeTradeNo) throws RemoteException;

    void queryLockState() throws RemoteException;

    void modeControl(int mode, int type) throws RemoteException;

    /**
     * sendMrWu and sendMrWu1 send the same frame.
     */
    void sendMrWu() throws RemoteException;

    void sendMrWu1() throws RemoteException;
}
