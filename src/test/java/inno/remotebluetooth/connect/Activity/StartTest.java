/*
 * One test checks startup with Bluetooth enabled: MainActivity shows the main fragment in its
 * container, and the Connect button starts DeviceListActivity.
 */
package inno.remotebluetooth.connect.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import inno.remotebluetooth.connect.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnMainScreenAndConnectOpensDeviceList() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);

        activity.findViewById(R.id.btnConnect).performClick();
        // Robolectric records the started intent instead of opening the activity, so only its
        // target class is checked.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), started.getComponent().getClassName());
    }
}
