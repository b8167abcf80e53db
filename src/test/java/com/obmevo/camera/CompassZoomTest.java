/*
 * Drives the camera screen with rotation-vector readings and touch drags on the zoom roller, then
 * checks the heading text, the compass view, the camera's zoom index and the preview's scale. Each
 * test builds MainActivity on a prepared device with every permission granted. The zoom test also
 * destroys and rebuilds the activity to check that the last zoom level comes back.
 */
package com.obmevo.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

@RunWith(RobolectricTestRunner.class)
public class CompassZoomTest {
    private Application app;

    @Before
    public void setUp() {
        app = Host.prepareDevice();
        Host.grantAll(app);
    }

    /** A rotation vector reading for a device lying flat, turned to the heading. */
    private void sendHeading(double heading) {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // A turn of -heading about the z axis as a unit quaternion. For 90 the half angle is -45°,
        // giving z = -0.707 and w = 0.707, with x and y zero for a flat device.
        double half = Math.toRadians(-heading) / 2;
        float[] values = {0, 0, (float) Math.sin(half), (float) Math.cos(half)};
        // Reaches only listeners registered on this sensor at that moment, so a reading sent after
        // the activity unregisters is lost.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    private static void moveTo(View roll, float x) {
        // Only x changes between moves. The expected texts show zoom changing by 1.00 per 100 px
        // of x travel since the previous event.
        roll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
    }

    private static float scale(MainActivity activity) {
        // Element 0 of the transform filter's 4x4 matrix, the horizontal scale the preview
        // applies.
        return ((GPUImageTransformFilter) Host.filter(activity, 0)).getTransform3D()[0];
    }

    @Test
    public void headingReadingsTurnCompassAndTextAlsoAfterResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView heading = activity.findViewById(R.id.txtHeading);
        View compass = activity.findViewById(R.id.compass);

        sendHeading(123);
        assertEquals("123° SE", heading.getText().toString());
        assertEquals(123f, ReflectionHelpers.getField(compass, "degrees"), 0);

        // A reading after pause and resume must still reach the text and the compass, so the
        // listener has to be registered again on resume.
        controller.pause().resume();
        sendHeading(45);
        assertEquals("45° NE", heading.getText().toString());
        assertEquals(45f, ReflectionHelpers.getField(compass, "degrees"), 0);
    }

    @Test
    public void rollerDragsZoomOpticallyThenDigitallyAndZoomPersists() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Camera camera = Host.camera(activity);
        // Zoom ratios are in hundredths, so 100,200,400 mean 1x, 2x and 4x at indexes 0 to 2. They
        // are set on the camera that is already open.
        Host.setParameter(camera, "zoom-supported", "true");
        Host.setParameter(camera, "zoom-ratios", "100,200,400");
        Host.setParameter(camera, "max-zoom", "2");
        View roll = activity.findViewById(R.id.roll);
        TextView zoom = activity.findViewById(R.id.txtZoom);

        // The down event at x 10 is where the drag starts.
        roll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        moveTo(roll, 210);
        assertEquals("3.00", zoom.getText().toString());
        assertEquals(1, camera.getParameters().getZoom());
        assertEquals(1, scale(activity), 0);

        // Another 500 px adds 5.00 and reaches 8.00. The camera takes its largest index, 2, and
        // the preview scale reaches 2.
        moveTo(roll, 710);
        assertEquals("8.00", zoom.getText().toString());
        assertEquals(2, camera.getParameters().getZoom());
        assertEquals(2, scale(activity), 0);

        moveTo(roll, 710.5f);
        assertEquals("8.00", zoom.getText().toString());
        // Far past the range the zoom stops at 45.00. Dragging back far below stops at 1.00, shown
        // with a leading space.
        moveTo(roll, 10000);
        assertEquals("45.00", zoom.getText().toString());
        moveTo(roll, 0);
        assertEquals(" 1.00", zoom.getText().toString());
        // From 1.00, another 500 px gives 6.00, which must survive the destroy and restart below.
        moveTo(roll, 500);

        controller.pause().stop().destroy();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("6.00", ((TextView) restarted.findViewById(R.id.txtZoom)).getText().toString());
        assertEquals(1.5f, scale(restarted), 0);
    }
}
