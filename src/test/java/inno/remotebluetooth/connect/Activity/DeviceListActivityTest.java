/*
 * Tests the device picker under Robolectric's shadowed adapter, with one named bonded device and
 * one discovered device that has no name. Each test starts discovery, delivers ACTION_FOUND and
 * idles the main looper so the receiver runs. It then checks the rows, the activity's result, the
 * bond dialog or the Start/Stop button.
 */
package inno.remotebluetooth.connect.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import inno.remotebluetooth.connect.R;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private BluetoothAdapter adapter;
    private BluetoothDevice bonded;
    private BluetoothDevice found;

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Created with a fixed MAC address so the result extra can be compared as text.
        bonded = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(bonded).setName("Bonded phone");
        Set<BluetoothDevice> set = new LinkedHashSet<BluetoothDevice>();
        set.add(bonded);
        // A LinkedHashSet keeps the bonded devices in insertion order.
        shadowOf(adapter).setBondedDevices(set);
        // Never bonded and given no name, so its row shows the placeholder name and a Bond button.
        found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
    }

    private DeviceListActivity startWithDiscoveredDevice() {
        // setup drives the activity through create, start and resume.
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        activity.findViewById(R.id.btnStartStop).performClick();
        assertTrue(adapter.isDiscovering());
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        // Broadcasts are delivered on the main looper, so it must be idled before the list
        // reflects them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static TextView row(DeviceListActivity activity, int position, int id) {
        ListView list = (ListView) activity.findViewById(R.id.paired_devices);
        // Builds the row view straight from the adapter, since the ListView is not laid out in the
        // test.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void listsBondedFirstThenDiscoveredAndReturnsTheChosenAddress() {
        DeviceListActivity activity = startWithDiscoveredDevice();
        ListView list = (ListView) activity.findViewById(R.id.paired_devices);
        // Bonded devices come first, then discovered ones.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bonded phone", row(activity, 0, R.id.txt_DeviceName).getText().toString());
        assertEquals("Connect", row(activity, 0, R.id.btn_bond).getText().toString());
        assertEquals("Name unavailable", row(activity, 1, R.id.txt_DeviceName).getText().toString());
        assertEquals("Bond", row(activity, 1, R.id.btn_bond).getText().toString());

        // Connect on a bonded row ends the picker with RESULT_OK and the address, and cancels
        // discovery.
        row(activity, 0, R.id.btn_bond).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("00:11:22:33:44:55",
                shadowOf(activity).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void tappingARowReturnsItsAddress() {
        DeviceListActivity activity = startWithDiscoveredDevice();
        ListView list = (ListView) activity.findViewById(R.id.paired_devices);
        // A tap on row 1 returns the discovered device's address, without bonding.
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("66:77:88:99:AA:BB",
                shadowOf(activity).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void bondAsksToBondAndWaitsForTheAclConnection() {
        // With createBond reporting success, Bond shows a progress dialog and keeps the picker
        // open.
        shadowOf(found).setCreatedBond(true);
        DeviceListActivity activity = startWithDiscoveredDevice();
        row(activity, 1, R.id.btn_bond).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The ACL connection for the same device closes the dialog.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refusedBondShowsNoDialog() {
        DeviceListActivity activity = startWithDiscoveredDevice();
        row(activity, 1, R.id.btn_bond).performClick();
        // By default the shadow's createBond is expected to report failure, so no dialog appears.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void secondTapStopsDiscoveryAndCancelLeavesCancelled() {
        DeviceListActivity activity = startWithDiscoveredDevice();
        // The button reads Stop while discovering and Start after a second tap.
        assertEquals("Stop", ((TextView) activity.findViewById(R.id.btnStartStop)).getText().toString());
        activity.findViewById(R.id.btnStartStop).performClick();
        assertFalse(adapter.isDiscovering());
        assertEquals("Start", ((TextView) activity.findViewById(R.id.btnStartStop)).getText().toString());

        // textView1 ends the picker with RESULT_CANCELED.
        activity.findViewById(R.id.textView1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void discoveryFinishedAfterStopKeepsOneTimerAndTheNextStartScans() {
        DeviceListActivity activity = startWithDiscoveredDevice();
        activity.findViewById(R.id.btnStartStop).performClick();
        // The field is read directly to check that a late ACTION_DISCOVERY_FINISHED, after Stop,
        // does not replace the timer.
        Timer timer = activity.mTimer;
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(timer, activity.mTimer);

        // A later Start must still begin discovery.
        activity.findViewById(R.id.btnStartStop).performClick();
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void startWithBluetoothOffShowsToastAndCloses() {
        // With Bluetooth off, Start shows a toast and the picker finishes.
        shadowOf(adapter).setEnabled(false);
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        activity.findViewById(R.id.btnStartStop).performClick();
        assertEquals("Make bluetooth enable.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
