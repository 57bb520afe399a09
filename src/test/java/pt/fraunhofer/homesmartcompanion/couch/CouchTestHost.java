package pt.fraunhofer.homesmartcompanion.couch;

import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.couchbase.lite.Database;
import com.couchbase.lite.storage.SQLiteNativeLibrary;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The device the couch tests run on: Android id "device-1" and the Google account of the senior,
 * whose database is user_seniortest.
 */
public final class CouchTestHost {
    static final String DB = "user_seniortest";

    private CouchTestHost() {
    }

    public static void prepareDevice() {
        loadNativesInThisSandbox();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Shadows.shadowOf(AccountManager.get(app)).addAccount(new Account("senior.test@gmail.com", "com.google"));
    }

    /**
     * Couchbase Lite extracts its JNI libraries to one path, which the JVM lets one class loader
     * load; each Robolectric sandbox gets its own copy of them here.
     */
    private static void loadNativesInThisSandbox() {
        String loaded = "couch.natives." + System.identityHashCode(CouchTestHost.class.getClassLoader());
        if (System.getProperty(loaded) != null) {
            return;
        }
        try {
            for (String library : new String[]{"sqlite3", "cbljavasqlitecustom"}) {
                String resource = "/native/linux/" + System.getProperty("os.arch") + "/" + System.mapLibraryName(library);
                Path copy = Files.createTempFile(library, ".so");
                try (InputStream in = CouchTestHost.class.getResourceAsStream(resource)) {
                    Files.copy(in, copy, StandardCopyOption.REPLACE_EXISTING);
                }
                copy.toFile().deleteOnExit();
                System.setProperty("com.couchbase.lite.lib." + library + ".path", copy.toString());
            }
            SQLiteNativeLibrary.load();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            System.clearProperty("com.couchbase.lite.lib.sqlite3.path");
            System.clearProperty("com.couchbase.lite.lib.cbljavasqlitecustom.path");
        }
        System.setProperty(loaded, "yes");
    }

    /** A document as the caregivers' portal writes it on the server. */
    public static void put(Database db, String id, Object... keysAndValues) throws Exception {
        Map<String, Object> properties = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        db.getDocument(id).putProperties(properties);
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(100);
        }
    }
}
