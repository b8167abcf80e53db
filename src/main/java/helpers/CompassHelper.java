/*
 * Listens to the rotation-vector sensor between start and stop. Each reading becomes a rotation
 * matrix and then an azimuth, rounded to whole degrees in 0..359. That heading goes to the
 * CompassView and, as text, to the heading TextView. Both views must be set before start, because
 * every reading writes to both.
 */
package helpers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.obmevo.camera.utils_Lava.CompassView;

import java.util.Locale;

/**
 * Reads the device's heading from its rotation sensor and shows it on a compass view and as text.
 */
public class CompassHelper implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor rotationSensor;
    /**
     * The matrix and orientation arrays are reused for every reading instead of being made per
     * event.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] orientation = new float[3];
    private CompassView compassView;
    private TextView headingView;
    private boolean showDirection;

    public CompassHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public void setCompassView(CompassView compassView) {
        this.compassView = compassView;
    }

    /**
     * Shows the heading as text, e.g. 123°, followed by its direction letters (123° SE) when
     * showDirection is true.
     */
    public void setHeadingView(TextView headingView, boolean showDirection) {
        this.headingView = headingView;
        this.showDirection = showDirection;
    }

    public void start() {
        sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        // getOrientation gives the azimuth in radians from -π to π. For example, -0.5 rad is about
        // -28.6°, which rounds to -29, and (-29 + 360) % 360 gives 331.
        int heading = ((int) Math.round(Math.toDegrees(orientation[0])) + 360) % 360;
        compassView.setDegrees(heading);
        // Locale.US keeps Western digits whatever the device locale. A heading of 331 shows as
        // "331°", or as "331° NW" with showDirection.
        headingView.setText(String.format(Locale.US, "%d°", heading)
                + (showDirection ? " " + CompassView.getDirection(heading) : ""));
    }

    /**
     * Accuracy changes are ignored; every reading is used as it arrives.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
