/*
 * Tracks the current camera id and the open Camera. openCamera opens that id and hands it to the
 * GPUImageView with a rotation worked out from the sensor's mounting and the screen's rotation.
 * switchCamera releases the camera, advances the id and opens again. setPreview must come before
 * any openCamera, and restoreState must come before it for a saved id to take effect.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaActionSound;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Opens, switches and releases the device cameras and hands the open one to the preview.
 */
public class CameraController {
    public int cameraCount;
    private final Activity activity;
    private final MediaActionSound sound = new MediaActionSound();
    private GPUImageView preview;
    private Camera camera;
    private int cameraId;

    public CameraController(Activity activity) {
        this.activity = activity;
        cameraCount = Camera.getNumberOfCameras();
    }

    public void setPreview(GPUImageView preview) {
        this.preview = preview;
    }

    public Camera getCamera() {
        return camera;
    }

    public void openCamera() {
        camera = Camera.open(cameraId);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Surface.ROTATION_0..270 are 0..3
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A back camera mounted at 90 on a screen turned 90 gives (90 - 90 + 360) % 360 = 0. A
        // front camera mounted at 270 on the same screen gives (270 + 90) % 360 = 0.
        int degrees = front ? (info.orientation + rotation) % 360 : (info.orientation - rotation + 360) % 360;
        // the front camera's picture is mirrored
        preview.setUpCamera(camera, degrees, front, false);
    }

    public void releaseCamera() {
        if (camera != null) {
            // Does nothing when no camera is open, so a second call is harmless.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void switchCamera() {
        releaseCamera();
        // Cycles through every camera: with two, 0 goes to 1 and 1 goes back to 0.
        cameraId = (cameraId + 1) % cameraCount;
        openCamera();
    }

    public void saveState(Context context) {
        PrefsHelper.putInt(context, "cameraId", cameraId);
    }

    public void restoreState(Context context) {
        cameraId = PrefsHelper.getInt(context, "cameraId", 0);
    }

    public void onCapture() {
        sound.play(MediaActionSound.SHUTTER_CLICK);
    }

    public void onRecord() {
        sound.play(MediaActionSound.START_VIDEO_RECORDING);
    }
}
