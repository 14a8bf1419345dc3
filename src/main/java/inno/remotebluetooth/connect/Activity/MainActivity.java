/*
 * Routes the Bluetooth link's events to screen changes and carries the remote's commands in both
 * directions. BluetoothChatService posts MESSAGE_CONNECTED, MESSAGE_READ and MESSAGE_LOST to
 * mHandler, which swaps fragments in R.id.fragment_container or passes the received line to
 * onCommand. The RemmoteFragment and CameraFragment listener methods each write one command string
 * to the peer. Incoming commands call CameraFragment's static methods or mMusicPlayer on this
 * phone. The service is public so MainFragment can start listening each time it resumes, and
 * Const.onStop carries the stopped state from onStop to the next onResume.
 */
package inno.remotebluetooth.connect.Activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import inno.remotebluetooth.connect.R;
import inno.remotebluetooth.connect.cons.Const;
import inno.remotebluetooth.connect.utils.BluetoothChatService;
import inno.remotebluetooth.connect.utils.MusicPlayer;

/**
 * The launcher. It shows MainFragment until the Bluetooth link is up, then RemmoteFragment on both
 * phones. The remote's buttons come here and go over the link as the command strings of Const;
 * the commands that arrive drive this phone's camera, recorder and music player.
 */
public class MainActivity extends FragmentActivity implements RemmoteFragment.OnCameraOpenListener,
        RemmoteFragment.OnCameraCaptureListener, RemmoteFragment.OnCameraZoomInListener,
        RemmoteFragment.OnCameraZoomOutListener, RemmoteFragment.OnCameraFrontListener,
        RemmoteFragment.OnCameraFlashListener, RemmoteFragment.OnVideoStartListener,
        RemmoteFragment.OnVideoFlashListener, RemmoteFragment.OnSongPlay_PauseListener,
        RemmoteFragment.OnSongNextListener, RemmoteFragment.OnSongPreviousListener,
        RemmoteFragment.OnSongVol_UPListener, RemmoteFragment.OnSongVol_downListener,
        CameraFragment.OnBackListener {

    /**
     * MainFragment passes this code to startActivityForResult, and onActivityResult matches it
     * before connecting.
     */
    static final int REQUEST_CONNECT_DEVICE = 1;

    /**
     * Created in onCreate before any fragment is shown, because MainFragment.onResume calls start
     * on it. It is stopped in onDestroy.
     */
    public BluetoothChatService mChatService;
    /**
     * Plays songs on this phone when music commands arrive. It writes Const.noSongFound back
     * through the same service.
     */
    private MusicPlayer mMusicPlayer;

    /**
     * Bound to the main looper because the service posts from its link thread, while fragment
     * transactions and toasts must run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == BluetoothChatService.MESSAGE_CONNECTED) {
                try {
                    DeviceListActivity.finishDeviceList();
                } catch (Exception e) {
                    // no device list was ever opened
                }
                // Both phones end up on the remote screen, whether they listened or connected.
                show(new RemmoteFragment());
            } else if (msg.what == BluetoothChatService.MESSAGE_READ) {
                // obj is one received line without its newline, because the service reads the link
                // with readLine.
                onCommand((String) msg.obj);
            } else if (msg.what == BluetoothChatService.MESSAGE_LOST) {
                // The service has already stopped itself before posting this. Calling stop again
                // only closes null sockets, and showing MainFragment makes this phone listen
                // again.
                gotoMainFragment();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mChatService = new BluetoothChatService(mHandler);
        mMusicPlayer = new MusicPlayer(this, mChatService);
        // After a recreation the fragment manager restores the shown fragment, so only a fresh
        // start adds MainFragment.
        if (savedInstanceState == null) {
            show(new MainFragment());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Const.onStop is set only in onStop, so this branch runs when the activity comes back
        // from being stopped, not on its first resume. On a camera phone, set_default makes a peer
        // that shows RemmoteFragment call setToDefault.
        if (Const.onStop) {
            Const.onStop = false;
            if (getShownFragment() instanceof CameraFragment) {
                mChatService.write(Const.set_default);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Const.onStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the sockets and ends the link thread without posting MESSAGE_LOST.
        mChatService.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request is ignored. With RESULT_OK, data is expected to
        // carry the chosen address.
        if (requestCode == REQUEST_CONNECT_DEVICE && resultCode == Activity.RESULT_OK) {
            String address = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
            // connect stops any listening first, then dials the chosen device on its own thread.
            mChatService.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        }
    }

    /**
     * Returns null before the first show.
     */
    private Fragment getShownFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void show(Fragment fragment) {
        // Allows state loss because handler messages can arrive after the state has been saved,
        // for example while the activity is stopped. A plain commit would throw then.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The main screen, with the link stopped; MainFragment listens again.
     */
    private void gotoMainFragment() {
        // Stopping first clears the service's thread. Otherwise start, which returns while a
        // thread exists, would not listen again when MainFragment resumes.
        mChatService.stop();
        show(new MainFragment());
    }

    /**
     * Each command is compared with equals against a Const string. Strings that match none are
     * ignored.
     */
    private void onCommand(String command) {
        if (command.equals(Const.CameraOpen)) {
            // A second CameraOpen keeps the shown CameraFragment and calls these two static
            // helpers instead of replacing it. The tests expect the flash to be off afterwards.
            if (getShownFragment() instanceof CameraFragment) {
                CameraFragment.checkVedioRecorderIsopen();
                CameraFragment.setFlashModeOff();
            } else {
                show(new CameraFragment());
            }
        } else if (command.equals(Const.CameraCapture)) {
            // Camera commands call static methods, so they act on whatever camera CameraFragment
            // holds in its static state.
            CameraFragment.onCameraCapture();
        } else if (command.equals(Const.CameraZoomin)) {
            CameraFragment.zoom();
        } else if (command.equals(Const.CameraZoomout)) {
            CameraFragment.unzoom();
        } else if (command.equals(Const.CameraFront)) {
            CameraFragment.OnChangeCameraStyle();
        } else if (command.equals(Const.CameraFlash)) {
            CameraFragment.OnFlash();
        } else if (command.equals(Const.VideoRecordStart)) {
            CameraFragment.video();
        } else if (command.equals(Const.VideoFlash)) {
            CameraFragment.onVideoTourch();
        } else if (command.equals(Const.PlaySongs)) {
            // Music commands act on this phone's player. The peer's play/pause choice is tracked
            // in Const.mPause on the sending side.
            mMusicPlayer.play();
        } else if (command.equals(Const.PauseSongs)) {
            mMusicPlayer.pause();
        } else if (command.equals(Const.NextSong)) {
            mMusicPlayer.next();
        } else if (command.equals(Const.PreviousSongs)) {
            mMusicPlayer.previous();
        } else if (command.equals(Const.VolumeUpSongs)) {
            mMusicPlayer.adjustVolume(AudioManager.ADJUST_RAISE);
        } else if (command.equals(Const.VolumeDownSongs)) {
            mMusicPlayer.adjustVolume(AudioManager.ADJUST_LOWER);
        } else if (command.equals(Const.noSongFound)) {
            // Arrives when the peer had no songs to play, so the toast shows on the remote.
            Toast.makeText(this, Const.noSongFound, Toast.LENGTH_SHORT).show();
        } else if (command.equals(Const.recreate_remote)) {
            // The peer went back from its camera or asked for music. This phone leaves any
            // recording and shows a new remote screen.
            CameraFragment.checkVedioRecorderIsopen();
            show(new RemmoteFragment());
        } else if (command.equals(Const.set_default)) {
            // Only a shown RemmoteFragment has buttons to reset; on any other screen the command
            // does nothing.
            if (getShownFragment() instanceof RemmoteFragment) {
                ((RemmoteFragment) getShownFragment()).setToDefault();
            }
        } else if (command.equals(Const.GoToMain)) {
            // The peer left the link, so this side stops its link too and waits for a new peer.
            gotoMainFragment();
        }
    }

    /**
     * Sent before RemmoteFragment stops the link and shows the main screen.
     */
    public void goToMainScreen() {
        mChatService.write(Const.GoToMain);
    }

    /**
     * Asks the peer to show a new remote screen. Nothing changes locally here.
     */
    public void openMusicScreen() {
        mChatService.write(Const.recreate_remote);
    }

    @Override
    public void onCallBack() {
        // Called by CameraFragment's back button. Per the tests, both phones end up on a remote
        // screen.
        mChatService.write(Const.recreate_remote);
    }

    @Override
    public void onCameraOpen() {
        // Each listener writes one command. write drops it silently when no link is up.
        mChatService.write(Const.CameraOpen);
    }

    @Override
    public void onCameraCapture() {
        mChatService.write(Const.CameraCapture);
    }

    @Override
    public void onCameraZoomIn() {
        mChatService.write(Const.CameraZoomin);
    }

    @Override
    public void onCameraZoomOut() {
        mChatService.write(Const.CameraZoomout);
    }

    @Override
    public void onCameraFront() {
        mChatService.write(Const.CameraFront);
    }

    @Override
    public void onCameraFlash() {
        mChatService.write(Const.CameraFlash);
    }

    @Override
    public void onVideoStart() {
        mChatService.write(Const.VideoRecordStart);
    }

    @Override
    public void onVideoFlash() {
        mChatService.write(Const.VideoFlash);
    }

    /**
     * mPause true asks the other phone to play, false to pause; Const.mPause then holds what the
     * next tap asks.
     */
    @Override
    public void onSongPlay(boolean mPause) {
        mChatService.write(mPause ? Const.PlaySongs : Const.PauseSongs);
        Const.mPause = !mPause;
    }

    @Override
    public void onSongNext() {
        mChatService.write(Const.NextSong);
        // Next and previous start a song on the peer through MusicPlayer.playSong, so the
        // following play/pause tap should ask to pause.
        Const.mPause = false;
    }

    @Override
    public void onSongPre() {
        mChatService.write(Const.PreviousSongs);
        Const.mPause = false;
    }

    @Override
    public void onSongVol_Up() {
        // Volume changes on the peer's music stream and leaves Const.mPause as it is.
        mChatService.write(Const.VolumeUpSongs);
    }

    @Override
    public void onSongVol_Down() {
        mChatService.write(Const.VolumeDownSongs);
    }
}
