/*
 * These tests drive MainActivity through the link with the other phone, using the PeerPhone
 * helpers. The link is either accepted on the app's server socket or made by the app to a chosen
 * address. Each test then leaves the remote screen in one way: the back key, the undo button, a
 * main_screen line from the peer, a dropped stream, or a connect attempt that fails. Each test
 * ends by waiting for the main fragment and a listening server socket.
 */
package inno.remotebluetooth.connect.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import inno.remotebluetooth.connect.R;
import inno.remotebluetooth.connect.utils.BluetoothChatService;

public class LinkTest extends PeerPhone {

    /**
     * Passing the server socket from before the link checks that a new listener was opened, not
     * that the old one stayed; passing null only asks that some listener exists. until gives up
     * after 5 seconds.
     */
    void assertMainScreenListening(BluetoothServerSocket before) throws Exception {
        until(() -> shown() instanceof MainFragment && listening() != null && listening() != before);
    }

    @Test
    public void peerConnectingInClosesTheDeviceListAndBackReturnsBothToMain() throws Exception {
        activity.findViewById(R.id.btnConnect).performClick();
        // The list is built from the intent MainActivity recorded, so it is open while the peer
        // connects in.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        BluetoothServerSocket server = listening();
        BluetoothSocket socket = connectIn();
        assertTrue(list.isFinishing());

        // The key goes only to MainActivity, and the test expects it to tell the peer to leave as
        // well as to return locally.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("main_screen\n", received(socket));
        assertMainScreenListening(server);
    }

    @Test
    public void chosenAddressIsConnectedToAndGoToMainReturnsToMain() throws Exception {
        activity.findViewById(R.id.btnConnect).performClick();
        // This plays the device list's result as if the peer's address had been picked.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, peer.getAddress()));
        // The test expects this to be the socket the app connected on, looked up by the service
        // UUID.
        BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(BluetoothChatService.MY_UUID);
        until(() -> shown() instanceof RemmoteFragment);
        assertTrue(socket.isConnected());

        send(socket, "main_screen\n");
        assertMainScreenListening(null);
    }

    @Test
    public void undoButtonSendsGoToMain() throws Exception {
        BluetoothSocket socket = connectIn();
        activity.findViewById(R.id.mImg_undo).performClick();
        assertEquals("main_screen\n", received(socket));
        assertMainScreenListening(null);
    }

    @Test
    public void droppedLinkReturnsToMainListening() throws Exception {
        BluetoothServerSocket server = listening();
        BluetoothSocket socket = connectIn();
        // Closing the feeder ends the app's input stream, which the app sees as a lost link.
        shadowOf(socket).getInputStreamFeeder().close();
        assertMainScreenListening(server);
    }

    @Test
    public void failedConnectStaysOnMainListening() throws Exception {
        BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(BluetoothChatService.MY_UUID);
        // blockConnect holds the app's connect open, so the state between choosing and failing can
        // be checked.
        shadowOf(socket).blockConnect();
        activity.findViewById(R.id.btnConnect).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, peer.getAddress()));
        // While it is connecting out, the app is expected to hold no server socket.
        assertTrue(listening() == null);
        // the peer does not answer: the attempt fails
        socket.close();
        assertMainScreenListening(null);
    }
}
