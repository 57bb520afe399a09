package pt.fraunhofer.homesmartcompanion.settings;

import android.app.Activity;

import com.couchbase.lite.Database;
import com.couchbase.lite.QueryRow;

import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;

import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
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

    private static Object read(String idPrefix, String key) throws Exception {
        Database db = SyncService.getDatabase();
        for (Iterator<QueryRow> rows = db.createAllDocumentsQuery().run(); rows.hasNext(); ) {
            QueryRow row = rows.next();
            if (row.getDocumentId().startsWith(idPrefix)) {
                return row.getDocument().getProperty(key);
            }
        }
        return null;
    }
}
