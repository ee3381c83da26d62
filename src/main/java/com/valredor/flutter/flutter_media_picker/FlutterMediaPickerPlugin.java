/*
 * Lets Dart pick or capture an image or video and answers with a file path, or null when nothing
 * was chosen. A pick stores its wrapped reply in the result field and launches an activity.
 * onActivityResult routes the returning request code to a handler, and processResult or showError
 * answers once and clears the field, which lets the next pick start. Gallery picks resolve the
 * returned Uri through FileUtils. A camera image is written to a cache temp file exposed through a
 * FileProvider and then media-scanned. A camera video is recorded by MaterialCamera into the same
 * cache temp folder. Picks need an attached activity, which also supplies the provider name and
 * fileUriResolver.
 */
package com.valredor.flutter.flutter_media_picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.IOException;
import java.util.List;

import materialcamera.MaterialCamera;

public class FlutterMediaPickerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware,
        PluginRegistry.ActivityResultListener {
    /**
     * Each launch uses its own code so onActivityResult can tell the four flows apart.
     */
    private final int REQUEST_CODE_CHOOSE_IMAGE_FROM_GALLERY = 101;
    private final int REQUEST_CODE_CHOOSE_IMAGE_FROM_CAMERA = 102;
    private final int REQUEST_CODE_CHOOSE_VIDEO_FROM_GALLERY = 103;
    private final int REQUEST_CODE_CHOOSE_VIDEO_FROM_CAMERA = 104;
    /**
     * A subfolder of the cache directory shared by image temp files, the video save directory and
     * the lookup of the recorded video.
     */
    private final String TEMP_DIRECTORY = "temp_files";
    /**
     * The pending reply; non-null means a pick is running, and it is cleared after its single
     * answer.
     */
    private MethodChannel.Result result;
    private MethodChannel methodChannel;
    private FileUtils fileUtils;

    private Context context;
    private Activity activity;

    private ActivityPluginBinding pluginBinding;

    private FileUriResolver fileUriResolver;
    /**
     * A plain file Uri of the last camera image, kept so the media scan can find the file after
     * the camera app returns.
     */
    private Uri pendingCameraMediaUri;
    private String fileProviderName;

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) {
        // The source is matched by suffix, so any value ending in "CAMERA" or "GALLERY" works.
        final String source = call.argument("source");
        // Without an activity no intent can start, and the call is answered with an error.
        if(activity == null) {
            result.error("no_activity", "No activity is attached to the plugin.", null);
            return;
        }

        if(source == null) {
            result.error("error_arguments", "Value for Source is missing.", null);
            return;
        }

        if (call.method.equals("pickImage")) {

            // A second pick while one is pending is answered with an error, so the first caller
            // still gets its answer.
            if(this.result != null) {
                result.error("already_active", "A pick is already running.", null);
                return;
            }

            // The wrapper posts every reply to the main looper, whatever thread the answer comes
            // from.
            this.result = new MethodResultWrapper(result);

            if(source.endsWith("CAMERA")){
                captureImageFromCamera();
            }
            else if(source.endsWith("GALLERY")){
                openImagePicker();
            }
            else{
                // showError answers and clears the stored reply, so an unknown source does not
                // block later picks.
                showError("error_arguments", "Value for Source is missing.");
            }

        } else if (call.method.equals("pickVideo")) {
            if(this.result != null) {
                result.error("already_active", "A pick is already running.", null);
                return;
            }

            this.result = new MethodResultWrapper(result);

            final String quality = call.argument("quality");
            // A missing, unrecognised or non-numeric duration parses to 0 and is rejected below.
            final int durationInSeconds = parseInt(call.argument("duration"));

            // These checks run after the reply is stored so showError can answer it; they also
            // apply to gallery picks, although openVideoPicker uses neither value.
            if(quality == null || quality.isEmpty() || durationInSeconds == 0){
                showError("error_arguments", "Value for Quality or Duration are not valid");
                return;
            }

            if(source.endsWith("CAMERA")){
                captureVideo(quality, durationInSeconds);
            }
            else if(source.endsWith("GALLERY")){
                openVideoPicker();
            }
            else{
                showError("error_arguments", "Value for Source is missing.");
            }
        } else {
            result.notImplemented();
        }
    }

    /**
     * Answers the pending call once and then forgets it; with nothing pending, as when a result
     * arrives after an answer, it does nothing.
     */
    private void processResult(String value) {
        if(result == null) {
            return;
        }

        result.success(value);
        result = null;
    }

    private void showError(String errorCode, String errorMsg) {
        if(result == null) {
            return;
        }

        result.error(errorCode, errorMsg, null);
        result = null;
    }

    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chosen item returns through code 101 to handleChooseImageResult.
        activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_IMAGE_FROM_GALLERY);
    }

    /**
     * Requests image capture from a camera app. Creates a temporary file, obtains its Uri from a
     * {@link FileProvider}, and passes that Uri to the intent as the location for the saved image.
     */
    private void captureImageFromCamera() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imagePath = createTemporaryWritableFile();
        if (imagePath == null) {
            return;
        }

        // The camera app receives a content Uri from the provider, while this file Uri is what the
        // later media scan uses.
        pendingCameraMediaUri = Uri.parse("file:" + imagePath.getAbsolutePath());
        // FileProvider.getUriForFile throws IllegalArgumentException when the authority does not
        // cover the file.
        Uri imageUri = fileUriResolver.resolveFileProviderUriForFile(fileProviderName, imagePath);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        grantUriPermissions(imageCaptureIntent, imageUri);
        activity.startActivityForResult(imageCaptureIntent, REQUEST_CODE_CHOOSE_IMAGE_FROM_CAMERA);
    }

    private void openVideoPicker() {
        Intent intent;
        // Above Q (API 30 and later) the picker queries the external video store directly; older
        // versions use a generic content chooser.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        intent.setType("video/*");
        activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_VIDEO_FROM_GALLERY);
    }

    private void grantUriPermissions(Intent intent, Uri imageUri) {
        // Every activity that can handle the capture intent gets read and write access to the Uri,
        // so whichever camera app runs can write the image.
        final PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> compatibleActivities =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo info : compatibleActivities) {
            activity.grantUriPermission(
                    info.activityInfo.packageName, imageUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Creates an empty temporary .jpg file in the temp directory of the cache.
     *
     * @return the created file, or null once the pending call is answered with an error because
     * the file cannot be created.
     */
    private File createTemporaryWritableFile() {
        // The millisecond time is only the prefix; createTempFile adds random characters, so two
        // files made in the same millisecond still differ.
        String filename = String.valueOf(System.currentTimeMillis());
        final File directory = new File((context.getCacheDir()), TEMP_DIRECTORY);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        final File image;

        try {
            image = File.createTempFile(filename, ".jpg", directory);
        } catch (IOException e) {
            // The pending call is answered with an error, and the caller starts no capture.
            showError("exception", e.getMessage());
            return null;
        }

        return image;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_IMAGE_FROM_GALLERY:
                handleChooseImageResult(resultCode, data);
                break;
            case REQUEST_CODE_CHOOSE_IMAGE_FROM_CAMERA:
                handleCaptureImageResult(resultCode);
                break;
            case REQUEST_CODE_CHOOSE_VIDEO_FROM_GALLERY:
                handleChooseVideoResult(resultCode, data);
                break;
            case REQUEST_CODE_CHOOSE_VIDEO_FROM_CAMERA:
                handleCaptureVideoResult(resultCode, data);
                break;
            // Any other request code belongs to another component and leaves a pending call alone.
            default:
                break;
        }

        // Returning false leaves the result visible to other registered listeners.
        return false;
    }

    private void handleChooseImageResult(int resultCode, Intent data) {
        // A cancel or missing data is answered with a null success, not an error.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if(data.getData() != null){
                processResult(fileUtils.getPathFromUri(activity, data.getData()));
                return;
            }
        }
        processResult(null);
    }

    private void handleCaptureImageResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            // The answer waits for the media scan, and the path comes from the scan callback.
            fileUriResolver.getFullImagePath(
                    pendingCameraMediaUri, new OnPathReadyListener() {
                        @Override
                        public void onPathReady(String path) {
                            processResult(path);
                        }
                    });
            return;
        }
        processResult(null);
    }

    private void handleChooseVideoResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if(data.getData() != null){
                processResult(fileUtils.getPathFromUri(activity, data.getData()));
                return;
            }
        }
        processResult(null);
    }

    private void handleCaptureVideoResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if(data.getDataString() == null || data.getDataString().isEmpty()) {
                processResult(null);
                return;
            }
            String uridata = data.getDataString();
            String filename = uridata.split("/")[uridata.split("/").length-1];
            final File videoFile = new File((context.getCacheDir()), TEMP_DIRECTORY+"/"+filename);
            if(!videoFile.exists()){
                processResult(null);
            }
            else {
                processResult(videoFile.getAbsolutePath());
            }
            return;
        }
        processResult(null);
    }

    private void captureVideo(String quality, int durationInSeconds) {

        int videoPreferredHeight;

        // Matching ignores case: "high" gives 720, "Medium" gives 360, and any other text, such as
        // "LOW", gives 240.
        if(quality.equalsIgnoreCase("HIGH"))
            videoPreferredHeight = 720;
        else if(quality.equalsIgnoreCase("MEDIUM"))
            videoPreferredHeight = 360;
        else
            videoPreferredHeight = 240;

        File temp_files_dir = new File((context.getCacheDir()), TEMP_DIRECTORY);
        if (!temp_files_dir.exists()) {
            temp_files_dir.mkdirs();
        }

        // Recording returns through code 104 to handleCaptureVideoResult; the duration becomes the
        // countdown, and the video bit rate is 1024 * 400 = 409600.
        new MaterialCamera(activity)
                .allowRetry(true)
                .autoSubmit(false)
                .saveDir(temp_files_dir.getAbsolutePath())
                .showPortraitWarning(false)
                .defaultToFrontFacing(false)
                .retryExits(false)
                .restartTimerOnRetry(false)
                .continueTimerInPlayback(false)
                .videoEncodingBitRate(1024*400)
                .audioEncodingBitRate(50000)
                .videoFrameRate(30)
                .videoPreferredHeight(videoPreferredHeight)
                .videoPreferredAspect(4f / 3f)
                .iconRecord(R.drawable.mcam_action_capture)
                .iconStop(R.drawable.mcam_action_stop)
                .iconFrontCamera(R.drawable.mcam_camera_front)
                .iconRearCamera(R.drawable.mcam_camera_rear)
                .labelRetry(R.string.mcam_retry)
                .labelConfirm(R.string.mcam_use_video)
                .audioDisabled(false)
                .countdownSeconds(durationInSeconds)
                .start(REQUEST_CODE_CHOOSE_VIDEO_FROM_CAMERA);
    }

    /**
     * Accepts Integer, numeric String or Long; null, a non-numeric String or any other type gives 0.
     * A Long beyond int range is truncated by intValue.
     */
    private int parseInt(Object input){
        // Examples: "15" gives 15, "abc" gives 0, 15L gives 15, and a Double 15.0 gives 0.
        if(input == null)
            return 0;

        if(input instanceof  Integer){
            return (int)input;
        }

        if(input instanceof  String){
            try {
                return Integer.parseInt(input.toString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        if(input instanceof  Long){
            return ((Long)input).intValue();
        }

        return 0;

    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // The application context supplies the cache directory and is cleared on detach.
        context = flutterPluginBinding.getApplicationContext();
        methodChannel =  new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.valredor.flutter.plugins.media_picker");
        methodChannel.setMethodCallHandler(this);
        fileUtils = new FileUtils();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        context = null;
        methodChannel.setMethodCallHandler(null);
        methodChannel = null;
    }


    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Each attach, including after a configuration change, rebuilds the provider name and
        // resolver for the new activity.
        activity = binding.getActivity();
        pluginBinding = binding;
        pluginBinding.addActivityResultListener(this);
        // For package "com.example.app" the authority becomes
        // "com.example.app.flutter.image_provider".
        fileProviderName = activity.getPackageName() + ".flutter.image_provider";
        fileUriResolver =
                new FileUriResolver() {
                    @Override
                    public Uri resolveFileProviderUriForFile(String fileProviderAuthority, File file) {
                        return FileProvider.getUriForFile(activity, fileProviderAuthority, file);
                    }

                    @Override
                    public void getFullImagePath(Uri imageUri, final OnPathReadyListener listener) {
                        MediaScannerConnection.scanFile(
                                activity,
                                new String[] {imageUri != null ? imageUri.getPath() : ""},
                                null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        listener.onPathReady(path);
                                    }
                                });
                    }
                };
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change detaches and then reattaches; the pending reply is kept, so a
        // running pick can still be answered.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // With activity null, new calls get "no_activity"; the pending reply is not cleared here.
        activity = null;
        fileUriResolver = null;
        if (pluginBinding != null) {
            pluginBinding.removeActivityResultListener(this);
            pluginBinding = null;
        }
    }


    /**
     * Built per activity in onAttachedToActivity, so it is null whenever no activity is attached.
     */
    interface FileUriResolver {
        Uri resolveFileProviderUriForFile(String fileProviderName, File file);

        void getFullImagePath(Uri imageUri, OnPathReadyListener listener);
    }

    /**
     * Listener for retrieving image result path.
     */
    interface OnPathReadyListener {
        /**
         * Callback with the path to the image result, delivered once the media scan has completed.
         */
        void onPathReady(String path);
    }

    /**
     * Flutter expects replies on the platform thread, so each method posts its call to the main
     * looper instead of answering directly.
     */
    private static class MethodResultWrapper implements  MethodChannel.Result {

        private final MethodChannel.Result methodResult;
        private final Handler handler;

        MethodResultWrapper(MethodChannel.Result result) {
            methodResult = result;
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void success(final Object result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    methodResult.success(result);
                }
            });
        }

        @Override
        public void error(final String errorCode, final String errorMessage,
                          final Object errorDetails) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    methodResult.error(errorCode, errorMessage, errorDetails);
                }
            });
        }

        @Override
        public void notImplemented() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    methodResult.notImplemented();
                }
            });
        }
    }
}
