// Stands in for the phone's Bluetooth switch under Robolectric: turning it off or on is announced and drops the lock links.
package standin.lock;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Robolectric's adapter plus what it lacks: the ACTION_STATE_CHANGED broadcast when Bluetooth
 * turns on or off, and links that end when it turns off.
 */
@Implements(BluetoothAdapter.class)
public class ShadowLockAdapter extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean enable() {
        boolean wasOn = isEnabled();
        boolean done = super.enable();
        if (!wasOn) {
            announce(BluetoothAdapter.STATE_ON);
        }
        return done;
    }

    @Implementation
    @Override
    protected boolean disable() {
        boolean wasOn = isEnabled();
        StandInLock.dropLinks();
        boolean done = super.disable();
        if (wasOn) {
            announce(BluetoothAdapter.STATE_OFF);
        }
        return done;
    }

    private static void announce(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }
}
