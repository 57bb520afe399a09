package pt.fraunhofer.homesmartcompanion.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.couchbase.lite.Database;
import com.couchbase.lite.QueryRow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.homesmartcompanion.security.LicenseChecker;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.couch.settings.CouchSettingsRepository;

/**
 * The settings store as the app's start builds it: the database, then the settings repository over
 * it, handed to SettingsManager.
 */
public final class SettingsTestHost {

    private SettingsTestHost() {
    }

    public static void start() {
        CouchTestHost.prepareDevice();
        CouchManager.getInstance().start();
        SettingsManager.getInstance().setRepository(
                new CouchSettingsRepository(RuntimeEnvironment.getApplication(), CouchManager.getInstance().getConnection()));
        // The start stores each settings document once; the screens open after that.
        try {
            CouchTestHost.waitFor(() -> read("SeniorSetting_Network", "_id") != null
                    && read("SeniorSetting_Personal_Information", "_id") != null
                    && read("CaregiverUser_Caregivers_Information", "_id") != null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        CouchTestHost.idle();
    }

    /** The start's licence check, then its purchase step (initAppsManager), which the unit conversions read. */
    public static void startPurchases() throws Exception {
        LicenseChecker.getInstance().validate();
        startSteps("initAppsManager");
    }

    /** The named steps of the app's start (SmartCompanionApplication.initServices), in order. */
    public static void startSteps(String... steps) throws Exception {
        for (String name : steps) {
            Method step = SmartCompanionApplication.class.getDeclaredMethod(name);
            step.setAccessible(true);
            step.invoke(RuntimeEnvironment.getApplication());
        }
    }

    /** The buttons the launcher shows once it has loaded. */
    public static void loadLauncher() {
        LauncherButtonsManager.getInstance().setButtons(new ArrayList<>(SmartCompanionApplication.getAppsHolder().getDefaultApps()));
        CouchTestHost.idle();
    }

    /** The screen that the given one has just started, opened with its intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** A tap; ButterKnife takes the next one only after the main looper has run. */
    public static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        CouchTestHost.idle();
    }

    public static void stop() {
        CouchManager.getInstance().stop();
    }

    /** The stored value of a settings document whose id starts with the given prefix, once it is there. */
    public static Object stored(String idPrefix, String key, Object expected) throws Exception {
        final Object[] value = new Object[1];
        try {
            CouchTestHost.waitFor(() -> {
                value[0] = read(idPrefix, key);
                return expected.equals(value[0]);
            });
        } catch (AssertionError timedOut) {
            return value[0];
        }
        return value[0];
    }

    /** A key "A/B" reads B inside the map stored under A, and so on. */
    private static Object read(String idPrefix, String key) throws Exception {
        Database db = SyncService.getDatabase();
        for (Iterator<QueryRow> rows = db.createAllDocumentsQuery().run(); rows.hasNext(); ) {
            QueryRow row = rows.next();
            if (row.getDocumentId().startsWith(idPrefix)) {
                String[] path = key.split("/");
                Object value = row.getDocument().getProperty(path[0]);
                for (int i = 1; i < path.length && value != null; i++) {
                    value = ((Map<?, ?>) value).get(path[i]);
                }
                return value;
            }
        }
        return null;
    }
}
