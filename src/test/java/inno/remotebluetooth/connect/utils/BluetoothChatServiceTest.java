/*
 * One test checks that the service's reading side splits the stream into newline-ended commands. A
 * command cut across two reads arrives joined, and each command is posted once as a MESSAGE_READ
 * to the given handler.
 */
package inno.remotebluetooth.connect.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothChatServiceTest {

    @Test
    public void eachCommandArrivesWholeAndOnceHoweverTheReadsSplitThem() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        final List<Object> commands = new ArrayList<Object>();
        // The handler runs on the main looper, and only when the test idles it, so commands is
        // changed only on the test thread.
        BluetoothChatService service = new BluetoothChatService(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == BluetoothChatService.MESSAGE_READ) {
                    commands.add(msg.obj);
                }
            }
        });
        service.start();
        BluetoothServerSocket server = ReflectionHelpers.getField(service, "mServerSocket");
        BluetoothSocket socket = shadowOf(server).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));

        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        // Camera has no newline, and the pause lets it be read alone; the expected CameraOpen
        // shows the fragment is held until the rest of its line arrives.
        feeder.write("Camera".getBytes("UTF-8"));
        feeder.flush();
        Thread.sleep(50);
        feeder.write("Open\nzoomin\nImage captured\n".getBytes("UTF-8"));
        feeder.flush();
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 seconds for three commands, then the later sleep and idle give any extra
        // or repeated message time to arrive and break the exact match.
        while (commands.size() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        service.stop();
        assertEquals(List.of("CameraOpen", "zoomin", "Image captured"), commands);
    }
}
