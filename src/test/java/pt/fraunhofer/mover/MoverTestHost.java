package pt.fraunhofer.mover;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import com.couchbase.lite.QueryRow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsRepository;
import pt.fraunhofer.mover.sensors.context.screen.ScreenListenerProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on a device whose permissions are granted and agreements accepted: database and
 * settings first, then the services and modules, Mover among them. Samples reach Mover through the
 * accelerometer's sensor shadow.
 */
final class MoverTestHost {

    static long now = 1_000_000L; // sample clock in ms

    private MoverTestHost() {
    }

    /** Starts the app after the given settings are made, as a senior's device would hold them. */
    static void startApp(Consumer<SettingsRepository> settings) {
        // The framework's clock (DateUtils.isToday) starts in 1970 under Robolectric: set it to today.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystem.currentTimeMillis()));
        CouchTestHost.prepareDevice();
        SmartCompanionApplication app = (SmartCompanionApplication) RuntimeEnvironment.getApplication();
        try {
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowSettings.setCanDrawOverlays(true);
        app.initAfterPermissions();
        SettingsRepository repository = SettingsManager.getInstance().getRepository();
        repository.getAgreementsDocument().setEulaAccepted(true);
        repository.getAgreementsDocument().setPolicyAccepted(true);
        repository.getActivityMonitoringSettings().setActivityMonitoring(true);
        settings.accept(repository);
        app.initServices();
        CouchTestHost.idle();
    }

    /** The app's end: Mover and the database stop, so the next test's app starts them afresh. */
    static void stopApp() {
        MoverManager.getInstance().stopMover();
        CouchManager.getInstance().stop();
    }

    /** The screen turns off: the phone goes back to the pocket, where phone fall detection starts. */
    static void pocket() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        CouchTestHost.idle();
        awaitScreenWork();
    }

    /** Mover's work on a screen change runs on threads of its own: all of it is done before the next sample. */
    static void awaitScreenWork() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(ScreenListenerProvider.class.getName())) {
                thread.join();
            }
        }
    }

    /** Standing still, a fall with the phone turning over, the bounces of the impact, lying still. */
    static void fall() {
        feed(10_000, 0, 9.81f, 0);
        feed(300, 0, -0.6f, 0.6f);
        feed(60, 0, -5, 25);
        feed(500, 3, 4, 19);
        feed(8_000, 0, 0, 9.81f);
    }

    /** The stored documents whose id starts with the prefix, as the caregivers' server receives them. */
    static List<Map<String, Object>> documents(String idPrefix) throws Exception {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Iterator<QueryRow> rows = SyncService.getDatabase().createAllDocumentsQuery().run(); rows.hasNext(); ) {
            QueryRow row = rows.next();
            if (row.getDocumentId().startsWith(idPrefix)) {
                found.add(row.getDocument().getProperties());
            }
        }
        return found;
    }

    static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    /** Feeds accelerometer samples (m/s²) every 30 ms for the given time. */
    static void feed(long millis, float x, float y, float z) {
        Sensor accelerometer = ((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (long end = now + millis; now < end; now += 30) {
            sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, z})
                    .setTimestamp(now * 1_000_000L).build());
        }
    }

    /** Walking: a 2.2 Hz bounce of ±2 m/s² on the vertical axis of an upright phone. */
    static void walk(long millis) {
        for (long end = now + millis; now < end; ) {
            double t = now / 1000.0;
            float bounce = (float) (2 * Math.sin(2 * Math.PI * 2.2 * t));
            feed(30, 9.81f + bounce, (float) (1.5 * Math.cos(2 * Math.PI * 1.1 * t)), 0.5f);
        }
    }
}
