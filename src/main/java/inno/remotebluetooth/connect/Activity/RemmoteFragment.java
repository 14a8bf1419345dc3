/*
 * Shows a remote-control screen with three command panels (camera, video and music) and forwards
 * each button press to the hosting activity through the listener interfaces, which onAttach binds
 * by casting that activity. The flags mCameraFlag, mVideoFlag and mMusicFlag record the open
 * panel: false marks the current mode, and opening one mode sets the other two back to true. Mode
 * switches reset flash and recording state in the fields, in the shared Const.isLighOn and through
 * CameraFragment.setFlashModeOff. The static mView lets disableMediaButtons reach the music
 * buttons. The back key and the back button both go through gotoMainFragment, and setToDefault
 * reapplies the reset for whichever mode is current.
 */
package inno.remotebluetooth.connect.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import inno.remotebluetooth.connect.R;
import inno.remotebluetooth.connect.cons.Const;

public class RemmoteFragment extends Fragment {
    /**
     * Mode flags use an inverted sense: true means that mode is not open and can be opened, and
     * false means it is the current mode. mPlay is true while the play button shows the play icon.
     * mFlash tracks the photo-flash toggle. CameraForFlash flips on each press of a switch-camera
     * button, and while it is true the matching flash button is made unclickable.
     */
    boolean mPlay = true, mFlash = false, mCameraFlag = true, mVideoFlag = true, mMusicFlag = true, CameraForFlash = false;
    ImageView btnCameraOpen, btnVideoOpen, btnflash, Img_flashVideo, Play_btn;
    RelativeLayout mRel_cmd_camera,mLin_cmd_videoRecord,mRel_cmd_songs;
    // kept static so that disableMediaButtons can reach the current layout
    static View mView;
    /**
     * True while the record button shows the videocam_off icon. It blocks camera switching in
     * video mode and is cleared whenever a mode is opened or reset.
     */
    boolean vedioRecordingFlag = false;

