package inno.remotebluetooth.connect.Activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import inno.remotebluetooth.connect.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * A phone running the app, and the other phone played through the sockets' streams: a peer that
 * connects in on the server socket the app listens on, or the socket that the app connects with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PeerPhone {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    BluetoothDevice peer;

    @Before
    public void setUp() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        peer = adapter.getRemoteDevice("00:11:22:33:44:55");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    BluetoothServerSocket listening() {
        return ReflectionHelpers.getField(activity.mChatService, "mServerSocket");
    }

    /** A peer connects in, and both sides show the remote screen. */
    BluetoothSocket connectIn() throws Exception {
        BluetoothSocket socket = shadowOf(listening()).deviceConnected(peer);
        until(() -> shown() instanceof RemmoteFragment);
        return socket;
    }

    static void send(BluetoothSocket socket, String text) throws Exception {
        shadowOf(socket).getInputStreamFeeder().write(text.getBytes("UTF-8"));
        shadowOf(socket).getInputStreamFeeder().flush();
    }

    /** What the app has written to the peer so far. */
    static String received(BluetoothSocket socket) throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (sink.available() > 0) {
            bytes.write(sink.read());
        }
        return bytes.toString("UTF-8");
    }
}
