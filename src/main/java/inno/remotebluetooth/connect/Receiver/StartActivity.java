/*
 * A broadcast receiver whose onReceive handler does nothing, so every broadcast delivered to it is
 * ignored.
 */
package inno.remotebluetooth.connect.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartActivity extends BroadcastReceiver{
	@Override
    public void onReceive(Context context, Intent intent) {
    }
}
