/*
 * Exercises the colour buttons, the exposure and saturation bars, and video recording on the
 * camera screen. It reads private fields of the preview's filter chain and of the activity's
 * recorder through reflection. Filter indexes follow the draw order: 1 is the monochrome tint, 2
 * saturation and 3 exposure. Setup prepares the device but each test grants permissions itself, so
 * the last test can leave out audio. Robolectric's shadows record the recorder state, the shutter
 * sounds and the content-resolver insert for a finished video.
 */
package com.obmevo.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.media.MediaActionSound;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.regex.Pattern;

import helpers.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    private Application app;

    @Before
    public void setUp() {
        app = Host.prepareDevice();
    }

    private static float value(MainActivity activity, int filter, String field) {
        // Reflection reads a private float, so these field names must match the filter classes.
        return ReflectionHelpers.getField(Host.filter(activity, filter), field);
    }

    private static MediaRecorder recorder(MainActivity activity) {
        // Null before the first recording and after a pause.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "videoRecorder"), "recorder");
    }

    private static void drag(View bar, float fractionFromTop) {
        // A single down event with no move sets the bar. The fraction is measured from the bar's
        // top edge.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * fractionFromTop, 0));
    }

    @Test
    public void colourButtonsSetTintAndEffectPersists() {
        Host.grantAll(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        int[] buttons = {R.id.btnRed, R.id.btnGreen, R.id.btnNoColor, R.id.btnYellow};
        // Null marks the no-colour button, whose only check is an intensity of 0. Yellow has a
        // green part of 210/255.
        float[][] colours = {{1, 0, 0, 1}, {0, 1, 0, 1}, null, {1, 210 / 255f, 0, 1}};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(colours[i] == null ? 0 : 1, value(activity, 1, "intensity"), 0);
            if (colours[i] != null) {
                assertArrayEquals(colours[i], ReflectionHelpers.getField(Host.filter(activity, 1), "color"), 0);
            }
            // Only the button just clicked may be selected.
            for (int button : buttons) {
                assertEquals(button == buttons[i], activity.findViewById(button).isSelected());
            }
        }

        // The last choice, yellow, must come back after a full destroy and a new start.
        controller.pause().stop().destroy();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, value(restarted, 1, "intensity"), 0);
        assertArrayEquals(colours[3], ReflectionHelpers.getField(Host.filter(restarted, 1), "color"), 0);
        assertTrue(restarted.findViewById(R.id.btnYellow).isSelected());
    }

    @Test
    public void barsSetExposureAndSaturationLiveAndAgainOnResume() {
        Host.grantAll(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(0, value(activity, 3, "exposure"), 0);
        assertEquals(1, value(activity, 2, "saturation"), 0);

        // Halfway down the exposure bar gives 2.5 and three quarters down the saturation bar gives
        // 0.5, against defaults of 0 and 1.
        drag(activity.findViewById(R.id.exposureSeekBar), 0.5f);
        drag(activity.findViewById(R.id.saturationSeekBar), 0.75f);
        assertEquals(2.5f, value(activity, 3, "exposure"), 0);
        assertEquals(0.5f, value(activity, 2, "saturation"), 0);

        // Resume must reapply the bar values rather than reset them to the defaults.
        controller.pause().resume();
        assertEquals(2.5f, value(activity, 3, "exposure"), 0);
        assertEquals(0.5f, value(activity, 2, "saturation"), 0);
    }

    @Test
    public void recordButtonRecordsFilteredPreviewUntilPressedAgainOrPaused() throws Exception {
        Host.grantAll(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View record = activity.findViewById(R.id.btnRecord);
        TextView duration = activity.findViewById(R.id.txtDuration);

        record.performClick();
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.START_VIDEO_RECORDING));
        // The shadow is kept so this recorder's state can still be checked after it stops.
        ShadowMediaRecorder recorder = shadowOf(recorder(activity));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.VideoSource.SURFACE, recorder.getVideoSource());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.folder_name));
        // Files go to the app's folder under Pictures and are named by date and time: eight
        // digits, an underscore, six digits, then .mp4.
        assertTrue(recorder.getOutputPath(), Pattern.matches(Pattern.quote(folder.getPath()) + "/\\d{8}_\\d{6}\\.mp4",
                recorder.getOutputPath()));
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, recorder.getVideoWidth());
        assertEquals(screen.heightPixels, recorder.getVideoHeight());
        assertTrue(record.isSelected());
        assertFalse(activity.findViewById(R.id.imgGallery).isEnabled());
        assertFalse(activity.findViewById(R.id.btnSwitchCamera).isEnabled());
        // Real time must pass here. After 1.4 s, idling runs the timer's queued update and the
        // text shows 00:00:01, the whole elapsed seconds.
        Thread.sleep(1400);
        Host.idle();
        assertEquals("00:00:01", duration.getText().toString());

        record.performClick();
        // A second press releases the recorder, enables the gallery and camera-switch buttons
        // again and clears the timer. It also registers the file with the media library and as a
        // MediaStore insert whose DATA column holds the output path.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertFalse(record.isSelected());
        assertTrue(activity.findViewById(R.id.imgGallery).isEnabled());
        assertTrue(activity.findViewById(R.id.btnSwitchCamera).isEnabled());
        assertEquals("00:00:00", duration.getText().toString());
        assertEquals(recorder.getOutputPath(), MediaLibrary.getInstance().getLastPath());
        assertEquals(recorder.getOutputPath(), shadowOf(activity.getContentResolver()).getInsertStatements()
                .get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));

        record.performClick();
        // A new recording creates a new recorder, so its shadow is taken again before pausing
        // clears the field.
        recorder = shadowOf(recorder(activity));
        controller.pause();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertNull(recorder(activity));
    }

    @Test
    public void withoutAudioPermissionRecordingStartsASecondAfterGrant() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Storage is asked for again together with audio, even though it is already granted.
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

        activity.findViewById(R.id.btnRecord).performClick();
        assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(recorder(activity));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The test delivers the grant result itself, with the request code 200 the activity uses.
        activity.onRequestPermissionsResult(200, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Recording starts one second after the grant: nothing has started at 900 ms, and it is
        // recording at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(recorder(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder(activity)).getState());
    }
}
