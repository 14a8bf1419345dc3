package inno.remotebluetooth.connect.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import inno.remotebluetooth.connect.R;
import inno.remotebluetooth.connect.cons.Const;
import inno.remotebluetooth.connect.utils.Pref;
import inno.remotebluetooth.connect.utils.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraFragment extends Fragment  {


	
	/**
	 * The views, camera, parameters and recorder are static so the static control methods can
	 * reach them. Only one live fragment instance is expected.
	 */
	static FrameLayout preview;
	OnBackListener  mCallback;
	SurfaceView surfaceView;
	 SurfaceHolder surfaceHolder;
	 String CameraFrg = "camerafragment";
	
	 public  CameraFragment() {
		 mFrontCameraOpen = false;
		 isRecording = false;
		
	} 
	 static String Tag = "camera Fragment";
	

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		 // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
        	// The host activity must implement OnBackListener. Otherwise the fragment fails on
        	// attach.
        	mCallback = (OnBackListener) activity;
        } catch (ClassCastException e) {
        	throw new ClassCastException(activity.toString()+ " must implement OnBackListener");
        }
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("Camera ","onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Const.mflag_mainActivity=true;
		Log.e("Camera ","onCreateView");
		mContext = getActivity();
		
		
		
		try {
			Storage.VerifyImagesPath();
		} catch (Exception e2) {
		}
		
		try {
			Storage.verifyVideoPath();
		} catch (Exception e) {
		}

		// Seeds the Const.PREF_IMAGE_DATA image counter from Const.CaptureImageName only when it is still 0.
		try { if (Pref.getValue(getActivity(), Const.PREF_IMAGE_DATA, 0) == 0) {Pref.setValue(getActivity(), Const.PREF_IMAGE_DATA, Const.CaptureImageName);} }
		catch (Exception e) {Log.e(this.getClass() + " :: StoragePath", " " + e.toString());} 

		
	
		View view=	inflater.inflate(R.layout.right_fragment, container, false);
		Button button = (Button) view.findViewById(R.id.btnback);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToRemote();
			}
		});
		preview = (FrameLayout) view.findViewById(R.id.camera_preview);
		
		return view;
	}
	
	
	
	

	static Context mContext;
	/**
	 * Holds the parameters of the open camera. It is refreshed on every open, so edits to it are
	 * applied with mCamera.setParameters.
	 */
	private static Camera.Parameters params;

	static int maxZoomLevel;
	
	static int currentZoomLevel = 0;
	
	
	private static Camera mCamera;
	private static CameraPreview mPreview;
	static boolean mFrontCameraOpen = false;


	
	
	/**
	 * Returns null when the default camera cannot be opened. onResume then adds a preview with no
	 * camera and fails on the null, and its catch only prints it.
	 */
	public static Camera getCameraInstance(){
		Camera c = null;
		try {
			c = Camera.open();
		}

		catch (Exception e){
			// Camera is not available (in use or does not exist)
			e.printStackTrace();
		}
		return c; 
	}
	

	

	/**
	 * Intercepts the back key and returns to the remote fragment.
	 * */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		// Back is consumed on key down only: it notifies the activity, then swaps in
		// RemmoteFragment.
		getView().setOnKeyListener(new View.OnKeyListener() {
			 @Override
		     public boolean onKey(View v, int keyCode, KeyEvent event) {
		         if( event.getAction() == KeyEvent.ACTION_DOWN ) {
		             if( keyCode == KeyEvent.KEYCODE_BACK ){
						
		            	 backToRemote();
		     
		                 return true;
		             }
		         }

		         return false;
		     }
		 });
	}
	
	
	
	 


	/**
	 * Tells the remote through the activity, then shows this phone's own remote screen.
	 */
	void backToRemote() {
		mCallback.onCallBack();

		RemmoteFragment dataFragment = new RemmoteFragment();
		FragmentTransaction	transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, dataFragment);
		transaction.commit();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("Camera ","onStart");
	}
	
	public static boolean isRecording = false;
	
	@Override
	public void onPause() {
		super.onPause();
		
		
		Log.e("Camera fragment ","onPause "+ isRecording);
		
		
		try
		{
		  // stop() comes before releaseMediaRecorder(), which sets the recorder to null, as in
		  // video().
		  if (isRecording) {
	            // stop recording and release camera
				mMediaRecorder.stop();  // stop the recording
				releaseMediaRecorder(); 
	            isRecording =false;
	            Toast.makeText(mContext, R.string.video_recording_stop,Toast.LENGTH_SHORT).show();
	            mCamera.lock();         // take camera access back from MediaRecorder

	            mMediaRecorder = null;

	            
	            
	        }
            
			
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	
		
		
		
		
		
		Log.e(Tag, "Cmaera frag on pause");
		// The camera is released in onPause and the field nulled, so onStop finds nothing to
		// release unless onResume opened a camera in between.
		if(mCamera!=null)
		{
		
			Log.e(Tag, "+On Pause+");
			mPreview.getHolder().removeCallback(mPreview);
			mCamera.release();
			mCamera = null;
			Log.e(Tag, "+in Pause2+");
		}
		
		else
		{
			Log.e(Tag, "+On Pause2+");
		}
		
		Const.isLighOn = false;
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		Log.e(Tag, "+On Stop Camera+");
		
		if(mCamera!=null)
		{
			Log.e(Tag, "+On Pause+");
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		
	}
	
	
	
	
	
	 static Camera.PictureCallback photoCallback=new Camera.PictureCallback() {
	    @Override
	    public void onPictureTaken(byte[] data, Camera camera) {
	    	
	    		
	    		Log.e("camerA", "cAPTURE");
	    	 
	    	 new SavePhotoTask().execute(data);
	    	
			// takePicture stops the preview, so it is restarted here.
			camera.startPreview();
	    }

	  };
	  
	  public static void onCameraCapture()
	{
		  try {
			  
			    if (mCamera == null) { Log.e(Tag, "Camera Not open");} 
			    else {
					Log.e(Tag, "Cmaera exception open");
					mCamera.takePicture(null, null,mPicture );
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	  
		/**
		 * Saves the picture in the background and reattaches the preview view in the frame.
		 */
		private static Camera.PictureCallback mPicture = new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				 Log.e(Tag, "mPicture");
				 new SavePhotoTask().execute(data);
				preview.removeAllViews();
				preview.addView(mPreview); 
			}
		};
		
	
	
	/**
	 * Releases the current camera and reopens the other one, chosen by mFrontCameraOpen: false
	 * opens camera id 1 and true opens id 0. currentCameraId is always 0 at the check, so the else
	 * branch below never runs. Parameters and maxZoomLevel are reloaded for the new camera, and
	 * currentZoomLevel starts again from 0, the new camera's zoom.
	 */
	@SuppressLint("NewApi")
	public static void OnChangeCameraStyle()
	{
		// With one camera there is none to switch to, and the open one is kept.
		if (Camera.getNumberOfCameras() < 2) return;
		try 
		{
		    mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			Log.e(Tag, "cool");
			int currentCameraId = 0;
			
			if(currentCameraId == 0)
			{
				if(mFrontCameraOpen==false)
				{
					
					mFrontCameraOpen = true;
					currentCameraId = 1;
					Log.e(Tag, "front");
					
				}
				else
				{
					currentCameraId = 0;

					mFrontCameraOpen = false;
					
				}
				
			}
			
			else
			{
				currentCameraId = 0;

				Log.e(Tag, "Back");
				
				
			}
			
			
			
		
			
			// Camera ids follow Camera.open(int); id 1 exists, as there are two cameras.
			mCamera = Camera.open(currentCameraId);
			mCamera.setDisplayOrientation(90);
			mPreview = new CameraPreview(mContext, mCamera);
			
			preview.removeAllViews();
			preview.addView(mPreview);
			

			/**************************************************Zoom********************************************/
			
			params = mCamera.getParameters();
			currentZoomLevel = 0;
			
			if(params.isZoomSupported())
			{
				 
				
				 maxZoomLevel = params.getMaxZoom(); 
				 Log.i("max ZOOM ", "is "+maxZoomLevel);
				 
			}
			else
				Log.i("max ZOOM ", "maxZoomnnot supported");
			
			/***************************************************************************************************/
			
			
			if(currentCameraId==1)
				Toast.makeText(mContext, R.string.front_camera,Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(mContext, R.string.back_camera,Toast.LENGTH_SHORT).show();
			
				
			
		} catch (Exception e) { 
			e.printStackTrace();
			
		}
		
		
		
		
		
		
		
		
	}
	

	
	/**
	 * Steps zoom by one up to maxZoomLevel. maxZoomLevel stays 0 when zoom is unsupported, so
	 * nothing happens. Example: with max 30 and current 29, one call sets 30 and later calls do
	 * nothing.
	 */
	static public void zoom()
	{
		
		try 
		{
			if(currentZoomLevel < maxZoomLevel)
			{
			currentZoomLevel = currentZoomLevel +1;
			mCamera.startSmoothZoom(currentZoomLevel);
			params.setZoom(currentZoomLevel);
			mCamera.setParameters(params); 
			}
			
		
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		
	}
	
	
	
	/**
	 * Steps zoom down by one and never goes below 0.
	 */
	static public void unzoom()
	{
		
		try 
		{
			if(currentZoomLevel > 0)
			{
			currentZoomLevel = currentZoomLevel -1;
			
			params.setZoom(currentZoomLevel);
			mCamera.setParameters(params);
			}
			
		
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		
	}
	
	/**
	 * Toggles only between "on" and "off". Any other mode, such as "torch" or "auto", is left
	 * unchanged.
	 */
	public static void OnFlash()
	{
		
		try {
			if (params.getFlashMode().equals("on")) {
				params.setFlashMode("off");
				mCamera.setParameters(params);

			} else if (params.getFlashMode().equals("off")) {
				params.setFlashMode("on");
				mCamera.setParameters(params);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
		
	}
	
	
	public static void setFlashModeOff()
	{
		
		try 
		{
		
				params.setFlashMode("off");
				mCamera.setParameters(params);
			
			Const.isLighOn = false;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
		
		
	}
	
	
	
	
	/**
	 * Const.isLighOn tracks torch state across calls. onPause resets it to false because the
	 * camera, and with it the torch, is released.
	 */
	public static void onVideoTourch()
	{

		try {
			if (Const.isLighOn) {
				
				Log.i("info", "torch is turn off!");
				params.setFlashMode("off");
				mCamera.setParameters(params);
				Const.isLighOn = false;
			}
			
			else
			{
				Log.i("info", "torch is turn on!");
				params.setFlashMode("torch");
				mCamera.setParameters(params);
				Const.isLighOn = true;
				
			}
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

	
		
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e(Tag, "Cmaera frag on resume");

		try 
		{
			// Opens the default camera on every resume, matching the release in onPause.
			mCamera = getCameraInstance();
			
			 try 
			 {
				 mCamera.setDisplayOrientation(90);
			} 
			 catch (Exception e) 
			{
				 e.printStackTrace();
			}
			
			mPreview = new CameraPreview(getActivity(),mCamera);
			
			// The preview of an earlier resume is over a released camera, so it is removed first.
			preview.removeAllViews();
			preview.addView(mPreview);
			
			
			

			/**************************************************Zoom********************************************/

			params = mCamera.getParameters();
			currentZoomLevel = 0;

			if(params.isZoomSupported())
			{



				maxZoomLevel = params.getMaxZoom(); 
				Log.i("max ZOOM ", "is "+maxZoomLevel);

			}
			else
				Log.i("max ZOOM ", "maxZoomnnot supported");
			
			/***************************************************************************************************/
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	
		
	}
	public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    
    private static MediaRecorder mMediaRecorder;
    
    /**
     * Order matters: the camera must be unlocked and handed to the recorder before sources are
     * set, and sources must be set before the profile, output file and preview surface. On prepare
     * failure the recorder is released and the camera relocked, so the caller gets false with the
     * camera usable again.
     */
    private static boolean prepareVideoRecorder(){

        mMediaRecorder = new MediaRecorder();

        // Step 1: Unlock and set camera to MediaRecorder
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);

        // Step 2: Set sources
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Step 3: Set a CamcorderProfile
        mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));

        // Step 4: Set the output file
        mMediaRecorder.setOutputFile(getOutputMediaFile(MEDIA_TYPE_VIDEO).toString());

        // Step 5: Set the preview output
        mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());

        // Step 6: Prepare configured MediaRecorder
        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d(Tag, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Log.d(Tag, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

   
    

   
    /**
     * Stops an active recording without starting one, for callers leaving video mode.
     */
    public static void checkVedioRecorderIsopen()
    {
   	 try 
		    {

		        if (isRecording) 
		        {
		                // stop recording and release camera
		        		mMediaRecorder.stop();  // stop the recording
		                releaseMediaRecorder(); // release the MediaRecorder object
		                mCamera.lock();         // take camera access back from MediaRecorder

		                // inform the user that recording has stopped
		                isRecording = false;
		                Toast.makeText(mContext, R.string.video_recording_stop,Toast.LENGTH_SHORT).show();
		        } 


		    } catch (Exception e) {
		    	e.printStackTrace();
			}
    }
    
    /**
     * Toggles recording. When stopping, stop() must run before releaseMediaRecorder(), because
     * release sets mMediaRecorder to null. Any exception clears isRecording so the next call tries
     * to start again.
     */
    public static void video()
    {

        try 
        {

            if (isRecording) 
            {
                    // stop recording and release camera
            		mMediaRecorder.stop();  // stop the recording
                    releaseMediaRecorder(); // release the MediaRecorder object
                    mCamera.lock();         // take camera access back from MediaRecorder

                    // inform the user that recording has stopped
                    isRecording = false;
                    Toast.makeText(mContext, R.string.video_recording_stop,Toast.LENGTH_SHORT).show();
            } 
            else 
            {
                    // initialize video camera
                    if (prepareVideoRecorder()) 
                    {
                        // Camera is available and unlocked, MediaRecorder is prepared,
                        // now you can start recording
                        mMediaRecorder.start();

                        isRecording = true;
                        Toast.makeText(mContext, R.string.video_recording_start,Toast.LENGTH_SHORT).show();
                    } 
                    else 
                    {
                            // prepare didn't work, release the recorder
                            releaseMediaRecorder();
                    }
            }

        } catch (Exception e) {
        	isRecording = false;
        	e.printStackTrace();
		}
        
        
    }
    
    /**
     * Releases the recorder and relocks the camera only when a recorder exists, so a second call
     * is a no-op. Callers that also call mCamera.lock() afterwards lock it twice.
     */
    private static void releaseMediaRecorder(){
        if (mMediaRecorder != null) {
            // clear recorder configuration
            mMediaRecorder.reset();
            // release the recorder object
            mMediaRecorder.release();
            mMediaRecorder = null;
            // Lock camera for later use i.e taking it back from MediaRecorder
            mCamera.lock();
        }
    }

    private void releaseCamera(){
        if (mCamera != null){
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }
    
    
        
    private static Uri getOutputMediaFileUri(int type){
          return Uri.fromFile(getOutputMediaFile(type));
    }
    /**
     * Each saved file name carries a counter from Pref Const.PREF_IMAGE_DATA. The counter is read from the
     * preference with Const.CaptureImageName as the default, and the next one is stored there and
     * in Const.CaptureImageName. Bytes from the camera are written unchanged under a .png name.
     */
    public static class SavePhotoTask extends AsyncTask<byte[], String, String> {
        @Override
        protected String doInBackground(byte[]... jpeg) {
        	
        	int count = Pref.getValue(mContext, Const.PREF_IMAGE_DATA, Const.CaptureImageName);
        	// Example: time 1700000000000 and count 5 give IMG_1700000000000_5.png under
        	// Const.DIR_DATA_IMAGES.
        	String Image = Const.DIR_DATA_IMAGES + "/IMG_"+ new Date().getTime() +"_"+count+".png";
        	Const.CaptureImageName = count + 1;
        	Pref.setValue(mContext, Const.PREF_IMAGE_DATA, Const.CaptureImageName);
        	
            File photo=new File(Image);
           
            try {
                FileOutputStream fos=new FileOutputStream(photo.getPath());
 
                fos.write(jpeg[0]);
                fos.close();
            }
            catch (IOException e) {
                Log.e("PictureDemo", "Exception in photoCallback", e);
            }
 
            return(null);
        }
    }
    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type){
    	try {
			Storage.verifyVideoPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
       File mediaStorageDir = new File(Const.DIR_DATA_VEDIOS);

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }
	
    public interface OnBackListener {
        public void onCallBack();
    }
    
    
}
