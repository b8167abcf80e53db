/*
 * Runs a full-screen camera screen: a GPUImageView shows the live camera picture through a filter
 * group of zoom transform, colour tint, saturation, exposure and a video recorder filter, and
 * photos and videos are taken from that filtered output. onCreate finds the views, wires the
 * listeners and reads the saved settings; onResume builds the preview and filters, opens the
 * camera through CameraController and reapplies every setting; onPause undoes this and saves the
 * settings again. Touch, the zoom roller and the accelerometer all call markUserActivity, and a
 * 500 ms timer turns that shared focusPending and lastActivityTime state into autofocus calls.
 * Buttons change effectIndex, whiteBalanceIndex, zoomLevel and the flash, and each change is
 * pushed to the filters or to the camera parameters right away.
 */
package com.obmevo.camera;

import android.Manifest;
import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obmevo.camera.adhelper.Pasa_N_Ac;
import com.obmevo.camera.utils_Lava.CompassView;
import com.obmevo.camera.widgets.RollerView;
import com.obmevo.camera.widgets.VerticalSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import base.BaseActivity;
import filters.BaseFilter;
import filters.ExposureFilter;
import filters.SaturationFilter;
import filters.TransformFilter;
import filters.VideoRecorderFilter;
import helpers.CameraController;
import helpers.ColorTintFilter;
import helpers.CompassHelper;
import helpers.MediaLibrary;
import helpers.PrefsHelper;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import thumbnails.ThumbnailLoader;

/**
 * The activity is its own listener for button clicks and accelerometer events; its SeekBar
 * callbacks are empty, because the two vertical seek bars get their own anonymous listeners in
 * onCreate.
 */
