package pt.fraunhofer.agenda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.database.DatabaseOperations;
import pt.fraunhofer.homesmartcompanion.settings.SettingsTestHost;

/**
 * The app's start up to its modules, in SmartCompanionApplication.initServices' order: database and
 * settings, licence check and purchases, alerts, call centres, messages, then initModules, which
 * wires the caregivers and the agenda, medication and questionnaire modules to the app. The device has an accelerometer (the start reads the activity
 * monitoring app, which only such a device shows) and the senior's Google account, whose calendar is
 * in the calendar provider stand-in.
 */
public final class ModulesTestHost {

    private ModulesTestHost() {
    }

    /**
     * As in a fresh process: ButterKnife's click debouncer is a static that a posted runnable turns
     * back on, so a test that ended right after a click leaves it off for the next tests.
     */
    public static void enableClicks() {
        try {
            Field debouncer = DebouncingOnClickListener.class.getDeclaredField("enabled");
            debouncer.setAccessible(true);
            debouncer.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app with the given settings stored beforehand, as by an earlier session. */
    public static CalendarProviderStandIn start(Runnable... storedSettings) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        enableClicks();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        step("initAppsHolder");
        CalendarProviderStandIn provider = CalendarProviderStandIn.install();
        SettingsTestHost.start();
        for (Runnable stored : storedSettings) {
            stored.run();
        }
        provider.addCalendar("senior.test@gmail.com", "senior.test@gmail.com");
        SettingsTestHost.startPurchases();
        step("initAlerts", CouchManager.getInstance().getConnection());
        step("initCallCenter", CouchManager.getInstance().getConnection());
        step("initMessages");
        step("initModules");
        return provider;
    }

    private static void step(String name, DatabaseOperations... database) throws Exception {
        Method step = database.length == 0 ? SmartCompanionApplication.class.getDeclaredMethod(name)
                : SmartCompanionApplication.class.getDeclaredMethod(name, DatabaseOperations.class);
        step.setAccessible(true);
        step.invoke(RuntimeEnvironment.getApplication(), (Object[]) database);
    }
}
