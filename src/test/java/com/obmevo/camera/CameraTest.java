/*
 * Robolectric tests that drive MainActivity and PermissionsActivity through their lifecycle and
 * buttons. They check the camera parameters, sounds, permission requests, info panel and focus
 * indicator that result. Each test starts from the Application that Host.prepareDevice returns,
 * and Host.camera and Host.preview reach the activity's open Camera and GPUImageView. Persistence
 * tests destroy the activity, reset the camera by opening it directly and build a new activity, so
 * any expected value must come from saved state. Focus timing is checked with real sleeps and with
 * the main looper's clock.
 */
package com.obmevo.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaActionSound;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private Application app;

    @Before
    public void setUp() {
        app = Host.prepareDevice();
    }

    /** Lets the focus polling's one-second settle time pass. */
    private static void waitForFocusPolling() throws InterruptedException {
        // The sleep runs in real time, not looper time, and lasts 600 ms beyond the one-second
        // settle time before Host.idle is called.
        Thread.sleep(1600);
        Host.idle();
    }

    private static int drawableId(ImageView view) {
        // Gives the resource id the drawable was created from, so the focus indicator can be
        // compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void withoutCameraPermissionPermissionScreenAsksAndOpensCamera() {
        // Without the camera permission, setting up MainActivity must start PermissionsActivity
        // and finish itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, next).setup().get();
        // The layout root is the first child of the content frame; its second child is clicked as
        // the Allow button.
        ViewGroup screen = (ViewGroup) ((ViewGroup) permissions.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(1).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(permissions).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The result is delivered by calling onRequestPermissionsResult directly with request code
        // 1. A granted first entry must start MainActivity and finish this screen.
        permissions.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(),
                shadowOf(permissions).getNextStartedActivity().getComponent().getClassName());
        assertTrue(permissions.isFinishing());
    }

    @Test
    public void flashTurnsTorchOnAndOffAndIsOffBeforeSwitchOrPause() {
        Host.grantAll(app);
        // Declares a camera flash on the shadow package manager; the following test runs without
        // one and expects a toast instead.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View flash = activity.findViewById(R.id.btnFlash);

        // Each click toggles between torch and off, and the button's selected flag must follow the
        // mode.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Host.camera(activity).getParameters().getFlashMode());
        assertTrue(flash.isSelected());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Host.camera(activity).getParameters().getFlashMode());
        assertFalse(flash.isSelected());

        flash.performClick();
        // With the torch on, the back Camera is captured before the switch so the check reads the
        // camera that was left, which must end with its flash off and the button deselected.
        Camera back = Host.camera(activity);
        activity.findViewById(R.id.btnSwitchCamera).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());
        assertFalse(flash.isSelected());

        flash.performClick();
        Camera front = Host.camera(activity);
        // Pausing with the torch on must likewise turn it off on the camera in use.
        controller.pause();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, front.getParameters().getFlashMode());
    }

    @Test
    public void withoutFlashToastSaysSoAndNothingChanges() {
        Host.grantAll(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The mode is recorded before the click to show that a device without flash keeps its
        // flash mode and leaves the button unselected.
        String mode = Host.camera(activity).getParameters().getFlashMode();

        activity.findViewById(R.id.btnFlash).performClick();

        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        assertEquals(mode, Host.camera(activity).getParameters().getFlashMode());
        assertFalse(activity.findViewById(R.id.btnFlash).isSelected());
    }

    @Test
    public void switchOpensOtherCameraWhichIsKeptOverResumeAndRestart() {
        Host.grantAll(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The first setup opens camera 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        activity.findViewById(R.id.btnSwitchCamera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The renderer's private rotation and flip fields are read by reflection to check how
        // camera 1 was handed to GPUImage.
        Object renderer = ReflectionHelpers.getField(Host.preview(activity).getGPUImage(), "renderer");
        assertEquals(Rotation.ROTATION_270, ReflectionHelpers.getField(renderer, "rotation"));
        // mirrored: GPUImage flips the camera's picture before it turns it
        assertTrue((Boolean) ReflectionHelpers.getField(renderer, "flipVertical"));

        controller.pause().resume();
        // After pause and resume, the last opened camera is still 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        controller.pause().stop().destroy();
        // After destroy, opening camera 0 directly makes it the last opened one. The new activity
        // reporting 1 therefore shows that the id was restored from saved state.
        Camera.open(0).release();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void switchButtonHiddenWithOneCamera() {
        Host.grantAll(app);
        // Clears the shadow's camera list and adds a single back camera, so the activity sees one
        // camera and must hide the switch button.
        ShadowCamera.clearCameraInfo();
        Host.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnSwitchCamera).getVisibility());
    }

    @Test
    public void touchFocusSetsFocusAreaAndPollingFocusesAfterASecond() throws Exception {
        Host.grantAll(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ToggleButton focusButton = activity.findViewById(R.id.focusButton);
        focusButton.performClick();
        // One click leaves the focus toggle unchecked; the restarted activity at the end must show
        // that same state.
        assertFalse(focusButton.isChecked());
        Camera camera = Host.camera(activity);
        // Allows one focus area in the camera's parameters before the tap.
        Host.setParameter(camera, "max-num-focus-areas", "1");
        GPUImageView preview = Host.preview(activity);
        ImageView focusImage = activity.findViewById(R.id.imgFocus);

        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 80, 100, 0));
        Host.idle();
        // The expected area is the tap point mapped into the camera's -1000..1000 space, with zero
        // size. With a 400 px wide preview, x 80 gives 80*2000/400 - 1000 = -600.
        Rect expected = new Rect(80 * 2000 / preview.getWidth() - 1000, 100 * 2000 / preview.getHeight() - 1000,
                80 * 2000 / preview.getWidth() - 1000, 100 * 2000 / preview.getHeight() - 1000);
        List<Camera.Area> areas = camera.getParameters().getFocusAreas();
        assertEquals(1, areas.size());
        assertEquals(expected, areas.get(0).rect);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());
        assertEquals(View.VISIBLE, focusImage.getVisibility());
        // Right after the tap the mode is auto and the indicator is shown, but autoFocus itself
        // must wait for the polling.
        assertFalse("focus waits a second", shadowOf(camera).hasRequestedAutoFocus());

        waitForFocusPolling();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // A successful callback shows the success drawable, and one more second on the main looper
        // hides the indicator.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(R.drawable.focus_succeed, drawableId(focusImage));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, focusImage.getVisibility());

        controller.pause().stop().destroy();
        // The rebuilt activity must show the toggle unchecked again, so the choice survives a
        // restart.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((ToggleButton) restarted.findViewById(R.id.focusButton)).isChecked());
    }

    @Test
    public void motionFocusWaitsForTheDeviceToSettle() throws Exception {
        Host.grantAll(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Camera camera = Host.camera(activity);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The two readings differ by 0.4 on x only, under the 0.5 threshold, so they must not
        // count as motion.
        float[][] readings = {{0, 0, 9.8f}, {0.4f, 0, 9.8f}};
        for (float[] values : readings) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, values).build(), accelerometer);
        }
        waitForFocusPolling();
        assertFalse("a change under 0.5 is no motion", shadowOf(camera).hasRequestedAutoFocus());

        // Going from (0.4, 0, 9.8) to (0.4, 0.6, 9.8) changes the reading by 0.6, which is motion.
        // Focus must still wait for the device to settle before the next poll requests it.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0.4f, 0.6f, 9.8f}).build(), accelerometer);
        Host.idle();
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        waitForFocusPolling();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // A failed focus must show the failure drawable.
        shadowOf(camera).invokeAutoFocusCallback(false, camera);
        assertEquals(R.drawable.focus_failed, drawableId((ImageView) activity.findViewById(R.id.imgFocus)));
    }

    @Test
    public void whiteBalanceButtonsSetCameraAndSelectionPersists() {
        Host.grantAll(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Clicking buttons[i] must set modes[i] and leave that button as the only one selected.
        int[] buttons = {R.id.btnAuto, R.id.btnFluorescent, R.id.btnIncandescent, R.id.btnCloudy, R.id.btnDaylight};
        String[] modes = {"auto", "fluorescent", "incandescent", "cloudy-daylight", "daylight"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(modes[i], Host.camera(activity).getParameters().getWhiteBalance());
            for (int button : buttons) {
                assertEquals(button == buttons[i], activity.findViewById(button).isSelected());
            }
        }

        controller.pause().stop().destroy();
        Camera camera = Camera.open(0);
        // The camera is reset to auto outside the activity. A restarted activity showing daylight,
        // the last button clicked, proves the choice came from saved state.
        Host.setParameter(camera, "whitebalance", "auto");
        camera.release();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("daylight", Host.camera(restarted).getParameters().getWhiteBalance());
        assertTrue(restarted.findViewById(R.id.btnDaylight).isSelected());
    }

    @Test
    public void captureAsksForStorageAndTakesPhotoASecondAfterGrant() {
        // Only the camera permission is granted, so capturing must first ask for storage.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        activity.findViewById(R.id.btnCapture).performClick();
        // The shutter sound plays on the click itself, before storage is granted.
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        assertArrayEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Request code 100 with a denial must show the info panel with the capture_permission
        // text.
        activity.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layInfo).getVisibility());
        assertEquals(activity.getString(R.string.capture_permission),
                ((TextView) activity.findViewById(R.id.txtInfo)).getText().toString());

        shadowOf(app).grantPermissions(storage);
        activity.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // Autofocus has not been requested 900 ms after the grant, but it has 100 ms later, so the
        // photo starts one second after the grant.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(shadowOf(Host.camera(activity)).hasRequestedAutoFocus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(Host.camera(activity)).hasRequestedAutoFocus());
    }

    @Test
    public void captureFocusesFirstUnlessContinuousThenSavesThroughGpuImage() {
        Host.grantAll(app);
        List<Runnable> saves = new ArrayList<Runnable>();
        // Tasks handed to AsyncTask are collected instead of run, so their count shows how many
        // saves were started.
        ShadowPausedAsyncTask.overrideExecutor(saves::add);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Camera camera = Host.camera(activity);

        activity.findViewById(R.id.btnCapture).performClick();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertEquals(0, saves.size());
        // Only the successful focus callback starts the first save.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(1, saves.size());

        // With continuous picture focus, the capture skips autoFocus and starts its save at once.
        Host.setParameter(camera, "focus-mode", Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        activity.findViewById(R.id.btnCapture).performClick();
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        assertEquals(2, saves.size());
    }

    @Test
    public void refusedPermissionPanelOpensSettingsAndBackHidesIt() {
        Host.grantAll(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = activity.findViewById(R.id.layInfo);

        // Request code 200 with empty arrays must still show the panel.
        activity.onRequestPermissionsResult(200, new String[0], new int[0]);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((ViewGroup) panel).getChildAt(1).performClick();
        // Clicking the panel's second child must start this app's details screen in system
        // settings and hide the panel.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.obmevo.camera", settings.getDataString());
        assertEquals(View.GONE, panel.getVisibility());

        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, panel.getVisibility());
        // While the panel is shown, the first back press only hides it; the second back press
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
