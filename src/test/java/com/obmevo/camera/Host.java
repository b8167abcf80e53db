/*
 * Tests call prepareDevice, and usually grantAll, before building an activity, so the GL version,
 * sensors, cameras and permissions are in place when it starts. The other helpers reach into
 * MainActivity for its camera, its GL preview and the preview's filters, and run queued
 * main-thread work.
 */
package com.obmevo.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.RelativeLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import helpers.CameraController;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * The host's part under Robolectric: a device with OpenGL ES 2.0, the sensors the app listens to
 * and a back and a front camera; and what the tests read of the camera screen.
 */
final class Host {

    static Application prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 puts major version 2 in the upper 16 bits and minor version 0 in the lower bits.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        // Camera 0 faces back and is mounted at 90 degrees; camera 1 faces front at 270.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        return app;
    }

    /** A user who allowed everything the app asks for. */
    static void grantAll(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    static Camera camera(MainActivity activity) {
        // Reads the activity's private cameraManager field, so the name must match MainActivity.
        return ((CameraController) ReflectionHelpers.getField(activity, "cameraManager")).getCamera();
    }

    static GPUImageView preview(MainActivity activity) {
        // Relies on the GL preview being the first child of the root layout.
        return (GPUImageView) ((RelativeLayout) activity.findViewById(R.id.layRoot)).getChildAt(0);
    }

    /** The preview's filters in the order they draw. */
    static GPUImageFilter filter(MainActivity activity, int index) {
        return ((GPUImageFilterGroup) preview(activity).getFilter()).getMergedFilters().get(index);
    }

    static void setParameter(Camera camera, String key, String value) {
        // The parameters are read, changed and written back with setParameters so that the camera
        // holds the new value.
        Camera.Parameters params = camera.getParameters();
        params.set(key, value);
        camera.setParameters(params);
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving the looper clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // Registers the info under this id so that Camera.getCameraInfo reports it.
        ShadowCamera.addCameraInfo(id, info);
    }
}
