// Stands in for the phone's GATT link under Robolectric: the app's writes and closes reach the stand-in lock.
package standin.lock;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Robolectric's GATT client plus what it lacks: a peer. Each write is handed to the lock (before
 * the write callback, so the pieces keep their order); disconnect and close end the lock's link.
 */
@Implements(BluetoothGatt.class)
public class ShadowLockGatt extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt gatt;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        StandInLock.written(gatt, characteristic.getValue());
        return super.writeCharacteristic(characteristic);
    }

    @Implementation
    @Override
    protected void disconnect() {
        super.disconnect();
        StandInLock.closed(gatt);
    }

    @Implementation
    @Override
    protected void close() {
        super.close();
        StandInLock.closed(gatt);
    }
}
