package pt.fraunhofer.mover;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.shadows.ShadowSensor;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;

/** The app on a phone that texts and has an accelerometer, which the activity apps and Mover need. */
public class MoverTestApplication extends SmartCompanionApplication {

    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        shadowOf((SensorManager) getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        super.onCreate();
    }
}
