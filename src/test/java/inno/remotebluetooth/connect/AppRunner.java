package inno.remotebluetooth.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import inno.remotebluetooth.connect.Activity.DeviceListActivity;
import inno.remotebluetooth.connect.Activity.MainActivity;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does, in Robolectric: MainActivity is created, started and resumed,
 * and its screen is saved as target/main-screen.png; then its Connect button is tapped and the
 * device list that it opens is saved as target/device-list.png. Run with
 * mvn test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void start() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        save(main, "target/main-screen.png");

        main.findViewById(R.id.btnConnect).performClick();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class,
                shadowOf(main).getNextStartedActivity()).create().start().resume().visible().get();
        save(list, "target/device-list.png");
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
