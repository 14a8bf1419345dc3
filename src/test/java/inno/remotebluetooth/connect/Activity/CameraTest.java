/*
 * Tests the camera commands end to end. The PeerPhone helpers connectIn, send, received and until
 * play the other phone over a socket, and these tests check CameraFragment's static camera,
 * recorder and saved files. Some tests tap the remote's buttons and assert the exact command lines
 * written to the socket. Others send command lines and wait until the camera phone reacts.
 */
package inno.remotebluetooth.connect.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import inno.remotebluetooth.connect.R;
import inno.remotebluetooth.connect.cons.Const;
import inno.remotebluetooth.connect.utils.Pref;

import java.io.File;
import java.util.Arrays;

public class CameraTest extends PeerPhone {

    /** The peer asks this phone to open its camera. */
    BluetoothSocket cameraShown() throws Exception {
        // Returns only once CameraFragment is shown and its static camera is open, so later
        // commands act on a real camera.
        BluetoothSocket socket = connectIn();
        send(socket, "CameraOpen\n");
        until(() -> shown() instanceof CameraFragment && camera() != null);
        return socket;
    }

    static Camera camera() {
        // Read by reflection, so the test always sees the camera CameraFragment currently holds.
        return ReflectionHelpers.getStaticField(CameraFragment.class, "mCamera");
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void remoteSendsCameraOpenAndCapture() throws Exception {
        BluetoothSocket socket = connectIn();
        tap(R.id.mImg_camera);
        tap(R.id.Img_capture);
        // The two taps must produce exactly these lines, in this order.
        assertEquals("CameraOpen\nImage captured\n", received(socket));
    }

    @Test
    public void capturedPicturesAreNumberedOnFromTheStoredCount() throws Exception {
        // The stored count 7, with CaptureImageName reset to 0, makes the expected file names end
        // in _7 and then _8, continuing from the count.
        Pref.setValue(activity, Const.PREF_IMAGE_DATA, 7);
        Const.CaptureImageName = 0;
        BluetoothSocket socket = cameraShown();
        send(socket, "Image captured\n");
        final File images = new File(Const.DIR_DATA_IMAGES);
        // list() is null until the images directory exists, so it is checked first.
        until(() -> images.list() != null && Arrays.stream(images.list()).anyMatch(n -> n.matches("IMG_\\d+_7\\.png")));
        send(socket, "Image captured\n");
        until(() -> Arrays.stream(images.list()).anyMatch(n -> n.matches("IMG_\\d+_8\\.png")));
    }

    @Test
    public void zoomSwitchAndFlashReachTheCamera() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        BluetoothSocket socket = cameraShown();
        Camera only = camera();
        // A maximum of 5 leaves room for the two zoom-ins to reach 2.
        CameraFragment.maxZoomLevel = 5;
        // with one camera, the switch keeps it open
        send(socket, "FrontCamera\nzoomin\nzoomin\n");
        until(() -> camera().getParameters().getZoom() == 2);
        assertSame(only, camera());

        // A second camera makes the switch open camera 1.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        send(socket, "FrontCamera\n");
        until(() -> ShadowCamera.getLastOpenedCameraId() == 1);
        send(socket, "zoomout\nzoomin\n");
        // On the newly opened camera, zoomout then zoomin is expected to end at 1. That
        // expectation rests on zoomout stopping at 0.
        until(() -> camera().getParameters().getZoom() == 1);

        // opening the camera again turns the flash off, then each Flash toggles it
        send(socket, "CameraOpen\nFlash\n");
        until(() -> "on".equals(camera().getParameters().getFlashMode()));
        send(socket, "Flash\n");
        until(() -> "off".equals(camera().getParameters().getFlashMode()));
    }

