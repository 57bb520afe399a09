package pt.fraunhofer.homesmartcompanion.couch;

import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.couchbase.lite.Database;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The device the couch tests run on: Android id "device-1" and the Google account of the senior,
 * whose database is user_seniortest.
 */
final class CouchTestHost {
    static final String DB = "user_seniortest";

    private CouchTestHost() {
    }

    static void prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Shadows.shadowOf(AccountManager.get(app)).addAccount(new Account("senior.test@gmail.com", "com.google"));
    }

    /** A document as the caregivers' portal writes it on the server. */
    static void put(Database db, String id, Object... keysAndValues) throws Exception {
        Map<String, Object> properties = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        db.getDocument(id).putProperties(properties);
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(100);
        }
    }
}
