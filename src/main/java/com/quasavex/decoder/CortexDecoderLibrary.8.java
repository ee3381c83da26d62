package com.quasavex.decoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.quasavex.NativeLib;
import com.quasavex.camera.CameraType;
import com.quasavex.camera.CameraWrapper;
import com.quasavex.camera.Focus;
import com.quasavex.camera.Resolution;
import com.quasavex.device.DeviceInfo;
import com.quasavex.internal.Debug;
import com.quasavex.util.Size;
import com.quasavex.util.Utilities;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CortexDecoderLibrary {
	private static String licenseKey;
	private static NativeLib nativeLib;
	static final LicenseType licenseType = LicenseType.CD_License_EDK;
	static int instanceCount = 0;
	private static boolean nativeLibLoaded = false;
	private boolean surfaceCreated;
	private SurfaceHolder surfaceHolder;
	private HandlerThread cameraThread;
	private Handler decodeHandler;
	private Size imageSize;
	private int decodeCount;
	private boolean initialized;
	private Rect decodeRegion;
	boolean cameraOpen;
	private Resolution decoderResolution;
	private boolean previewRequested;
	boolean previewRunning;
	private ConditionVariable cameraClosed;
	boolean cameraId;
	private int decodingState;
	boolean autoFocusAndInterval;
	private String exposureSensitivity;
	int exposureCompensation;
	boolean zoomEnabled;
	float zoomLevel;
	boolean inverted;
	String focusName;
	private boolean decodingEnabled;
	private int previewHeight;
	private int previewWidth;
	private Handler cameraHandler;
	Context context;
	SharedPreferences preferences;
	boolean torchOn;
	private CameraType cameraType;
	Focus focusMode;
	private CameraWrapper cameraWrapper;

	//CortexDecoderLibrary license types
	enum LicenseType {
		CD_License_Gemalto,
		CD_License_EDK,
		CD_License_Expiration,
		CD_License_Gemalto_UnEnv,
	}

	public enum CD_DecoderSecurityLevel{
		CD_DecoderSecurityLevel0, 
		CD_DecoderSecurityLevel1, 
		CD_DecoderSecurityLevel2, 
		CD_DecoderSecurityLevel3,
		CD_DecoderSecurityLevel11,
		CD_DecoderSecurityLevel12,
		CD_DecoderSecurityLevel21
	};
	
	public enum CD_DPMType
	{
		CD_DPM_Disabled,
		CD_DPM_DarkOnLight,
		CD_DPM_LightOnDark,
		CD_DPM_LaserChemEtch,
		CD_DPM_DotpeenAndEtch,
	};
	public enum CD_PreprocessType{
		CD_PreProcNone,
		CD_PreProcLowPass2,
		CD_PreProcDeblur1dMethod1
	}
	/**
	 * An enum of the code verifier type
	 * CD_Verification_None Verify is off.
	 * CD_Verification_ISO15415 2D bar code verifier by ISO/IEC 15415. 
	 * CD_Verification_AIMDPM 2D DPM bar code verifier by AIM DPM. 
	 */
	public enum CD_VerificationType{
		CD_Verification_None, 
		CD_Verification_ISO15415,
		CD_Verification_AIMDPM 
	}
	public enum CD_DataParsingType {
		CD_DataParsing_Disabled,
		CD_DataParsing_DLParsing,
		CD_DataParsing_StrMatchReplace,
		CD_DataParsing_GS1Parsing,
		CD_DataParsing_ISOParsing,
		CD_DataParsing_UDIParsing,
		CD_DataParsing_JSONDLParsing,
	};

	public enum CD_CustomMode {
		Disabled,
		ShortRange;
	}
	public enum CD_PerformanceType{
		CD_PerformanceType_Undefined,
		CD_PerformanceType_LOW_CONTRAST,
		CD_PerformanceType_MULTICODE,
		CD_PerformanceType_DPM,			
		CD_PerformanceType_PARSE_DL, 
		CD_PerformanceType_PARSE_GS1, 
		CD_PerformanceType_PARSE_UDI, 
		CD_PerformanceType_VERIFIER, 		
	}; 
	
	class Camera1 implements CameraWrapper, android.hardware.Camera.PreviewCallback {
		private final Object cameraLock = new Object();
		private android.hardware.Camera camera;
		private List<String> focusModes = null;
		private List<String> flashModes;

		boolean autoFocusActive = false;
		@Override
		public boolean isFocusModeSupported(Focus focusMode) {
			switch (focusMode) {
				case Focus_Auto: return
					hasFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ||
						hasFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) ||
						hasFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
				case Focus_Fix: return hasFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
				default: return false;
			}
		}

		@Override
		public void onPreviewFrame(byte[] bytes, android.hardware.Camera c) {
			Debug.verbose("CDL.Camera1", "onPreviewFrame()");
			// this method is called on the main thread if the camera is open on the main thread
			if(c != this.camera) {
				Debug.error("CDL.Camera1", "Got preview frame for wrong camera!");
				return;
			}
			if(!decodingEnabled) {
				Debug.verbose("CDL.Camera1", "onPreviewFrame(): Dropping frame while decoding is disabled");
				return;
			}
			try {
				// Holding cameraLock makes decoding of a frame exclusive with the preview setup in
				// startCameraPreview.
				synchronized (cameraLock) {
					CortexDecoderLibrary.this.onPreviewFrame(bytes);
				}
			}
			catch(Exception e) {
				Debug.error("CDL.Camera1", "Error in onPreviewFrame:", e);
			}
		}

		@Override
		public boolean isZoomSupported() {
			try{
				return camera.getParameters().isZoomSupported();
			}
			catch(Exception e) {
				Debug.error("CDL.Camera1","Error in checking if Zoom is Supported: "+e);
				return false;
			}
		}

		@Override
		public synchronized boolean openCamera() {
			Debug.debug("CDL.Camera1", "openCamera()");

			// Waits up to 5 s for any pending release to finish, so a new open never races a close
			// still running on the background thread. If the wait times out, the open goes ahead
			// anyway.
			if (!cameraClosed.block(5000)) {
				// This should never happen
				Debug.error("CDL.Camera1", "openCamera(): Timeout waiting for camera to close!");
			}

			if(camera != null) {
				return true;
			}

			// On the camera thread the open must run inline, because posting to this same thread
			// and then waiting on the latch would stall until the 5 s timeout.
			if(Thread.currentThread() == cameraThread) {
				Debug.warn("CDL.Camera1", "openCamera() called on background thread!");
				return openCameraSynchronous();
			}
			else {
				CountDownLatch latch = new CountDownLatch(1);
				// A one-element array lets the background task hand its result back through a
				// final reference.
				final boolean[] result = new boolean[1];
				postToBackground(new OpenCameraTask(this, result, latch));
				Debug.debug("CDL.Camera1", "Waiting for camera to open...");
				// wait for camera to open
				try {
					// The return value of await is ignored. After a timeout the result still reads
					// false unless the task has already set it and the camera field is non-null.
					latch.await(5000, TimeUnit.MILLISECONDS);
					// Both the task's result and a non-null camera are required. A task that
					// reports success but leaves camera null still counts as a failure.
					return result[0] && camera != null;
				} catch (InterruptedException e) {
					Debug.error("CDL.Camera1", "Timeout waiting for camera to open");
					return false;
				}
			}
		}

		@Override
		public void releaseCamera(boolean synchronous) {
			Debug.debug("CDL.Camera1", "releaseCamera(synchronous " + synchronous + ")");
			if (camera == null) {
				Debug.debug("CDL.Camera1", "releaseCamera(): camera already closed");
				cameraClosed.open();
				return;
			}
			// A zero-length wait would not do here: block(1) returns false only when another
			// release has already closed the condition. In that case this call returns and never
			// queues a second release.
			if (!cameraClosed.block(1)) {
				Debug.debug("CDL.Camera1", "releaseCamera(): releaseCamera() already pending");
				return;
			}
			// Closing the condition before the release starts makes a concurrent openCamera() wait
			// in its block(5000) until the release opens the condition again.
			cameraClosed.close();
			if(synchronous) {
				releaseCameraSynchronous();
			}
			else {
				postToBackground(new ReleaseCameraAsyncTask(this));
			}
		}
		
		// Surface view that displays the camera preview
		public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
			private CameraPreview(Context context) {
				super(context);
				Debug.debug("CDL.CameraPreview", "CameraPreview(Context)");
				// Install a SurfaceHolder.Callback so we get notified when the
				// underlying surface is created and destroyed.
				surfaceHolder = getHolder();
				surfaceHolder.addCallback(this);
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				Debug.debug("CDL.CameraPreview", "onMeasure()");
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);

				final int rawWidth = getMeasuredWidth();
				final int rawHeight = getMeasuredHeight();

				Debug.debug("CDL.CameraPreview", "onMeasure(): super-measured size: "+rawWidth + " x " + rawHeight);

				int targetWidth, targetHeight;

				Size imageSize = cameraWrapper.getPreviewSize();

				if (imageSize != null) {

					targetWidth = imageSize.width;
					targetHeight = imageSize.height;
					int orientation = getDisplayOrientationWrtCamera();
					// At 90 or 270 degrees the camera image is rotated on screen, so its width and
					// height swap before the aspect ratio is computed.
					if (orientation == 90 || orientation == 270) {
						int temp = targetWidth;
						targetWidth = targetHeight;
						targetHeight = temp;
					}

					Debug.debug("CDL.CameraPreview", "onMeasure(): camera image size: "+targetWidth + " x " + targetHeight);

					// Calculate the correct height or width to preserve the aspect ratio of the
					// camera image
					int width1, height1;
					// Cross-multiplying compares the aspect ratios without division. For example,
					// with a 1080x1920 view and a 720x1280 image, 1080*1280 equals 1920*720, so
					// the else branch keeps width 1080 and height 1080*1280/720 = 1920.
					if (rawWidth * targetHeight < rawHeight * targetWidth) {
						// The view is scaled up to cover the whole area, so one dimension ends up
						// larger than the raw size. The excess is centred by the translation
						// below.
						width1 = rawHeight * targetWidth / targetHeight;
						height1 = rawHeight;
					} else {
						width1 = rawWidth;
						height1 = rawWidth * targetHeight / targetWidth;
					}

					setMeasuredDimension(width1, height1);
					Debug.debug("CDL.CameraPreview", "onMeasure: window final size: "+width1 + " x " + height1);

					// A negative delta shifts the oversized view back so it stays centred. For
					// example, width1 = 1200 with a raw width of 1080 gives delta_x = -60.
					float delta_x = (float)(rawWidth-width1) / 2;
					float delta_y = (float)(rawHeight-height1) / 2;

					// offsetX and offsetY hold the opposite sign of the translation, so they give
					// the view's position relative to the parent area.
					offsetX = (int)-delta_x;
					offsetY = (int)-delta_y;

					Debug.debug("CDL.CameraPreview", String.format(Locale.getDefault(), "onMeasure: offset %f %f", delta_x, delta_y));

					setTranslationX(delta_x);
					setTranslationY(delta_y);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
				Debug.debug("CDL.CameraPreview", "surfaceChanged(" + width + ", "
						+ height + ")");

				int orientation = getDisplayOrientationWrtCamera();
				try {
					camera.setDisplayOrientation(orientation);
				}
				catch (Exception e) {
					Debug.error("CDL.CameraPreview","setDisplayOrientation() is called on a null Camera1 object");
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder surfaceholder) {
				Debug.debug("CDL.CameraPreview", "surfaceCreated()");
				surfaceCreated = true;
				resumePreviewIfNeeded();
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceholder) {
				Debug.debug("CDL.CameraPreview", "surfaceDestroyed");
				surfaceCreated = false;
				stopCameraPreview(CortexDecoderLibrary.this.cameraId);
			}
		}

		int offsetX = 0;
		int offsetY = 0;

		@Override
		public boolean setCameraType(CameraType cameraType) {
			if(!isCameraTypeSupported(cameraType))  //Check hardware availability
				return false;

			if(CortexDecoderLibrary.this.cameraType != cameraType) {

				// Decoding and preview state is captured before teardown, because stopDecoding and
				// stopCameraPreview clear these flags.
				boolean decodingWasEnabled = decodingEnabled;
				// A preview counts as enabled if it is running or only requested, so a preview
				// still waiting for its surface is restored after the switch.
				boolean previewWasEnabled = previewRequested || previewRunning;
				boolean isCameraOpen = camera != null;

				if(isCameraOpen) {
					stopDecoding();
					stopCameraPreview(true);
					releaseCamera(true);
				}
				CortexDecoderLibrary.this.cameraType = cameraType;
				// The cached mode lists belong to the previous camera and are cleared so they are
				// re-read for the new one.
				flashModes = null;
				focusModes = null;
				// A camera that was closed stays closed, and the new type takes effect on the next
				// open.
				if(isCameraOpen) {
					if(!openCamera()) {
						return false;
					}
					if(previewWasEnabled) {
						startCameraPreview();
					}

					if(decodingWasEnabled) {
						startDecoding();
					}
				}
			}
			else {
				CortexDecoderLibrary.this.cameraType = cameraType;
			}
			return true;
		}

		@Override
		public void setCameraZoom(boolean isZoomSelected, float progress) {
			if(!isZoomSelected) {
				zoomEnabled = false;
				return;
			}
			
			try{
				zoomEnabled = true;
				android.hardware.Camera.Parameters p = camera.getParameters();
				// The cast truncates, so a progress of 2.7 sets zoom step 2.
				int mZoom=(int)progress;
				
				zoomLevel=progress;
				// The zoom level is stored even when it is out of range, so a later
				// startCameraPreview retries it. Only values from 0 to getMaxZoom() are sent to
				// the camera.
				if(progress<=p.getMaxZoom() && progress>=0){
					p.setZoom(mZoom);
					camera.setParameters(p);
				}
			}
			catch(Exception e) {
				Debug.error("CDL.Camera1","Error in setting Camera Zoom: "+e);
			}
		}

		@Override
		public void setDecoderResolution(Resolution res) {
			Debug.debug("CDL.Camera1", "setDecoderResolution("+res+")");

			decoderResolution = res;

			// With no camera open, only the requested resolution is saved. It is applied when
			// setDecoderResolution is called again after the camera opens.
			if(camera == null) {
				return;
			}

			try {

				Size imageSize = Utilities.resolutionToSize(res);
				Size bestSize = Utilities.getClosestPreviewSize(camera, imageSize.width, imageSize.height);

				// If no supported size is found, the requested size is used for the preview
				// dimensions but is never sent to the camera.
				if (bestSize == null) {
					Debug.debug("CDL.Camera1","Could not retreive best size in setDecoderResolution");
					previewWidth = imageSize.width;
					previewHeight = imageSize.height;
					return;
				}

				previewWidth = bestSize.width;
				previewHeight = bestSize.height;

				android.hardware.Camera.Parameters p = camera.getParameters();

				Debug.debug("CDL.Camera1","p.setPreviewSize("+bestSize.width+", "+bestSize.height+")");
				p.setPreviewSize(bestSize.width, bestSize.height);
				CortexDecoderLibrary.this.imageSize = bestSize;
				camera.setParameters(p);

				// The picture size is applied in a separate setParameters call, so a device that
				// rejects it still keeps the preview size set just above.
				try {
					p.setPictureSize(bestSize.width, bestSize.height);
					camera.setParameters(p);
				} catch (Exception e) {
					Debug.error("CDL.Camera1","Could not set picture size to match preview size: "+e);
				}

			} catch (Exception e) {
				Debug.error("CDL.Camera1", "setDecoderResolution("+res+"):"+e);
			}
		}

		@Override
		public void setExposureCompensation() {
			try{
				android.hardware.Camera.Parameters p = camera.getParameters();

				int minExposure = p.getMinExposureCompensation();
				int maxExposure = p.getMaxExposureCompensation();
				float step = p.getExposureCompensationStep();

				// A range of 0..0 or a step that is not positive means the camera has no exposure
				// compensation support.
				if((maxExposure == 0 && minExposure == 0) || step <= 0){
					return;
				}
				p.setExposureCompensation(exposureCompensation);
				camera.setParameters(p);
			}
			catch(Exception e){
				Debug.error("CDL.Camera1","Error in setExposureCompensation(): "+e);
			}
		}

		@Override
		public void setFixedExposureTime() {
			//Fixed exposure time is not supported by this camera implementation.
		}

		@Override
		public boolean isFixedExposureModeSupported() {
			//Fixed exposure mode is not supported by this camera implementation.
			return false;
		}

		@Override
		public boolean setFocus(Focus focusMode) {
			Debug.debug("CDL.Camera1","cameraV1 setFocus("+focusMode+")");
			if (!cameraWrapper.openCamera())
				return false;

			try {
				// In this mode the plain AUTO focus mode is always used and the requested mode is
				// only recorded. It returns true even if setFocusMode fails.
				if(autoFocusAndInterval) {
					Debug.debug("CDL.Camera1","setFocusMode(FOCUS_MODE_AUTO)");
					setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
					CortexDecoderLibrary.this.focusMode = focusMode;
					return true;
				}
				else {

					switch (focusMode) {

						case Focus_Auto:
							// Continuous-picture focus is tried before continuous-video. Focus_Fix
							// and any other mode fall through and return false.
							if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
								Debug.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE)");
								if (setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
									CortexDecoderLibrary.this.focusMode = focusMode;
									return true;
								}
							}

							if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
								Debug.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_VIDEO)");
								if (setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
									CortexDecoderLibrary.this.focusMode = focusMode;
									return true;
								}
							}
							break;
						default:
							break;
					}
					return false;
				} //Else

			}
			catch(Exception e) {
				Debug.error("CDL.Camera1", "setFocus: " + e);
			}
			return false;
		}

		@Override
		public void setFocusDistance() {
			//Focus distance is not supported by this camera implementation.
		}

		@Override
		public void setSensitivityBoost() {
			//Setting Sensitivity Boost(ISO)
			try
			{
				android.hardware.Camera.Parameters p = camera.getParameters();
				
				p.set("iso", exposureSensitivity);
				camera.setParameters(p);
			}
			catch(Exception e){
				Debug.error("CDL.Camera1","Error in setting Sensitivity Boost(ISO): "+e);
			}
		}

		@Override
		public void setTorch(boolean enabled) {

			Debug.debug("CDL.Camera1","setTorch("+enabled+")");

			if (camera == null) {
				return;
			}
			try {
				android.hardware.Camera.Parameters p = camera.getParameters();
				if (enabled) {
					Debug.verbose("CDL.Camera1", "parameters.setFlashMode(FLASH_MODE_TORCH)");
					p.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
				} else {
					Debug.verbose("CDL.Camera1", "parameters.setFlashMode(FLASH_MODE_OFF)");
					p.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
				}
				camera.setParameters(p);
			}
			catch (RuntimeException e2) {
				//Flash mode is not supported
				Debug.error("CDL.Camera1","Could not set flash mode to "+enabled+":"+e2);
			}
		}

		//White Balance!
		@Override
		public void setWhiteBalance(boolean isInverted, String focusName) {

			android.hardware.Camera.Parameters p;
			try {
				 p = camera.getParameters();
				if (p != null) {
					if (isInverted) {
						p.setWhiteBalance(focusName);
						camera.setParameters(p);
						inverted = true;
						CortexDecoderLibrary.this.focusName = focusName;		
					}
					else inverted = false;
				}
			} catch (Exception e) 
			{
				Debug.error("CDL.Camera1","Could not set White Balance mode to "+focusName+":"+e);
			}
		}

		@Override
		public void startCameraPreview() {
			Debug.debug("CDL.Camera1", "startCameraPreview()");

			// The request is recorded before any early return, so surfaceCreated can restart the
			// preview once a surface exists.
			previewRequested = true;

			if(previewRunning) {
				Debug.debug("CDL.Camera1", "startCameraPreview() preview already started");
				return;
			}

			try {

				if (!openCamera())
					return;

				synchronized (cameraLock) {

					Debug.debug("CDL.Camera1","mHolder "+surfaceHolder);
					Debug.debug("CDL.Camera1", "mSurfaceCreated " + surfaceCreated);
					// Without a created surface the display is not attached and startPreview is
					// skipped. The preview starts later from surfaceCreated.
					if (surfaceHolder != null && surfaceCreated) {
						Debug.debug("CDL.Camera1", "mCamera.setPreviewDisplay(mHolder)");
						camera.setPreviewDisplay(surfaceHolder);
					}
					int displayOrientation = getDisplayOrientationWrtCamera();
					Debug.debug("CDL.Camera1", "mCamera.setDisplayOrientation(" + displayOrientation + ")");
					camera.setDisplayOrientation(displayOrientation);

					Debug.info("Camera Running", "Camera1");
					setCameraZoom(zoomEnabled, zoomLevel);
					if(surfaceCreated) {
						Debug.debug("CDL.Camera1", "mCamera.startPreview()");
						camera.startPreview();
						previewRunning = true;
						setTorch(torchOn);
						setFocus(focusMode);
						setWhiteBalance(inverted, focusName);
						// Saved exposure compensation is clamped into the device range. For
						// example, a stored 10 with a range of [-6, 6] becomes 6.
						if(!cameraOpen) {
							exposureCompensation = preferences.getInt("custom_exposure_comp_val", 0);
							if (exposureCompensation >= getExposureCompensationRange()[1]) {
								exposureCompensation = getExposureCompensationRange()[1];
							} else if (exposureCompensation <= getExposureCompensationRange()[0]) {
								exposureCompensation = getExposureCompensationRange()[0];

							}
							setExposureCompensation();
						}
					}

					// Devices that register the preview callback when the camera opens skip it
					// here, so it is not installed twice.
					if (!DeviceInfo.setCallbackInOpen()) {
						Debug.debug("CDL.Camera1", "mCamera.setPreviewCallback(this)");
						camera.setPreviewCallback(this);
					}
				}

			} catch (Exception e) {
				Debug.error("CDL.Camera1", "startCameraPreview: " + e);
			}

		}

		@Override
		public void startDecoding() {

			decodingEnabled = true;
			// The decode thread is started only once. Later calls only set the enable flags again.
			decodingState = 1;

			if(decodeHandler == null) {
				startDecodeBackgroundThread();
			}
		}

		@Override
		public void stopCameraPreview(boolean synchronous) {
			Debug.debug("CDL.Camera1", "stopCameraPreview(synchronous " + synchronous + ")");

			previewRequested = false;

			if(camera == null || !previewRunning) {
				Debug.debug("CDL.Camera1", "stopCameraPreview(): Preview is already stopped");
				return;
			}

			// The torch is turned off while the camera is still open, before the preview state is
			// cleared.
			setTorch(false);
			previewRunning = false;
			
			if (autoFocusActive) {
				camera.cancelAutoFocus();
				Debug.debug("CDL.Camera1", "cancelled auto focus");
			}

			try {
				if (synchronous) {
					stopCameraPreviewSynchronous();
				} else {
					postToBackground(new StopPreviewTask(this));
				}

			} catch (Exception e) {
				Debug.error("CDL.Camera1","Error in stopCameraPreview(): "+e);
			}
			// On devices that need the workaround, stopping the preview also releases the camera,
			// so the next start opens it again.
			if(needsPreviewWorkaround()) {
				releaseCamera(synchronous);
			}
		}

		@Override
		public void stopDecoding() {

			decodingState = 0;
			decodingEnabled = false;

			if(decodeHandler != null) {
				// Passing null removes every pending callback and message, so no queued decode
				// runs after decoding is stopped.
				decodeHandler.removeCallbacksAndMessages(null);
			}

			releaseHandlers();
		}
	}

}