    @Test
    public void videoRecordsAndLightsTheTorch() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Registers a high-quality profile for camera 0 so the recorder setup finds one.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(10, 1, 2, 2, 1000, 30, 640, 480, 1, 1000, 44100, 1));
        BluetoothSocket socket = cameraShown();

        send(socket, "Video Start\n");
        until(() -> CameraFragment.isRecording);
        MediaRecorder recorder = ReflectionHelpers.getStaticField(CameraFragment.class, "mMediaRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        // The output is expected under DIR_DATA_VEDIOS as VID_, an 8-digit date, an underscore, a
        // 6-digit time and .mp4.
        assertTrue(shadow.getOutputPath(), shadow.getOutputPath().matches(Const.DIR_DATA_VEDIOS + "/VID_\\d{8}_\\d{6}\\.mp4"));

        send(socket, "Video Tourch\n");
        until(() -> "torch".equals(camera().getParameters().getFlashMode()));

        // A second Video Start toggles recording off and releases the recorder.
        send(socket, "Video Start\n");
        until(() -> !CameraFragment.isRecording);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
    }

    @Test
    public void remoteRefusesToSwitchCameraWhileRecording() throws Exception {
        BluetoothSocket socket = connectIn();
        tap(R.id.mImg_video);
        tap(R.id.Img_StartRecording);
        tap(R.id.Img_switch_cameraVideo);
        // The refused switch sends nothing, which the final assertion confirms.
        assertEquals("Stop the video recording to change the camera", ShadowToast.getTextOfLatestToast());
        tap(R.id.Img_flashVideo);

        // the camera phone's reset also ends the recording on the remote
        send(socket, "default\n");
        ImageView record = (ImageView) activity.findViewById(R.id.Img_StartRecording);
        // The record button showing videocam_on again means the remote's recording state was
        // reset.
        until(() -> shadowOf(record.getDrawable()).getCreatedFromResId() == R.drawable.videocam_on);
        tap(R.id.Img_switch_cameraVideo);
        // FrontCamera is sent only after the reset. The earlier refused tap wrote nothing.
        assertEquals("CameraOpen\nVideo Start\nVideo Tourch\nFrontCamera\n", received(socket));
    }

    @Test
    public void resumingAgainShowsOnePreview() throws Exception {
        cameraShown();
        controller.pause().resume();
        // Pausing and resuming must not stack a second preview in the frame.
        assertEquals(1, CameraFragment.preview.getChildCount());
    }

    @Test
    public void remoteAsksToOpenTheCameraFirst() throws Exception {
        BluetoothSocket socket = connectIn();
        tap(R.id.Img_zoomin);
        assertEquals("Please open the camera first", ShadowToast.getTextOfLatestToast());
        // Nothing goes over the link until the camera has been opened.
        assertEquals("", received(socket));
    }

    @Test
    public void backOnTheCameraPhoneShowsBothRemoteScreens() throws Exception {
        BluetoothSocket socket = cameraShown();
        tap(R.id.btnback);
        until(() -> shown() instanceof RemmoteFragment);
        // The camera phone sends recreate and shows its own remote screen at once.
        assertEquals("recreate\n", received(socket));

        // the remote, told so, shows a new remote screen
        RemmoteFragment remote = (RemmoteFragment) shown();
        send(socket, "recreate\n");
        until(() -> shown() instanceof RemmoteFragment && shown() != remote);
    }

    @Test
    public void cameraPhoneBackFromStopResetsTheRemote() throws Exception {
        BluetoothSocket socket = cameraShown();
        // Stopping sets Const.onStop, so the following resume sends default while the camera is
        // shown.
        controller.pause().stop();
        controller.restart().start().resume();
        assertEquals("default\n", received(socket));
    }

    @Test
    public void remoteResetsItsButtonsWhenTold() throws Exception {
        BluetoothSocket socket = connectIn();
        tap(R.id.mImg_camera);
        tap(R.id.Img_flash);
        View flash = activity.findViewById(R.id.Img_flash);
        // Tapping flash once changes the remote's background to flash_off. default must bring back
        // flash.
        assertEquals(R.drawable.flash_off, shadowOf(flash.getBackground()).getCreatedFromResId());
        send(socket, "default\n");
        until(() -> shadowOf(flash.getBackground()).getCreatedFromResId() == R.drawable.flash);
    }
}
