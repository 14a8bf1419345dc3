/*
 * Holds process-wide shared values: preference file and key names, string tokens for camera and
 * music actions, mutable flags, the selected Bluetooth device and the app's storage paths. Apart
 * from the three PREF_ names and Camera, every field is public static and non-final, so any class
 * can read or reassign it, and the change is seen by all other readers in the process.
 */
package inno.remotebluetooth.connect.cons;

import android.bluetooth.BluetoothDevice;
import android.os.Environment;

public class Const {
    public static final String PREF_FILE = "Bluetooth_PREF";
    public static final String PREF_IMAGE_DATA = "mydata";
    public static final String PREF_CameraType = "camera";
    /**
     * Non-final, so reassigning one of these tokens changes the value every later reader gets.
     */
    public static String CameraOpen = "CameraOpen";
    public static String CameraCapture = "Image captured";
    public static String CameraFlash = "Flash";
    public static String CameraFront = "FrontCamera";
    public static String CameraZoomin = "zoomin";
    public static String CameraZoomout = "zoomout";
    public static String VideoRecordStart = "Video Start";
    public static String VideoFlash = "Video Tourch";

    public static final int Camera = 100;

    public static String PlaySongs = "PlaySongs";
    public static String PauseSongs = "PauseSongs";
    public static String NextSong = "NextSong";
    public static String PreviousSongs = "SongsPlay";
    public static String VolumeUpSongs = "VolumeUpSongs";
    public static String VolumeDownSongs = "VolumeDownSongs";
    public static String GoToMain = "main_screen";
    public static String noSongFound = "No Songs Found";
    public static String recreate_remote = "recreate";
    public static String set_default = "default";

    public static boolean mPause = true;
    public static boolean isPause = true;
    public static boolean isLighOn = false;
    public static boolean CameraForFlash = true;
    public static boolean inPreview = false;
    public static boolean CameraType = true;
    public static boolean CameraOn = false;
    public static boolean mflag_mainActivity = false;
    public static boolean mflag_RemmoteActivity = false;
    public static boolean mflag_CameraActivity = false;


    /**
     * Both start null until some code assigns them, so readers must check for null.
     */
    public static BluetoothDevice device = null;
    public static String deviceName = null;

    public static int CaptureImageName = 0;
    public static boolean onStop = false;

    /**
     * Computed once when the class loads, from the external storage root: a root of /sdcard gives
     * /sdcard/RemoteBluetooth. The two paths below read APP_HOME during static initialization, so
     * they must stay declared after it, or they would be built from null.
     */
    public static String APP_HOME = Environment.getExternalStorageDirectory().getPath() + "/RemoteBluetooth";
    public static String DIR_DATA_IMAGES = APP_HOME + "/Images";
    public static String DIR_DATA_VEDIOS = APP_HOME + "/Videos";
}
