package inno.remotebluetooth.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import inno.remotebluetooth.connect.Activity.DeviceListActivity;
import inno.remotebluetooth.connect.Activity.MainActivity;

import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Starts the app as Android does, in Robolectric: MainActivity is created, started and resumed,
 * and its screen is saved as target/main-screen.png; then its Connect button is tapped and the
 * device list that it opens is saved as target/device-list.png; last, the other phone connects
 * in and the remote screen is saved as target/remote-screen.png. Run with
 * mvn test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void start() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(phone).setName("Other phone");
        shadowOf(adapter).setBondedDevices(Collections.singleton(phone));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        save(main, "target/main-screen.png");

        main.findViewById(R.id.btnConnect).performClick();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class,
                shadowOf(main).getNextStartedActivity()).create().start().resume().visible().get();
        save(list, "target/device-list.png");

        BluetoothServerSocket server = ReflectionHelpers.getField(main.mChatService, "mServerSocket");
        shadowOf(server).deviceConnected(phone);
        Thread.sleep(500);
        save(main, "target/remote-screen.png");
    }

    private static void save(Activity activity, String path) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }
}