public class MainActivity extends BaseActivity implements SensorEventListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Video file of the current or most recent recording; startRecording sets it and stopRecording
     * hands it to MediaLibrary and the media store.
     */
    private File outputFile;
    private OrientationEventListener orientationListener;
    private ToggleButton focusButton;
    private RelativeLayout rootLayout;
    private VerticalSeekBar exposureSeekBar, saturationSeekBar;
    /**
     * True from startRecording until stopRecording; while it is set, focusAndCapture saves a frame
     * at once with no autofocus call, and the gallery and camera switch buttons stay disabled.
     */
    private boolean recording;
    /**
     * Chooses the focus mode: when true, taps on the preview are ignored and phone motion
     * schedules autofocus; when false, a tap sets a focus area. Saved under "autoFocusEnabled" and
     * defaults to true.
     */
    private boolean autoFocusEnabled;
    /**
     * Single timer created in onCreate and cancelled in onDestroy; each recording schedules a
     * fresh elapsedTask on it.
     */
    private Timer elapsedTimer;
    private TimerTask elapsedTask;
    /**
     * Counts whole seconds of the current recording; the timer thread increments it and the UI
     * thread reads it. It goes back to 0 in startElapsedTimer and resetElapsedTimer.
     */
    private long elapsedSeconds = 0;
    /**
     * Layout that explains a refused permission; onRequestPermissionsResult shows it and the back
     * button or btnTurnOn_Click hides it.
     */
    private View infoLayout;
    private TextView infoText;
    /**
     * Display size in pixels from readScreenSize, passed to the recorder as the video width and
     * height.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * A new view is made by setupPreview on every resume and removed again in onPause, so this
     * holds the view of the current resume cycle.
     */
    private GPUImageView preview;
    private ImageView focusImage;
    private ImageView flashButton;
    private TextView zoomText;
    private ImageView captureButton;
    private ImageView recordButton;
    private ImageView daylightButton, fluorescentButton, incandescentButton, cloudyButton;
    private ImageView noColorButton, autoButton, redButton, greenButton, yellowButton;
    /**
     * This and the three filters below are rebuilt by setupFilters on every resume and are null
     * before the first one; every method that sets filter values relies on that having run.
     */
    private ColorTintFilter colorFilter;
    private SaturationFilter saturationFilter;
    private ExposureFilter exposureFilter;
    /**
     * Applies the digital zoom as a uniform scale matrix built in applyZoom.
     */
    private TransformFilter matrixFilter;
    /**
     * Digital zoom factor that the transform matrix applies; applyZoom sets it to 1 while optical
     * zoom alone covers zoomLevel, and to the leftover factor once the largest optical ratio is
     * reached.
     */
    private float zoomScale = 1.0f;
    /**
     * Requested total zoom, kept between 1 and 45 by adjustZoom and saved under "currentZoom".
     */
    private float zoomLevel = 1.0f;
    private TextView durationText;
    private View animView;
    /**
     * Last filter in the group, so it receives frames after zoom, tint, saturation and exposure
     * are applied.
     */
    private VideoRecorderFilter videoRecorder;
    private boolean flashSupported;
    /**
     * Tracks whether torch mode was last set successfully; only turnFlashOn and turnFlashOff
     * change it, and only after setParameters returns.
     */
    private boolean flashOn;
    private CameraController cameraManager;
    private ImageView switchCameraButton;
    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * Colour effect: 0 none, 1 red, 2 green, 3 yellow; saved under "currentEffect" and applied by
     * applyColorFilter.
     */
    private int effectIndex;
    /**
     * White balance: 1 auto, 2 daylight, 3 fluorescent, 4 incandescent, 5 cloudy daylight; 0 or
     * any other value changes nothing. Defaults to 1 and is saved under "currentWhiteBalance".
     */
    private int whiteBalanceIndex;

    /**
     * Set by markUserActivity and cleared by triggerAutoFocus only once it really starts
     * autofocus; the polling timer reads it.
     */
    private boolean focusPending;
    /**
     * Time of the last user action or motion, in milliseconds; the polling timer waits until more
     * than 1000 ms have passed since it.
     */
    private long lastActivityTime;
    /**
     * Built while the activity is constructed on the main thread, so the runnables it posts may
     * touch views.
     */
    private Handler uiHandler = new Handler();
    /**
     * Hides the focus indicator; it is posted 1 s after a focus result and taken off the queue
     * before a new tap focus, so an older pending hide cannot remove a newer indicator.
     */
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusImage.setVisibility(View.GONE);
        }
    };

    /**
     * Present only between startFocusPolling and stopFocusPolling; null means polling is off.
     */
    private Timer focusTimer;

    // sensor checking
    private boolean sensorInitialized;
    /**
     * Accelerometer reading from the previous event, so onSensorChanged compares each event with
     * the one just before it rather than with a fixed start value.
     */
    private float lastAccelX = 0, lastAccelY = 0, lastAccelZ = 0;

    /**
     * Set by the orientation listener created in onCreate.
     */
    private int orientation;

    // Compass
    private CompassHelper compassHelper;
    private ImageView galleryButton;
    /**
     * X position of the last down or move event on the zoom roller, used to turn the next move
     * into a delta.
     */
    private float lastTouchX;

    /**
     * Determine whether we have all the needed permissions to capture/store media
     */
    private boolean hasStoragePermission() {
        // First check if the permission has been granted
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Already granted: the caller may go on and capture right away.
            return true;
        } else {
            // Request the permission from the user
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        }
        // False means the request was just sent; the answer comes to onRequestPermissionsResult
        // with code 100, which calls focusAndCapture again after 1 s.
        return false;
    }


    /*
    Determine whether we have all the needed permissions to record videos
     */
    private boolean hasRecordPermissions() {
        // First check if all permissions have been granted
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // Both write and audio permission are needed; if either is missing, both are asked for
            // under code 200, and onRequestPermissionsResult then calls toggleRecording again.
            return true;
        } else {
            // Request the needed permissions
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO},
                    200);
        }
        return false;
    }

    /*
    Grab the camera object - will be needed in the current implementation (take picture/record video)
     */
    private Camera getCamera() {
        // Can be null when no camera is open, so callers check it or catch the exception that
        // follows.
        return cameraManager.getCamera();
    }

    /*
    Finds out what is the appropriate zoom level given how much x optical zoom the camera supports.
     */
    private int findZoomIndex(List<Integer> ratios) {
        // Returns the index of the optical zoom step whose range holds zoomLevel, so the camera
        // never zooms past the request. Ratios are ascending percent values; with [100, 150, 200,
        // 300] and zoomLevel 1.7, index 1 matches (1.5 to 2.0). A level above the last ratio, such
        // as 4.0, returns the last index, 3, and a one-entry list skips the loop and returns 0.
        int i = 0;
        while (i < ratios.size() - 1) {
		    /*
		     * Android declares the zoom ratio levels as an array, each entry
		     * indicating the x100 intermediate zoom level.
		     */
            double x1 = ratios.get(i) / 100.0;
            // Both neighbours are read, so the loop stops one short of the end.
            double x2 = ratios.get(i + 1) / 100.0;
            // Bounds are inclusive, so a level of exactly 2.0 matches the lower range first (index
            // 1 in the example above).
            if (x1 <= zoomLevel && zoomLevel <= x2) {
                return i;
            }
            i++;
        }
        // Reached when zoomLevel is above every pair; applyZoom then adds digital zoom on top of
        // this last step.
        return ratios.size() - 1;
    }

    /*
    Create an output file for the captured image or video
     */
    private File createOutputFile(int type) {

        // Type 1 gives a .jpg and type 2 an .mp4 under Pictures/<folder_name>; any other type, or
        // a folder that cannot be made, gives null, and startRecording reports that with a toast.
        File mediaStorageDir;
        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.folder_name));

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            // Log.d under the "MyCameraApp" tag, and the caller gets null.
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The name is the local time to the second, for example 20xx month day _ hour minute
        // second plus the extension, so the name has one-second resolution.
        File mediaFile;
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg");
        } else if (type == 2) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

    /*
    Keep the "time" when a user action last occurred
     */
    private void markUserActivity() {
        // Note user action
        focusPending = true;
        // With focusPending set, the 500 ms polling task calls triggerAutoFocus on the first tick
        // that comes more than 1000 ms after this time, so constant motion or taps hold autofocus
        // back.
        lastActivityTime = new Date().getTime();
    }

    /*
    Scale a SeekBar value into a range
     */
    private float scaleProgress(int prog, float start, float end) {
        // Maps progress 0..100 linearly onto start..end; progress 50 gives 2.5 for exposure (0 to
        // 5) and 1.0 for saturation (0 to 2), and progress 0 gives start.
        return (start + (end - start) * prog / 100f);
    }

    /**
     * Writes the same keys that onCreate reads back, plus the controller state; onPause calls it
     * as its last step.
     */
    private void saveSettings() {
        PrefsHelper.putFloat(this, "currentZoom", zoomLevel);
        PrefsHelper.putFloat(this, "currentScale", zoomScale);
        PrefsHelper.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);

        PrefsHelper.putInt(this, "currentEffect", effectIndex);
        PrefsHelper.putInt(this, "currentWhiteBalance", whiteBalanceIndex);
        cameraManager.saveState(this);
    }

    /**
     * Flow: check the storage permission and the camera, save a frame at once while recording, and
     * otherwise focus first unless the camera already focuses on its own. A missing permission
     * leaves this method early; the permission result calls it again.
     */
    private void focusAndCapture() {

        if (hasStoragePermission() && (getCamera() != null)) {

            // check if we are currently recording

            if (recording) {
                // take a picture when we are recording
                takePicture();
                // Returning here skips the autofocus call while the recorder is running.
                return;
            }

            try {
                // Continuous-picture mode keeps focus by itself, so the frame is saved without
                // waiting for a callback.
                Camera.Parameters params = getCamera().getParameters();
                // continuous focus needs no autofocus call before the picture
                if (params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    takePicture();
                } else {
                    // The callback saves the frame whether or not focus succeeded; the flag is
                    // ignored.
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean focused, Camera camera) {
                            // after autofocus finishes we can take the picture
                            takePicture();
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure while reading parameters or starting autofocus still saves a frame,
                // only without focusing.
                takePicture();
            }
        }
    }

    /*
    Set up our media preview
     */
    void setupPreview() {
        // Called from onResume each time; onPause removes the view again, so only one preview
        // exists per resume.
        preview = new GPUImageView(this);

        // add the preview to our frame
        rootLayout.addView(preview, 0,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Set the link between the surface and the camera
        cameraManager.setPreview(preview);

        // Tap focus works only in manual mode and only on ACTION_DOWN; returning false leaves the
        // event unconsumed.
        preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {
                    // Raw coordinates place the indicator on screen, while view-relative
                    // coordinates build the focus area inside the preview.
                    float x = event.getRawX(), y = event.getRawY();
                    float surfacex = event.getX(), surfacey = event.getY();
                    // A rectangle the size of the touch ellipse (major axis wide, minor axis
                    // high), centred on the touch point in preview coordinates.
                    Rect touchArea = new Rect((int) (surfacex - event.getTouchMajor() / 2.0f),
                            (int) (surfacey - event.getTouchMinor() / 2.0f),
                            (int) (surfacex + event.getTouchMajor() / 2.0f),
                            (int) (surfacey + event.getTouchMinor() / 2.0f));

                    focusAtTouch(touchArea, new Point((int) x, (int) y));
                }
                return false;
            }
        });
    }

    /**
     * Determine the current display size
     */
    public void readScreenSize() {
        // Reads the default display once in onCreate; startRecording later uses these values as
        // the video size.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /*
    Apply color effect to the media.

    Possible effects:
    - no color
    - red tint
    - green tint
    - yellow tint
    */
    private void applyColorFilter() {
        // Index 0 turns the tint off and 1 to 3 set it; any other value leaves colorFilter as it
        // was. Needs setupFilters to have run first.
        switch (effectIndex) {
            case 1:
                tintRed();
                break;

            case 2:
                tintGreen();
                break;

            case 3:
                tintYellow();
                break;

            case 0:
                removeColor();
                break;
            default:
                // do nothing
        }

    }

    /**
     * Only changes which effect button looks selected; applyColorFilter changes the picture.
     */
    private void updateEffectIcons() {
        // first disable all selections
        noColorButton.setSelected(false);
        // All four are cleared first, so at most one stays selected afterwards.
        redButton.setSelected(false);
        greenButton.setSelected(false);
        yellowButton.setSelected(false);

        ImageView selected;

        switch (effectIndex) {
            case 1:
                selected = redButton;
                break;
            case 2:
                selected = greenButton;
                break;
            case 3:
                selected = yellowButton;
                break;
            case 0:
                selected = noColorButton;
                break;
            // An unknown index leaves all four cleared.
            default:
                return;
        }

        selected.setSelected(true);
    }

    /*
     Apply white balance to the media.

     Available options:

     - "auto"
     - "cloudy-daylight"
     - "daylight"
     - "fluorescent"
     - "incandescent"
  */
    private void applyWhiteBalance() {
        // disable all white balance buttons
        autoButton.setSelected(false);
        // Works in two steps: mark the matching button, then set the camera parameter. Index 0 or
        // any unknown value marks no button and writes the parameters back unchanged.
        daylightButton.setSelected(false);
        fluorescentButton.setSelected(false);
        incandescentButton.setSelected(false);
        cloudyButton.setSelected(false);

        ImageView selected;
        switch (whiteBalanceIndex) {

            case 5:
                selected = cloudyButton;
                break;

            case 1:
                selected = autoButton;
                break;

            case 2:
                selected = daylightButton;
                break;

            case 3:
                selected = fluorescentButton;
                break;

            case 4:
                selected = incandescentButton;
                break;

            default:
                selected = null;
        }

        // Null for index 0 or unknown values, so nothing gets marked.
        if (selected != null)
            selected.setSelected(true);



        try {
            // Before openCamera, or after releaseCamera, there is no camera, and only the button
            // state changes.
            if (getCamera() != null) {

                Camera.Parameters parameters = getCamera().getParameters();
                if (parameters != null) {
                    // Log.e under several tags records which index was applied.
                    Log.e("current", "updateWhiteBalance: " + whiteBalanceIndex);

                    switch (whiteBalanceIndex) {

                        case 5:
                            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
                            Log.e("current_cloudy-daylight", "updateWhiteBalance: " + whiteBalanceIndex);
                            break;

                        case 1:
                            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                            Log.e("current_auto", "updateWhiteBalance: " + whiteBalanceIndex);
                            break;

                        case 2:
                            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
                            Log.e("current_daylight", "updateWhiteBalance: " + whiteBalanceIndex);
                            break;

                        case 3:
                            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
                            Log.e("current_floroscent", "updateWhiteBalance: " + whiteBalanceIndex);
                            break;

                        case 4:
                            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_INCANDESCENT);
                            Log.e("current_incadescnt", "updateWhiteBalance: " + whiteBalanceIndex);
                            break;


                        default:
                            break;
                    }


                    // Written back even when no case matched; a value the device refuses ends in
                    // the catch below, with the buttons already updated.
                    getCamera().setParameters(parameters);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Apply the appropriate zoom level for the media preview
     */
    private void applyZoom() {
        // Splits zoomLevel into an optical step plus a digital scale. With ratios [100, 200, 400]:
        // zoomLevel 3 picks step 1 (2x) and leaves the scale at 1, while zoomLevel 6 picks the
        // last step (4x) and scales by 6 / 4 = 1.5. When zoom is not supported, zoomScale keeps
        // its previous value, which adjustZoom sets to zoomLevel. The label shows two decimals
        // with a space inserted before each digit 1, so 1.25 becomes " 1.25".
        try {
            // get the camera settings
            Camera.Parameters parameters = getCamera().getParameters();
            // determine if the camera supports zoom
            if (parameters.isZoomSupported()) {
                // read how much optical zoom the camera supports
                List<Integer> zoomRatios = parameters.getZoomRatios();
                // An empty or null list becomes [100], so step 0 is used and all zoom comes from
                // the digital scale.
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<Integer>();
                    zoomRatios.add(100);
                }
                // find the appropriate zoom index based on the current zoom level
                int idx = findZoomIndex(zoomRatios);
                // check if we need to change it
                if (parameters.getZoom() != idx) {
                    // apply the optical zoom
                    parameters.setZoom(idx);
                    // Parameters are written only when the step changes, which avoids a camera
                    // call on every roller move.
                    getCamera().setParameters(parameters);
                }
                // check if we need to apply digital zoom too
                if (idx < zoomRatios.size() - 1)
                    // No - we don't
                    zoomScale = 1f;
                else
                    // Yes - we do
                    zoomScale = zoomLevel / (zoomRatios.get(idx) / 100.0f);
            }

        } catch (Exception e) {
            // A missing camera (a NullPointerException) also lands here; the matrix below is still
            // set from the current zoomScale.
            e.printStackTrace();
        }
        // A 4x4 identity matrix scaled evenly on all three axes; matrixFilter must already exist,
        // so setupFilters has to run first.
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.scaleM(matrix, 0, zoomScale, zoomScale, zoomScale);
        matrixFilter.setTransform(matrix);

        // Update the zoom level text
        zoomText.setText(String.format(Locale.US, "%.2f", zoomLevel).replace("1", " 1"));
    }

    /**
     * Remove all color effects
     */
    private void removeColor() {
        // Intensity 0 turns the tint off and keeps the last colour; a tint method sets the colour
        // again when it turns the tint on.
        colorFilter.setIntensity(0);
    }

    /**
     * Apply red tint
     */
    private void tintRed() {
        // Colours are RGBA in the range 0..1 at full intensity.
        colorFilter.setIntensity(1);
        colorFilter.setColor(new float[]{1, 0, 0, 1});
    }

    /**
     * Apply green tint
     */
    private void tintGreen() {
        colorFilter.setIntensity(1);
        colorFilter.setColor(new float[]{0, 1, 0, 1});
    }

    /**
     * Apply yellow tint
     */
    private void tintYellow() {
        // 210 / 255 is about 0.82 green, which together with full red and no blue gives a yellow
        // tint.
        float red = 255 / 255f;
        float green = 210 / 255f;
        float blue = 0;
        float alpha = 1;

        colorFilter.setIntensity(1);
        colorFilter.setColor(new float[]{red, green, blue, alpha});

    }

    /**
     * Apply the exposure and saturation filters, according to user settings
     */
    private void updateExposureSaturation() {
        // Read the new exposure and saturation values
        float ex = scaleProgress(exposureSeekBar.getProgress(), 0, 5);
        // Uses the same ranges as the seek bar listeners, so after the filters are rebuilt on
        // resume or on a camera switch, the current slider positions come back.
        float sat = scaleProgress(saturationSeekBar.getProgress(), 0, 2);

        // Update the filters
        exposureFilter.setExposure(ex);

        // Exposure 0 and saturation 1 match the defaults setupFilters creates, so both sliders
        // must be in those positions for an unchanged picture.
        saturationFilter.setSaturation(sat);
    }

    /**
     * Update the view to reflect the camera flash state
     */
    private void updateFlashIcon() {
        // The selected state of the button stands for the lit flash.
        flashButton.setSelected(flashOn);
    }

    /**
     * Turn on the camera flash
     */
    private void turnFlashOn() {
        // Torch mode keeps the light on all the time, not only at capture, so it shows in the live
        // picture and in video.
        if (!flashOn) {
            try {
                Camera.Parameters params = getCamera().getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(params);
                // Set only after setParameters returns, so a failure leaves the flag and the icon
                // showing off.
                flashOn = true;
                updateFlashIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turn off the camera flash
     */
    private void turnFlashOff() {
        // Does nothing while the flag is false, so onPause and a camera switch can call it either
        // way.
        if (flashOn) {
            try {
                Camera.Parameters params = getCamera().getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(params);
                flashOn = false;
                updateFlashIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * We've received a manual focus hint.
     */
    private void focusAtTouch(Rect touchRect, Point center) {
        // Converts the tap into a camera focus area, turns on AUTO focus mode and shows the
        // indicator; markUserActivity then lets the polling timer run autofocus once 1 s passes
        // with no more taps. Without a camera nothing happens and activity is not marked.
        if (getCamera() != null) {
            try {
                // A hide still pending from an earlier focus result would otherwise hide this new
                // indicator.
                uiHandler.removeCallbacks(hideFocusRunnable);
                focusImage.setImageResource(R.drawable.focus);


                Camera.Parameters cameraParameters = getCamera().getParameters();
                // Devices with no focus area support get no area and no indicator, but activity is
                // still marked below.
                if (cameraParameters.getMaxNumFocusAreas() != 0) {
                    Rect focusArea = new Rect();
                    // Camera areas run from -1000 to 1000 on each axis. In integer arithmetic on a
                    // 1080-pixel-wide preview, x = 540 gives 540 * 2000 / 1080 - 1000 = 0 (the
                    // centre) and x = 0 gives -1000.
                    focusArea.set(touchRect.left * 2000 / preview.getWidth() - 1000,
                            touchRect.top * 2000 / preview.getHeight() - 1000,
                            touchRect.right * 2000 / preview.getWidth() - 1000,
                            touchRect.bottom * 2000 / preview.getHeight() - 1000);
                    // A touch near an edge reaches past that range, so the area is cut to it.
                    focusArea.intersect(-1000, -1000, 1000, 1000);
                    ArrayList<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                    // Weight 1000 is the highest value Camera.Area allows; with a single area the
                    // weight has no other area to be compared with.
                    focusAreas.add(new Camera.Area(focusArea, 1000));

                    // AUTO mode is the one triggerAutoFocus acts on, so the chosen area is focused
                    // on the next polling tick that qualifies.
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    cameraParameters.setFocusAreas(focusAreas);

                    getCamera().setParameters(cameraParameters);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Margins from the raw screen point minus half the indicator's current size
                    // centre the image on the finger.
                    lp.setMargins(center.x - focusImage.getWidth() / 2, center.y - focusImage.getHeight() / 2, 0, 0);
                    focusImage.setVisibility(View.VISIBLE);
                    focusImage.setLayoutParams(lp);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The failure icon shows for 1 s; on success the indicator stays up until the
                // autofocus callback posts the hide.
                focusImage.setImageResource(R.drawable.focus_failed);
                uiHandler.postDelayed(hideFocusRunnable, 1000);
            }
            // Marked even after a failure, so a pending focus still runs once the user stops
            // touching.
            markUserActivity();
        }
    }

    /**
     * Take a picture
     */
    private void takePicture() {
        // Saves the preview as a JPEG at the preview size, so all active filters appear in the
        // photo. The callback records the path in MediaLibrary, refreshes the thumbnail with the
        // capture flash, then adds a media store entry.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        preview.saveToPictures(getString(R.string.folder_name), timeStamp + ".jpg", preview.getWidth(), preview.getHeight(), new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri savedUri) {

                // getPathFromUri queries the saved Uri for its file path, and this path is the one
                // the thumbnail in showCaptureFeedback reads.
                MediaLibrary.getInstance().addImage(getPathFromUri(getApplication(),savedUri));
                showCaptureFeedback(true);

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                // The bucket id is the hash of the lower-cased Uri string and the bucket name is
                // the lower-cased last path segment.
                values.put(MediaStore.Images.Media.BUCKET_ID, savedUri.toString().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(savedUri.getPath()).getName().toLowerCase(Locale.US));
                values.put(MediaStore.Images.Media.DATA, new File(savedUri.getPath()).getAbsolutePath());

                // The same path goes in as the DATA column and as the file that is scanned if the
                // insert fails.
                addToMediaStore(new File(savedUri.getPath()), values);
            }
        });

    }

    /**
     * Add the picture / video to the gallery, either by letting MediaStore know about it,
     * or by scanning it
     */
    private void addToMediaStore(File outputFile, ContentValues values) {
        // Inserts the values into the images table of the media store and scans the file only when
        // the insert throws; an insert that returns no row still counts as success here.
        boolean success = false;
        try {
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            success = true;
        } catch (Exception e) {

        }

        // still nothing?
        if (!success) {
            // Use a file scanner so that the content provider will index this photo/video
            try {
                // The scan callback is empty: the file only needs to be indexed, and its new Uri
                // is not used.
                MediaScannerConnection.scanFile(this, new String[]{outputFile.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Called on the UI thread by the polling task. Only AUTO and MACRO modes start autofocus; in
     * continuous modes focusPending stays true and the check runs again every 500 ms.
     */
    private void triggerAutoFocus() {

        if (getCamera() != null) {
            try {
                String focusMode = getCamera().getParameters().getFocusMode();
                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {

                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            // show focus feedback
                            focusImage.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                            // The result icon stays for 1 s and is then hidden.
                            uiHandler.postDelayed(hideFocusRunnable, 1000);
                        }
                    });
                    // Cleared as soon as autofocus starts, not in the callback, so the next tick
                    // cannot start a second autofocus while this one runs.
                    focusPending = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The record button and the record permission result both come in here.
     */
    private void toggleRecording() {
        if (recording)
            stopRecording();
        else
            startRecording();
    }

    /**
     * Start recording a video
     */
    private void startRecording() {
        // A missing permission sends the request and returns; the permission result calls
        // toggleRecording again after 1 s.
        if (!hasRecordPermissions() || recording)
            return;

        Camera camera = getCamera();
        if (camera == null)
            return;

        // change the button's appearance
        recordButton.setSelected(true);

        // create an output media file
        outputFile = createOutputFile(2);
        // The button was already marked selected, so it is cleared again on this early exit.
        if (outputFile == null) {
            Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
            recordButton.setSelected(false);
            return;
        }


        // Set before the recorder starts, so a capture during recording goes straight to
        // takePicture.
        recording = true;
        // The video takes the display size read in onCreate, and the path is absolute.
        videoRecorder.startRecording(outputFile.getAbsolutePath(), screenWidth, screenHeight);

        // Disabled while recording and enabled again only in stopRecording.
        galleryButton.setEnabled(false);
        switchCameraButton.setEnabled(false);

        // Starts the on-screen counter at 00:00:00 and moves it each second.
        startElapsedTimer();
    }

    /**
     * Stop the current recording
     */
    private void stopRecording() {
        // Does nothing unless a recording is running, which lets onPause call it unconditionally.
        if (recording) {
            recordButton.setSelected(false);
            recording = false;
            videoRecorder.stopRecording();

            // Added to the library before the feedback calls, so getLastPath returns this video
            // for the thumbnail.
            MediaLibrary.getInstance().addVideo(outputFile);
            // A second, plain thumbnail refresh 1 s later, without the flash animation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCaptureFeedback(false);
                }
            },1000);
            // Shows the thumbnail and the capture flash at once.
            showCaptureFeedback(true);

            // Clears the counter text and cancels the tick task on the shared timer.
            resetElapsedTimer();
            galleryButton.setEnabled(true);
            switchCameraButton.setEnabled(true);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
            values.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            // Image-table column names are used for the bucket and data fields of this video
            // entry.
            values.put(MediaStore.Images.Media.BUCKET_ID, outputFile.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, outputFile.getName().toLowerCase(Locale.US));
            values.put(MediaStore.Images.Media.DATA, outputFile.getAbsolutePath());
            // Goes through the same insert-then-scan path as photos.
            addToMediaStore(outputFile, values);

        }
    }

    /**
     * Stop the timer that tries to auto-focus
     */
    private void stopFocusPolling() {
        // cancel the auto-focus repeating task
        if (focusTimer != null) {
            // Cancelling the Timer also ends its thread, so startFocusPolling makes a new one;
            // setting null is what lets it do so.
            focusTimer.cancel();
            focusTimer = null;
        }
    }

    /*
    Start the timer that tries to auto-focus
     */
    private void startFocusPolling() {
        // Does nothing while a timer exists, so repeated resumes start only one. The timer thread
        // only posts to the UI thread, where the check and any camera call run.
        if (focusTimer == null) {
            focusTimer = new Timer();
            // auto-focus every 500ms if needed
            focusTimer.schedule(new TimerTask() {
                // First run right away, then every 500 ms.
                @Override
                public void run() {

                    MainActivity.this.runOnUiThread(new Runnable()  {

                        @Override
                        public void run() {

                            // Example: a tap at 0 ms is followed by ticks at 500 and 1000 ms that
                            // fail the strict greater-than-1000 test, and the tick at 1500 ms
                            // starts autofocus.
                            long now = new Date().getTime();

                            // Is a focus pending and has the last user action settled?
                            if (focusPending && (now - lastActivityTime) > 1000) {
                                // Enough time passed and the user hasn't touched the app
                                // Trigger auto-focus
                                triggerAutoFocus();
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    /**
     * With permanent false only the gallery thumbnail is refreshed; true also plays the capture
     * flash.
     */
    private void showCaptureFeedback(boolean permanent) {

        // Do we need a thumbnail?
        String path = MediaLibrary.getInstance().getLastPath();
        // No saved media means no thumbnail to load.
        if (path != null) {
            // yes
            ThumbnailLoader.getInstance().display(path, galleryButton);
        }

        // The flash fades animView to full opacity over 200 ms, then sets it fully transparent at
        // once when the animation ends.
        if (permanent) {
            // show animation
            animView.animate().alpha(1.0f)
                    .setDuration(200)
                    .setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Setting alpha to 0 makes the view vanish at once instead of fading back.
                    animView.setAlpha(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            }).start();
        }
    }

    /**
     * Queries the DATA column of the given Uri and returns the first row. A null cursor throws a
     * NullPointerException, and an empty result throws when getString reads from a cursor with no
     * row; finally closes the cursor in every case.
     */
    public String getPathFromUri(Context context,Uri uri)
    {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver ().query(uri, proj, null, null,
                    null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    private void startElapsedTimer() {
        // cancel any current timers
        if (elapsedTask != null) {
            elapsedTask.cancel();
        }

        // Each task adds one to elapsedSeconds on the Timer thread, then formats the text on the
        // UI thread, so the UI reads the value after it was changed.
        elapsedTask = new TimerTask() {
            @Override
            public void run() {
                // update video duration every second
                elapsedSeconds++;
                MainActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // update video duration every second

                        long hours = elapsedSeconds / 3600;
                        // Example: 3725 seconds gives hours 1, minutes (3725 - 3600) / 60 = 2 and
                        // seconds 5, shown as "01:02:05".
                        long minutes = (elapsedSeconds - hours * 3600) / 60;
                        long seconds = elapsedSeconds - (hours * 3600) - (minutes * 60);
                        // Values under 10 get a leading zero, so minutes always use two digits.
                        String m = minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                        String s = seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
                        // Below one hour the hours part is always "00".
                        if (hours == 0) {
                            durationText.setText("00:" + m + ":" + s);
                        } else {
                            durationText.setText("0" + hours + ":" + m + ":" + s);
                        }
                    }
                });
            }
        };
        // schedule the duration timer; the count starts here, so a late tick of the last task
        // cannot carry into this recording
        elapsedSeconds = 0;
        // The first tick comes 1000 ms after start, so "00:00:01" appears after one second.
        elapsedTimer.schedule(elapsedTask, 1000, 1000);
    }

    void resetElapsedTimer() {
        // Only acts when a task exists; otherwise the text and counter stay as they are.
        if (elapsedTask != null) {
            elapsedSeconds = 0;
            durationText.setText("00:00:00");
            elapsedTask.cancel();
            elapsedTask = null;
        }
    }

    /*
    Called when the Turn on camera permission button was clicked
    */
    public void btnTurnOn_Click(View v) {
        // Hide "App Info" layout
        infoLayout.setVisibility(View.GONE);

        // Start App Details activity
        Intent intent = new Intent();
        // Opens this app's system details screen, where the user can grant the permissions refused
        // before.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Accuracy changes are not used; only raw values matter in onSensorChanged.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The back button first closes the permission layout and leaves the screen only when that
     * layout is hidden.
     */
    @Override
    public void onBackPressed() {
        // Is the "App Info" layout visible?
        if (infoLayout.getVisibility() == View.VISIBLE) {
            // Yes - hide it
            infoLayout.setVisibility(View.GONE);
        } else {
            // call default implementation
            super.onBackPressed();
        }
    }

    /**
     * Dispatches on the view id. Cases that break fall through to the tag parsing at the end, and
     * cases that return skip it. Any view whose tag is missing or not a number makes parseInt
     * throw, so nothing more happens for it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCapture:
                // The controller is told about the capture first; 500 ms later Pasa_N_Ac.showAd is
                // called with this activity.
                cameraManager.onCapture();
                focusAndCapture();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Pasa_N_Ac.showAd(MainActivity.this);
                    }
                },500);
                break;

            case R.id.btnSwitchCamera:
                // The flash is turned off before the switch so flashOn does not claim torch mode
                // on the new camera; zoom and filter values are then set again for it.
                if (getCamera() != null) {
                    if (flashOn)
                        turnFlashOff();
                    cameraManager.switchCamera();
                    applyZoom();
                    updateExposureSaturation();
                }
                // clear the effect selection and select the clicked view
                noColorButton.setSelected(false);
                // The effect buttons are cleared and the switch button itself is marked selected.
                redButton.setSelected(false);
                greenButton.setSelected(false);
                yellowButton.setSelected(false);
                v.setSelected(true);
                break;

            case R.id.btnFlash:

                // flashSupported comes from the device-wide camera flash feature read in onCreate.
                if (flashSupported) {
                    if (!flashOn) {
                        turnFlashOn();

                    } else {
                        turnFlashOff();
                    }

                } else {
                    // The toast uses Pasa_N_Ac.getAppContext rather than this activity; the return
                    // skips tag parsing.
                    Toast.makeText(Pasa_N_Ac.getAppContext(), "Sorry, your device doesn't support flash light!",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                break;

            case R.id.imgGallery:
                // The gallery screen always opens; when the library holds items, a PhotoLavaExpert
                // screen with pos 0 is started on top of it and Pasa_N_Ac.showAd is called.
                startActivity(new Intent(this, GalleryLavaRoom.class));
                if (MediaLibrary.getInstance().getCount() > 0) {
                    Intent intent = new Intent(this, PhotoLavaExpert.class);
                    intent.putExtra("pos", 0);
                    MainActivity.this.startActivity(intent);
                    Pasa_N_Ac.showAd(MainActivity.this);

                }
                break;

            // The four effect cases set effectIndex, mark the clicked button, clear the others and
            // call applyColorFilter; red and none return, green and yellow break and go on to tag
            // parsing.
            case R.id.btnNoColor:

                // remove color effects
                effectIndex = 0;
                /**
                 * If new items added modify effect index value respectively
                 */
                redButton.setSelected(false);
                greenButton.setSelected(false);
                yellowButton.setSelected(false);
                v.setSelected(true);
                applyColorFilter();

                return;

            case R.id.btnRed:
                // apply red tint
                effectIndex = 1;
                /**
                 * If new items added modify effect index value respectively
                 */
                greenButton.setSelected(false);
                noColorButton.setSelected(false);
                yellowButton.setSelected(false);
                v.setSelected(true);
                applyColorFilter();
                return;
            case R.id.btnGreen:
                // apply green tint
                effectIndex = 2;
                applyColorFilter();
                // set selection
                redButton.setSelected(false);
                noColorButton.setSelected(false);
                yellowButton.setSelected(false);
                v.setSelected(true);

                break;

            case R.id.btnYellow:
                // apply yellow tint
                effectIndex = 3;
                applyColorFilter();
                // set selection
                redButton.setSelected(false);
                greenButton.setSelected(false);
                noColorButton.setSelected(false);
                v.setSelected(true);
                break;

            case R.id.focusButton:
                // In auto mode taps are ignored and motion drives focus; in manual mode taps set
                // focus areas.
                autoFocusEnabled = !autoFocusEnabled;
                focusButton.setChecked(autoFocusEnabled);
                break;
            case R.id.btnRecord:
                // The controller is told first; toggleRecording then starts or stops.
                cameraManager.onRecord();
                toggleRecording();
                break;

            // The white balance cases set the index and apply it; fluorescent and cloudy return,
            // daylight and incandescent break to tag parsing.
            case R.id.btnDaylight:
                whiteBalanceIndex = 2;
                applyWhiteBalance();
                break;
            case R.id.btnFluorescent:
                whiteBalanceIndex = 3;
                applyWhiteBalance();
                return;
            case R.id.btnIncandescent:
                whiteBalanceIndex = 4;
                applyWhiteBalance();
                break;
            case R.id.btnCloudy:
                whiteBalanceIndex = 5;
                applyWhiteBalance();
                return;
            // autoButton is given its own listener in onCreate, so this case is reached only when
            // another view with this id calls here.
            case R.id.btnAuto:
                break;
            // Any other view clears the effect buttons and marks itself selected.
            default:
                // clear the effect selection and select the clicked view
                noColorButton.setSelected(false);
                redButton.setSelected(false);
                greenButton.setSelected(false);
                yellowButton.setSelected(false);
                v.setSelected(true);
                break;
        }

        // a view tagged with a white balance index applies it
        try {
            // String.valueOf turns a null tag into "null", which fails to parse and is silently
            // ignored. A tag of "3" would select fluorescent.
            whiteBalanceIndex = Integer.parseInt(String.valueOf(v.getTag()));
            applyWhiteBalance();
        } catch (NumberFormatException e) {
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // tablets run in landscape
        if ((getResources().getBoolean(R.bool.isTablet))) {
            // The isTablet flag from resources locks tablets to landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // The screen size is used as the video size
        readScreenSize();

        // Compass ///////
        CompassView compass = (CompassView) findViewById(R.id.compass);
        // Compass setup: 0 degrees at start, a 270-degree visible range, white lines and text on
        // dark grey, and no marker.
        compass.setDegrees(0f);
        compass.setBackgroundColor(Color.parseColor("#232323"));
        compass.setLineColor(Color.WHITE);
        compass.setTextColor(Color.WHITE);
        compass.setShowMarker(false);
        compass.setRangeDegrees(270);
        // The helper drives the compass view and the heading text; onResume starts it and onPause
        // stops it.
        compassHelper = new CompassHelper(this);
        compassHelper.setCompassView(compass);
        compassHelper.setHeadingView((TextView) findViewById(R.id.txtHeading), true);

        // Find the views - Will be needed to update the UI
        infoLayout = findViewById(R.id.layInfo);
        infoText = (TextView) findViewById(R.id.txtInfo);

        // Find the views - Will be needed to format zoom data
        zoomText = (TextView) findViewById(R.id.txtZoom);

        // A digital-looking font from assets is used for the zoom and duration labels.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/digital.ttf");
        zoomText.setTypeface(myTypeface);

        focusButton = (ToggleButton) findViewById(R.id.focusButton);
        durationText = (TextView) findViewById(R.id.txtDuration);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/digital.ttf");
        durationText.setTypeface(tf);

        // Get a reference to the View used for providing animation upon image capture
        animView = findViewById(R.id.viewAnim);

        rootLayout = (RelativeLayout) findViewById(R.id.layRoot);

        // Get a reference to the autofocus display View
        focusImage = (ImageView) findViewById(R.id.imgFocus);

        flashButton = (ImageView) findViewById(R.id.btnFlash);
        captureButton = (ImageView) findViewById(R.id.btnCapture);

        recordButton = (ImageView) findViewById(R.id.btnRecord);

        galleryButton = (ImageView) findViewById(R.id.imgGallery);

        noColorButton = (ImageView) findViewById(R.id.btnNoColor);
        redButton = (ImageView) findViewById(R.id.btnRed);
        greenButton = (ImageView) findViewById(R.id.btnGreen);
        yellowButton = (ImageView) findViewById(R.id.btnYellow);

        autoButton = (ImageView) findViewById(R.id.btnAuto);
        daylightButton = (ImageView) findViewById(R.id.btnDaylight);
        fluorescentButton = (ImageView) findViewById(R.id.btnFluorescent);
        incandescentButton = (ImageView) findViewById(R.id.btnIncandescent);
        cloudyButton = (ImageView) findViewById(R.id.btnCloudy);

        // This button has its own listener that sets index 1 directly, so its click never goes
        // through onClick.
        autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whiteBalanceIndex = 1;
                applyWhiteBalance();
            }
        });


        // The other white balance, effect and control buttons all share onClick.
        daylightButton.setOnClickListener(this);
        fluorescentButton.setOnClickListener(this);
        incandescentButton.setOnClickListener(this);
        cloudyButton.setOnClickListener(this);

        noColorButton.setOnClickListener(this);
        redButton.setOnClickListener(this);
        greenButton.setOnClickListener(this);
        yellowButton.setOnClickListener(this);

        focusButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered in onResume and unregistered in onPause; its events go
        // to onSensorChanged.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Created once here; the preview is attached to it and the camera opened and released on
        // each resume and pause.
        cameraManager = new CameraController(this);

        switchCameraButton = (ImageView) findViewById(R.id.btnSwitchCamera);
        switchCameraButton.setOnClickListener(this);

        // With fewer than two cameras the switch button stays in the layout but cannot be seen.
        if (cameraManager.cameraCount < 2)
            switchCameraButton.setVisibility(View.INVISIBLE);

        // Create our Orientation Listener (used for media capture)
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            // Sorts the device angle into four 90-degree sectors.
            @Override
            public void onOrientationChanged(int angle) {
                // Find out the current orientation and save for when a photo is taken
                if (angle == OrientationEventListener.ORIENTATION_UNKNOWN) return;
                if (angle >= 315 || angle < 45) {
                    orientation = 0;
                } else if (angle >= 45 && angle < 135) {
                    orientation = 90;
                } else if (angle >= 135 && angle < 225) {
                    orientation = 0;
                } else if (angle >= 225 && angle < 315) {
                    orientation = 270;
                } else {
                    orientation = 0;
                }
                // the stored orientation always ends up as 0
                orientation = 0;

            }
        };

        // Do we have the flash option?
        flashSupported = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Hide the record button below Android 4.3
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Devices below API level 18 get no record button at all.
            recordButton.setVisibility(View.GONE);
        }

        // The one timer every recording counter uses; onDestroy cancels it.
        elapsedTimer = new Timer();

        RollerView rollerView = (RollerView) findViewById(R.id.roll);

        // Converts horizontal drags on the roller into zoom changes; returning true keeps the
        // whole gesture for this view.
        rollerView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                try{

                    // A move under 1 pixel is ignored but still updates lastTouchX. A 50-pixel
                    // drag changes zoomLevel by 0.5.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Note the down event position
                        lastTouchX = event.getX();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Calculate how much has the roller moved
                        float diffx = event.getX() - lastTouchX;

                        // Update current move position
                        lastTouchX = event.getX();

                        // Did we move enough?
                        if (Math.abs(diffx) < 1.0f) {
                            // no - ignore
                            return false;
                        }

                        // Adjust the zoom level
                        adjustZoom(diffx);


                        // The roller animates only while the zoom is strictly between its limits,
                        // so it stops turning at 1 and at 45.
                        if(zoomLevel>1 && zoomLevel<45){
                            rollerView.setStep(diffx);
                            rollerView.invalidate();
                        }
                    }

                }
                catch (Exception e){
                    // Any failure while zooming is printed and the touch is still consumed.
                    e.printStackTrace();
                }

                return true;
            }
        });
        exposureSeekBar = (VerticalSeekBar) findViewById(R.id.exposureSeekBar);
        // Exposure follows the slider at once during a drag, using the same 0 to 5 range as
        // updateExposureSaturation.
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                exposureFilter.setExposure(scaleProgress(progress, 0, 5));
            }
        });

        saturationSeekBar = (VerticalSeekBar) findViewById(R.id.saturationSeekBar);

        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Saturation 0 to 2, where progress 50 gives the neutral 1.0.
                saturationFilter.setSaturation(scaleProgress(progress, 0, 2));
            }
        });

        // read saved settings
        zoomLevel = PrefsHelper.getFloat(this, "currentZoom", 1f);
        // Defaults: zoom and scale 1, autofocus on, no effect, auto white balance. Values are only
        // read here and are applied later in onResume.
        zoomScale = PrefsHelper.getFloat(this, "currentScale", 1f);
        autoFocusEnabled = PrefsHelper.getBoolean(this, "autoFocusEnabled", true);

        effectIndex = PrefsHelper.getInt(this, "currentEffect", 0);

        whiteBalanceIndex = PrefsHelper.getInt(this, "currentWhiteBalance", 1);


        // The controller's saved state is restored here and again in onResume.
        cameraManager.restoreState(this);

        // disable / enable the auto focus button
        focusButton.setChecked(autoFocusEnabled);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled Timer cannot schedule again, so nothing may start a recording after this.
        elapsedTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Teardown order matters: the flash is turned off while the camera is still open, and
        // polling and recording stop before releaseCamera so no task uses a released camera.
        compassHelper.stop();

        // stop the flash (if it is on)
        turnFlashOff();

        // Stops motion from marking activity while the screen is away.
        sensorManager.unregisterListener(this);

        stopFocusPolling();

        // An active recording is finished and saved before the camera is released.
        stopRecording();

        cameraManager.releaseCamera();

        // Stop the preview and release the camera
        if (preview != null) {

            preview.onPause();
            // Removing the view lets the next onResume add a fresh preview instead of stacking a
            // second one.
            rootLayout.removeView(preview);
        }

        orientationListener.disable();

        // Settings are saved after teardown, including the controller's state.
        saveSettings();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was interrupted and is treated as a refusal; otherwise
        // a single refused permission makes the whole request count as refused.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allPermissionsGranted = true;
        if (grantResults.length == 0) {
            infoText.setText(getString(R.string.capture_permission));
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            // Code 100 comes from hasStoragePermission and 200 from hasRecordPermissions; other
            // codes do nothing.
            switch (requestCode) {
                case 100:
                    // The retry runs after 1 s and only when a preview exists; it goes through the
                    // permission check again.
                    if (allPermissionsGranted)
                        // capture / focus
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (preview != null)
                                    focusAndCapture();

                            }
                        }, 1000);
                    else {
                        infoText.setText(getString(R.string.capture_permission));
                        infoLayout.setVisibility(View.VISIBLE);
                    }
                    break;


                case 200:
                    // The retry goes through toggleRecording, so it starts a recording only if
                    // none is running.
                    if (allPermissionsGranted)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (preview != null)
                                    toggleRecording();
                            }
                        }, 1000);
                    else {
                        infoText.setText(getString(R.string.capture_permission));
                        infoLayout.setVisibility(View.VISIBLE);
                    }
                    break;

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Setup order: preview before filters (setupFilters needs it), openCamera before white
        // balance (which needs parameters), then the rest.
        cameraManager.restoreState(this);
        // A focus indicator left from before the pause is hidden.
        focusImage.setVisibility(View.GONE);

        // Make sure we don't get here if we don't have the needed permissions
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // Without camera permission the permissions screen takes over and this activity
            // closes.
            startActivity(new Intent(this, PermissionsActivity.class));
            finish();
            return;
        }
        try {
            // Any exception in the steps below skips the rest and only logs and shows a toast.
            setupPreview();
            setupFilters();
            updateEffectIcons();
            cameraManager.openCamera();
            applyWhiteBalance();
            updateExposureSaturation();
            applyColorFilter();
            if (orientationListener.canDetectOrientation())
                orientationListener.enable();
            // Polling and sensors start after the camera is open, since both lead to camera calls.
            startFocusPolling();

            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            compassHelper.start();
            // Refreshes the thumbnail from the library's current last item, before the reload
            // below.
            showCaptureFeedback(false);
            MediaLibrary.getInstance().reload();
        } catch (Exception e) {
            Log.e("camera", "" + e.getMessage());
            Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
        }

    }
    @Override
    public void onSensorChanged(SensorEvent event) {

        // Values are acceleration along x, y and z in m/s².
        final float x = event.values[0];
        final float y = event.values[1];
        final float z = event.values[2];

        // The first event only stores a starting point, because there is nothing to compare it
        // with yet.
        if (!sensorInitialized) {
            // Note the 1st values
            lastAccelX = x;
            lastAccelY = y;
            lastAccelZ = z;
            sensorInitialized = true;
            return;
        }
        // Each axis is compared with the previous event, so slow drift under 0.5 per event never
        // counts as motion.
        float deltaX = Math.abs(lastAccelX - x);
        float deltaY = Math.abs(lastAccelY - y);
        float deltaZ = Math.abs(lastAccelZ - z);

        // Example: z going from 9.81 to 10.40 gives a change of 0.59, which marks activity and
        // delays autofocus.
        if (autoFocusEnabled && (deltaX > .5 || deltaY > .5 || deltaZ > .5)) {
            // auto-focus is enabled AND we had a significant change (more than .5m/(s^2))
            markUserActivity();
        }

        // Stored on every event, whatever the mode, so switching to auto mode starts from a
        // current reading.
        lastAccelX = x;
        lastAccelY = y;
        lastAccelZ = z;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /*
    Set up the media filters of the preview
    */
    private void setupFilters() {

        // zoom matrix, color tint, saturation and exposure filters
        List<BaseFilter> filters = new LinkedList<BaseFilter>();
        // Filter order in the group sets the processing order: zoom transform, tint, saturation,
        // exposure, then the recorder, which records the fully processed picture.
        filters.add(matrixFilter = new TransformFilter());
        filters.add(colorFilter = new ColorTintFilter());
        filters.add(saturationFilter = new SaturationFilter(1.0f));
        filters.add(exposureFilter = new ExposureFilter(0.0f));

        // add our video capturer
        filters.add(videoRecorder = new VideoRecorderFilter());

        // The list is copied into an ArrayList of GPUImageFilter for the group, and the group
        // replaces any filter set before.
        preview.setFilter(new GPUImageFilterGroup(new ArrayList<GPUImageFilter>(filters)));

        // New filters start at scale 1, saturation 1 and exposure 0, so zoom and the slider values
        // are applied again here.
        applyZoom();

        updateExposureSaturation();
    }

    /*
    Adjust the current zoom level given the delta
     */
    public void adjustZoom(float dx) {
        // Update the zoom level and keep it between 1 and 45
        zoomLevel += (dx / 100);
        // Each pixel of drag adds 0.01; for example 1.2 plus a 30-pixel drag gives 1.5, and the
        // result is then kept between 1 and 45.
        if (zoomLevel > 45) zoomLevel = 45;
        else if (zoomLevel < 1) zoomLevel = 1;

        // The whole level is set as the digital scale first; applyZoom replaces it with the
        // leftover factor when the camera supports optical zoom.
        this.zoomScale = zoomLevel;
        applyZoom();

    }

}
