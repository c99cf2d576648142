// Stands in for the phone's Bluetooth LE scanner under Robolectric: it hears the stand-in locks' advertising.
package standin.lock;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.List;

/**
 * Robolectric's scanner plus what it lacks: results that follow the locks' advertising (a lock
 * goes silent while an app is connected to it, and its flag changes as records come and go) while
 * the scan runs.
 */
@Implements(BluetoothLeScanner.class)
public class ShadowLockScanner extends ShadowBluetoothLeScanner {

    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters, settings, callback);
        StandInLock.scan(callback, filters, true);
    }

    @Implementation
    @Override
    protected void stopScan(ScanCallback callback) {
        super.stopScan(callback);
        StandInLock.scan(callback, null, false);
    }
}