    TextView mScreenTitle;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable and focused so that its OnKeyListener receives key
        // events such as the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down press of the back key is consumed and triggers navigation; every
                // other key and action returns false so default handling continues.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // handle back button's click listener
                        gotoMainFragment();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * The two try blocks are separate, so an exception from the MainActivity calls (for example a
     * null mMainActivity or chat service) is printed and the fragment swap is still attempted. The
     * main screen is restored before the chat service is stopped.
     */
    public void gotoMainFragment(){
        try{
            mMainActivity.goToMainScreen();
            mMainActivity.mChatService.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            MainFragment mainFragment = new MainFragment();
            // getActivity() is null once the fragment is detached, which throws here; the
            // exception is caught and printed, and no swap happens.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, mainFragment);
            transaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * onAttach stores the same activity object in each of these fields, cast to a different
     * interface. Click handlers call through them without null checks, so they rely on the
     * fragment being attached.
     */
    OnCameraOpenListener mCameraOpen;
    OnCameraCaptureListener mCameraCapture;
    OnCameraZoomInListener mCameraZoomIn;
    OnCameraZoomOutListener mCameraZoomOut;
    OnCameraFrontListener mCameraFront;
    OnCameraFlashListener mCameraFlash;
    OnVideoStartListener mVideoStart;
    OnVideoFlashListener mVideoFlash;
    OnSongPlay_PauseListener mPlaySongs;
    OnSongNextListener mNextSongs;
    OnSongPreviousListener mPreSongs;
    OnSongVol_UPListener mVol_UpSongs;
    OnSongVol_downListener mVol_DownSongs;
    MainActivity mMainActivity;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // The host must implement all thirteen listener interfaces and also be a MainActivity. The
        // first failed cast is rethrown as a ClassCastException whose message names the activity.
        try {
            mCameraOpen = (OnCameraOpenListener) activity;
            mCameraCapture = (OnCameraCaptureListener) activity;
            mCameraZoomIn = (OnCameraZoomInListener) activity;
            mCameraZoomOut = (OnCameraZoomOutListener) activity;
            mCameraFront = (OnCameraFrontListener) activity;
            mCameraFlash = (OnCameraFlashListener) activity;

            mVideoStart = (OnVideoStartListener) activity;
            mVideoFlash = (OnVideoFlashListener) activity;

            mPlaySongs = (OnSongPlay_PauseListener) activity;
            mNextSongs = (OnSongNextListener) activity;
            mPreSongs = (OnSongPreviousListener) activity;
            mVol_UpSongs = (OnSongVol_UPListener) activity;
            mVol_DownSongs = (OnSongVol_downListener) activity;

            mMainActivity = (MainActivity) activity;


            // The video-flash toggle reads this shared flag, so clearing it on each attach starts
            // that toggle from the off branch.
            Const.isLighOn = false;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement the listeners of RemmoteFragment");
        }
    }

    @Override
    public synchronized void onDestroy() {
        // Only delegates to the superclass; no listener or view state is released here.
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs each resume at error level; there is no other side effect.
        Log.e("remmoteFragment", "onresume");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching to the container because the fragment manager
        // adds the returned view itself. mView is overwritten on every creation, so the static
        // helper always acts on the latest layout.
        View view = inflater.inflate(R.layout.activity_remote_screen, container, false);
        mView = view;
        mScreenTitle = (TextView) view.findViewById(R.id.screenTitle);
        ImageView btnBack = (ImageView) view.findViewById(R.id.mImg_undo);
        btnCameraOpen = (ImageView) view.findViewById(R.id.mImg_camera);
        btnVideoOpen = (ImageView) view.findViewById(R.id.mImg_video);
        ImageView btnSongsOpen = (ImageView) view.findViewById(R.id.mImg_songs);

        ImageView btnCaptureImages = (ImageView) view.findViewById(R.id.Img_capture);
        ImageView btnZoomIn = (ImageView) view.findViewById(R.id.Img_zoomin);
        ImageView btnZoomOut = (ImageView) view.findViewById(R.id.Img_zoomout);
        ImageView btnfrontCamera = (ImageView) view.findViewById(R.id.Img_switch_camera);
        btnflash = (ImageView) view.findViewById(R.id.Img_flash);

        Img_flashVideo = (ImageView) view.findViewById(R.id.Img_flashVideo);
        final ImageView Img_StartRecording = (ImageView) view.findViewById(R.id.Img_StartRecording);
        ImageView Img_Switch_VideoCamera = (ImageView) view.findViewById(R.id.Img_switch_cameraVideo);

        Play_btn = (ImageView) view.findViewById(R.id.Img_play);
        ImageView VolumeUp_btn = (ImageView) view.findViewById(R.id.Img_volume_up);
        ImageView VolumeDown_btn = (ImageView) view.findViewById(R.id.Img_volume_down);
        ImageView Forward_btn = (ImageView) view.findViewById(R.id.Img_forward);
        ImageView Backward_btn = (ImageView) view.findViewById(R.id.Img_backward);

        mRel_cmd_camera = (RelativeLayout) view.findViewById(R.id.mRel_cmd_camera);
        mLin_cmd_videoRecord = (RelativeLayout) view.findViewById(R.id.mLin_cmd_videoRecord);
        mRel_cmd_songs = (RelativeLayout) view.findViewById(R.id.mRel_songs_cmd);


        // Only mFlash is reset when the view is created. The mode flags are instance fields and
        // keep their values if the same fragment instance builds a new view.
        mFlash = false;





        // Acts only when camera is not already the current mode. Example: coming from music, the
        // flags (camera, video, music) go from (true, true, false) to (false, true, true). The
        // camera button is made unclickable so it cannot be pressed again, and the video button is
        // re-enabled.
        btnCameraOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraFlag) {
                    mRel_cmd_songs.setVisibility(View.GONE);
                    mLin_cmd_videoRecord.setVisibility(View.GONE);
                    mRel_cmd_camera.setVisibility(View.VISIBLE);

                    Log.e("Remmote", "open camera now");
                    btnCameraOpen.setClickable(false);
                    btnVideoOpen.setClickable(true);
                    mCameraFlag = false;
                    mVideoFlag = true;
                    mMusicFlag = true;


                    // Flash state is cleared in the shared flag, in CameraForFlash and on the
                    // device before the activity opens the camera. The flash buttons are made
                    // clickable again in case an earlier camera switch disabled them.
                    Const.isLighOn = false;
                    CameraForFlash = false;
                    CameraFragment.setFlashModeOff();
                    disableMediaButtons(true);
                    btnflash.setBackgroundResource(R.drawable.flash);
                    btnflash.setClickable(true);
                    Img_flashVideo.setClickable(true);

                    // The activity is told to open the camera after the UI reset. The record
                    // button icon and vedioRecordingFlag are then returned to the idle state.
                    mCameraOpen.onCameraOpen();

                    vedioRecordingFlag = false;
                    Img_StartRecording.setImageDrawable(getResources().getDrawable(
                            R.drawable.videocam_on));

                    mScreenTitle.setText(R.string.camera);


                } else {
                    Log.e("Remmote", "Camera already opened");
                }
            }
        });

        // Capture and both zoom handlers check only mCameraFlag. They act when camera mode is
        // current and show a toast in video or music mode.
        btnCaptureImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mCameraFlag) {
                    mCameraCapture.onCameraCapture();
                } else {
                    Toast.makeText(getActivity(), R.string.please_open_camera,
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mCameraFlag) {
                    mCameraZoomIn.onCameraZoomIn();
                } else {
                    Toast.makeText(getActivity(), R.string.please_open_camera,
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mCameraFlag) {
                    mCameraZoomOut.onCameraZoomOut();
                } else {
                    Toast.makeText(getActivity(), R.string.please_open_camera,
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMainFragment();
            }
        });

        // Each press flips CameraForFlash. Going to true shows the flash icon and disables the
        // flash button; going back to false clears mFlash and re-enables it. onCameraFront is
        // called in both cases after the state update.
        btnfrontCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCameraFlag) {

                    if (CameraForFlash) {
                        CameraForFlash = false;
                        mFlash = false;
                        btnflash.setClickable(true);

                    } else {

                        CameraForFlash = true;

                        btnflash.setBackgroundResource(R.drawable.flash);
                        btnflash.setClickable(false);
                    }
                    mCameraFront.onCameraFront();

                } else {
                    Toast.makeText(getActivity(), R.string.please_open_camera,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Both branches call onCameraFlash exactly once, so the activity decides what each call
        // means; the fragment tracks only the icon. Example: mFlash false gives the flash_off icon
        // and mFlash becomes true; the next press restores the flash icon and sets mFlash false.
        btnflash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCameraFlag) {

                    if (mFlash) {
                        btnflash.setBackgroundResource(R.drawable.flash);
                        mCameraFlash.onCameraFlash();
                        mFlash = false;

                    } else {
                        btnflash.setBackgroundResource(R.drawable.flash_off);
                        mFlash = true;
                        mCameraFlash.onCameraFlash();

                    }
                } else {
                    Toast.makeText(getActivity(), R.string.please_open_camera,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Mirrors the camera-open path, but sets mVideoFlag false and shows the video panel. It
        // calls the same onCameraOpen listener, so video mode uses the camera opened by the
        // activity. A press while video is current does nothing.
        btnVideoOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mVideoFlag) {
                    mRel_cmd_camera.setVisibility(View.GONE);
                    mRel_cmd_songs.setVisibility(View.GONE);
                    mLin_cmd_videoRecord.setVisibility(View.VISIBLE);

                    btnCameraOpen.setClickable(true);
                    btnVideoOpen.setClickable(false);
                    mCameraFlag = true;
                    mVideoFlag = false;
                    mMusicFlag = true;


                    mFlash = false;
                    CameraForFlash = false;
                    CameraFragment.setFlashModeOff();
                    Const.isLighOn = false;

                    disableMediaButtons(true);
                    Img_flashVideo.setBackgroundResource(R.drawable.flash);
                    btnflash.setClickable(true);
                    Img_flashVideo.setClickable(true);

                    mScreenTitle.setText(R.string.video);

                    mCameraOpen.onCameraOpen();


                }
            }
        });

        // Gated on vedioRecordingFlag rather than a mode flag, so the switch is refused with a
        // toast while recording. It toggles the same CameraForFlash used in camera mode, and
        // switching back also clears Const.isLighOn.
        Img_Switch_VideoCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!vedioRecordingFlag) {
                    if (CameraForFlash) {
                        CameraForFlash = false;
                        Const.isLighOn = false;
                        Img_flashVideo.setClickable(true);

                    } else {

                        CameraForFlash = true;

                        Img_flashVideo.setBackgroundResource(R.drawable.flash);
                        Img_flashVideo.setClickable(false);
                    }

                    mCameraFront.onCameraFront();
                } else {
                    Toast.makeText(getActivity(), R.string.stop_video_recording_for_camera_change,
                            Toast.LENGTH_SHORT).show();
                }


            }
        });

        // The icon and flag flip before onVideoStart is called. The same listener method serves
        // both start and stop, so one press always means one call, and this flag has to stay in
        // step with the activity's recorder.
        Img_StartRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!vedioRecordingFlag) {
                    Img_StartRecording.setImageDrawable(getResources().getDrawable(
                            R.drawable.videocam_off));
                    vedioRecordingFlag = true;
                } else {
                    Img_StartRecording.setImageDrawable(getResources().getDrawable(
                            R.drawable.videocam_on));
                    vedioRecordingFlag = false;
                }

                mVideoStart.onVideoStart();
            }
        });

        // Video-flash state lives in Const.isLighOn, which other code can read or change, rather
        // than in mFlash. Example: false leads to the flash_off icon and one onVideoFlash call,
        // and then the flag becomes true.
        Img_flashVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Const.isLighOn) {
                    Img_flashVideo.setBackgroundResource(R.drawable.flash);
                    mVideoFlash.onVideoFlash();
                    Const.isLighOn = false;
                } else {
                    Img_flashVideo.setBackgroundResource(R.drawable.flash_off);
                    mVideoFlash.onVideoFlash();
                    Const.isLighOn = true;
                }
            }
        });

        // Opening music leaves the flags at (true, true, false) and makes both camera and video
        // buttons clickable. MainActivity is asked to open its music screen, the play button
        // returns to the play icon with mPlay true, and flash and recording state are reset as in
        // the other mode switches.
        btnSongsOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMusicFlag) {
                    mRel_cmd_camera.setVisibility(View.GONE);
                    mLin_cmd_videoRecord.setVisibility(View.GONE);
                    mRel_cmd_songs.setVisibility(View.VISIBLE);

                    btnCameraOpen.setClickable(true);
                    btnVideoOpen.setClickable(true);

                    mCameraFlag = true;
                    mVideoFlag = true;
                    mMusicFlag = false;

                    mMainActivity.openMusicScreen();

                    Play_btn.setBackgroundResource(R.drawable.play);

                    Const.isLighOn = false;
                    CameraFragment.setFlashModeOff();
                    btnflash.setClickable(true);
                    mFlash = false;

                    Img_flashVideo.setClickable(true);
                    mPlay = true;

                    Img_StartRecording.setImageDrawable(getResources().getDrawable(
                            R.drawable.videocam_on));
                    vedioRecordingFlag = false;

                    mScreenTitle.setText(R.string.music);


                }
            }
        });


        // The button state flips first. The listener then receives Const.mPause, not mPlay, so the
        // value sent comes from Const and not from this button's toggle.
        Play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlay) {
                    Play_btn.setBackgroundResource(R.drawable.play_off);
                    mPlay = false;

                } else {
                    Play_btn.setBackgroundResource(R.drawable.play);
                    mPlay = true;
                }
                mPlaySongs.onSongPlay(Const.mPause);

            }
        });

        // After skipping, the icon shows play_off and mPlay is false, so the next Play press takes
        // the else branch and restores the play icon.
        Forward_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNextSongs.onSongNext();
                Play_btn.setBackgroundResource(R.drawable.play_off);
                mPlay = false;
            }
        });

        Backward_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPreSongs.onSongPre();
                Play_btn.setBackgroundResource(R.drawable.play_off);
                mPlay = false;
            }
        });

        // Volume presses go straight to the listener with no mode check. Whether they fire depends
        // only on the clickability set through disableMediaButtons.
        VolumeUp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVol_UpSongs.onSongVol_Up();
            }
        });

        VolumeDown_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVol_DownSongs.onSongVol_Down();
            }
        });

        return view;
    }

    // Sets whether the media control buttons can be clicked
    public static void disableMediaButtons(boolean click) {
        // The method is static and so cannot use the instance fields; it looks the buttons up in
        // the static mView on each call. If no view has been created yet, mView is null, and the
        // exception is caught and printed with the buttons left unchanged. Passing true makes them
        // clickable, and every call in this class passes true.
        try {
            ImageView Play_btn = (ImageView) mView.findViewById(R.id.Img_play);
            ImageView VolumeUp_btn = (ImageView) mView.findViewById(R.id.Img_volume_up);
            ImageView VolumeDown_btn = (ImageView) mView.findViewById(R.id.Img_volume_down);
            ImageView Forward_btn = (ImageView) mView.findViewById(R.id.Img_forward);
            ImageView Backward_btn = (ImageView) mView.findViewById(R.id.Img_backward);

            Play_btn.setClickable(click);
            VolumeUp_btn.setClickable(click);
            VolumeDown_btn.setClickable(click);
            Forward_btn.setClickable(click);
            Backward_btn.setClickable(click);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the current mode, checking camera, then video, then music; the first false flag picks
     * the branch, and if none is false nothing happens. Unlike the open handlers, it leaves panel
     * visibility, the title and the mode flags as they are and calls no listener. It needs the
     * view to exist because it uses the button fields and mView.
     */
    public void setToDefault() {
        if (!mCameraFlag) {
            Log.e("Remmote", "open camera now");
            btnCameraOpen.setClickable(false);
            btnVideoOpen.setClickable(true);


            Const.isLighOn = false;
            CameraForFlash = false;
            mFlash = false;
            CameraFragment.setFlashModeOff();
            disableMediaButtons(true);
            btnflash.setBackgroundResource(R.drawable.flash);
            btnflash.setClickable(true);
            Img_flashVideo.setClickable(true);
            vedioRecordingFlag = false;

        }else if(!mVideoFlag){
            btnCameraOpen.setClickable(true);
            btnVideoOpen.setClickable(false);

            mFlash = false;
            CameraForFlash = false;
            CameraFragment.setFlashModeOff();
            Const.isLighOn = false;

            disableMediaButtons(true);
            // The record button is a local of onCreateView and not a field, so it is looked up
            // again here from the current layout.
            ImageView Img_StartRecording = (ImageView) mView.findViewById(R.id.Img_StartRecording);
            Img_StartRecording.setImageDrawable(getResources().getDrawable(
                    R.drawable.videocam_on));
            Img_flashVideo.setBackgroundResource(R.drawable.flash);
            btnflash.setClickable(true);
            Img_flashVideo.setClickable(true);
            vedioRecordingFlag = false;

        }else if(!mMusicFlag){
            btnCameraOpen.setClickable(true);
            btnVideoOpen.setClickable(true);

            // The music branch restores the play icon and mPlay as opening music does, and it
            // leaves panel and button clickability for the mode buttons as set there.
            Play_btn.setBackgroundResource(R.drawable.play);

            Const.isLighOn = false;
            CameraFragment.setFlashModeOff();
            btnflash.setClickable(true);
            mFlash = false;

            Img_flashVideo.setClickable(true);
            mPlay = true;

            vedioRecordingFlag = false;

        }
    }

    /**
     * The host activity implements each of these single-method callbacks; the fragment calls them
     * from its click handlers.
     */
    public interface OnCameraOpenListener {
        void onCameraOpen();
    }

    public interface OnCameraCaptureListener {
        void onCameraCapture();
    }

    public interface OnCameraZoomInListener {
        void onCameraZoomIn();
    }

    public interface OnCameraZoomOutListener {
        void onCameraZoomOut();
    }

    public interface OnCameraFrontListener {
        void onCameraFront();
    }

    public interface OnCameraFlashListener {
        void onCameraFlash();
    }

    public interface OnVideoStartListener {
        void onVideoStart();
    }

    public interface OnVideoFlashListener {
        void onVideoFlash();
    }

    public interface OnSongPlay_PauseListener {
        /**
         * The boolean it receives comes from Const.mPause at the moment of the press.
         */
        void onSongPlay(boolean mPause);
    }

    public interface OnSongNextListener {
        void onSongNext();
    }

    public interface OnSongPreviousListener {
        void onSongPre();
    }

    public interface OnSongVol_UPListener {
        void onSongVol_Up();
    }

    public interface OnSongVol_downListener {
        void onSongVol_Down();
    }

}
