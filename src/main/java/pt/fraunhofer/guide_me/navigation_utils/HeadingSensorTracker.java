package pt.fraunhofer.guide_me.navigation_utils;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.golivewear.dialogs.CancelableInformDialogActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * 
 * Utility class that is responsible for controlling the sensors and tracking the
 * user's current heading. It also sets the color of the given
 * {@link HeadingArrowView}'s arrow according to the magnetometer accuracy. <br>
 * {@link OrientationListener}(s) may be attached to this class to receive callbacks
 * when the heading or the accuracy state changes. <br>
 * 
 * The sensors are started with {@link #registerListeners()} and stopped with
 * {@link #unregisterListeners()}, e.g. when an activity is resumed and paused.
 * 
 */
public class HeadingSensorTracker implements SensorEventListener
{	
    private static final String TAG = "a";

    // Rotation sensors
    private Sensor rotationSensor;
    private Sensor accelerometer;
    private Sensor magnetometer;

    /**
     * Set by hasRotationSensor(). onSensorChanged uses it to decide whether to build the matrix
     * from the accelerometer and magnetometer.
     */
    private boolean hasRotationSensor;

    // Watching accuracy
    private int accuracy;
    /**
     * Starts true, so the first magnetometer event with a non-zero accuracy dismisses the calibration
     * dialog.
     */
    private boolean inaccurate = true;
    private double magnitude = 0;

    private float[] accelerometerValues = new float[3];
    private float[] magneticValues = new float[3];

    //will be used in the 'onSensorChanged' method
    private final float[] rotationMatrix = new float[16];
    /**
     * 4x4 matrices, allocated once because events arrive at game rate.
     */
    private final float[] remappedMatrix = new float[16];
    private final float[] orientationAngles = new float[3];

    private SensorManager sensorManager;
    private List<OrientationListener> listeners;
    private HeadingArrowView arrowView;

    // Declination of the true Geographic North
    // relative to the Magnetic North
    private float declination;

    
    public HeadingSensorTracker(Context context, HeadingArrowView arrowView)
    {
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        this.arrowView = arrowView;
        declination = 0;
        listeners = new ArrayList<OrientationListener>();
    }

    
    public boolean hasRotationSensor()
    {
        // Also caches the sensor and the flag that registerListeners and onSensorChanged rely on.
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        hasRotationSensor = (rotationSensor != null);
        
        return hasRotationSensor;
    }

    
    public void registerListeners()
    {
        // If the device has a rotation sensor we use it ...
        if (hasRotationSensor())
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME);            
        else {
            // ... if don't we use the Accelerometer and Magnetometer
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }

        // Always register the Magnetometer
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Registered in both modes, because its events drive the arrow colour and the accuracy
        // state.
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    
    public void unregisterListeners()
    {
        // Removes this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this);
    }
    

    /**
     * Add an {@link OrientationListener} that will receive the azimuth
     * updates for each new acquired sensor value.
     *
     * @param orientationListener The {@link OrientationListener}.
     */
    public void addListener(OrientationListener orientationListener) {
        // Duplicates are ignored, so each listener is notified once per event.
        if (!listeners.contains(orientationListener))
            listeners.add(orientationListener);
    }

    
    /**
     * Remove an {@link OrientationListener} .
     *
     * @param orientationListener The {@link OrientationListener} to unregister.
     */
    public void removeListener(OrientationListener orientationListener) {
        listeners.remove(orientationListener);
    }

    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // do nothing
    }


    @Override
    public void onSensorChanged(SensorEvent event)
    {            
        switch (event.sensor.getType())
        {
            case Sensor.TYPE_ROTATION_VECTOR:
                try {
                    // If the vector is rejected and has 3 or fewer values, the previous matrix is
                    // kept and still used below.
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                } catch (IllegalArgumentException e) {
                    // if the vector is rejected and has more than 3 values, retry with the first 3.
                    if ( event.values.length > 3 ) {
                        float[] correctValues = new float[3];
                        System.arraycopy(event.values, 0, correctValues, 0, 3);
                        SensorManager.getRotationMatrixFromVector(rotationMatrix, correctValues);
                    }
                }
                break;

            case Sensor.TYPE_ACCELEROMETER:
                // Only the first three values are kept.
                System.arraycopy(event.values, 0, accelerometerValues, 0, 3);
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                // The event's own accuracy, not onAccuracyChanged, drives both the arrow colour
                // and the accuracy state.
                accuracy = event.accuracy;
                updateArrowColor(event.values);
                handleAccuracyChange();

                System.arraycopy(event.values, 0, magneticValues, 0, 3);
                break;

            default:
                AppLog.logDebugWithTag(TAG, "onSensorChanged: Default return");
                // Returns without recomputing the heading or notifying listeners.
                return;
        }

        // Rebuilt on each accelerometer or magnetometer event, from the latest stored values of
        // both.
        if (!hasRotationSensor)
            SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues);
                
        // Remaps for a screen rotated by 90 degrees: device Y becomes the new X axis and minus X
        // the new Y axis.
        SensorManager.remapCoordinateSystem(rotationMatrix, 
        		SensorManager.AXIS_Y,
        		SensorManager.AXIS_MINUS_X, remappedMatrix);
        
        SensorManager.getOrientation(remappedMatrix, orientationAngles);

        // Traverse the listeners and call to them passing the new azimuth 
        for (OrientationListener listener : listeners) {
            listener.onHeadingChanged(computeHeading(orientationAngles));
        }
    }
    
    
    /**
     * Acts only on transitions of the accuracy value. Leaving 0 dismisses the calibration dialog;
     * returning to 0 notifies listeners once, and they show it. Other changes do nothing.
     */
    private void handleAccuracyChange()
    {
        if (inaccurate && accuracy != 0)
        {
            // We record the current accurate state
            inaccurate = false;
            dismissCalibrationDialog();
        }
        else if (inaccurate == false && accuracy == 0) // magnetometer reports unreliable
        {
            // We record the current accurate state
            inaccurate = true;
            notifyAccuracy();
        }
    }

    
    public boolean isInaccurate() {
        return inaccurate;
    }

    
    public void dismissCalibrationDialog() {
        Intent actIntent = new Intent(CancelableInformDialogActivity.DISMISS_ACTION);
        SmartCompanionApplication.getAppContext().sendBroadcast(actIntent);
    }
    
    
    private void notifyAccuracy()
    {
        for (OrientationListener listener : listeners) {
            listener.onAccuracyStateChanged(inaccurate);            
        }
    }
    
    
    /**
     * Computes the heading in degrees from the orientation angles,
     * corrected by the declination and normalized to 0...360.
     *
     * @return Returns the heading.
     */
    private float computeHeading(float[] orientation)
    {
        // from radians to degrees
        float newHeading = (float) Math.toDegrees(orientation[0]);

        // correct for magnetic declination
        newHeading += declination;

        // offset by 90 degrees
        newHeading -= 90;

        // With declination 0, an azimuth of 0 rad gives -90, which normalizes to 270.
        return normalizeAngle(newHeading);
    }

    private void updateArrowColor(float[] magneticValues)
    {
        // Checked in this order: unreliable gives red; low accuracy or an out-of-range field
        // strength gives yellow; anything else gives green.
        if(accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE)
        	arrowView.getThread().setArrowResource(R.drawable.ic_arrow_red);
        else if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW)
        	arrowView.getThread().setArrowResource(R.drawable.ic_arrow_yellow);
        else if (!isMagnitudeNormal(magneticValues))
        	arrowView.getThread().setArrowResource(R.drawable.ic_arrow_yellow);
        else
        	arrowView.getThread().setArrowResource(R.drawable.ic_arrow_green);
    }

    
    private boolean isMagnitudeNormal(float[] val) {
        float x = val[0];
        float y = val[1];
        float z = val[2];
        magnitude = Math.sqrt(x * x + y * y + z * z);
        // Accepts 25 to 65 inclusive, in the microtesla of TYPE_MAGNETIC_FIELD. For example, (30,
        // 0, 40) has magnitude 50.
        return !(magnitude < 25 || magnitude > 65);
    }

    
    /**
     * Shifts by at most one turn, so only inputs from -360 up to, but not including, 720 end in
     * 0..359.x. For example, -90 becomes 270.
     */
    public static float normalizeAngle(float angle)
    {
        // normalize angle to 0...360
        if (angle < 0) {
            angle += 360;
        }
        else if (angle >= 360) {
            angle -= 360;
        }
        return angle;
    }
}
