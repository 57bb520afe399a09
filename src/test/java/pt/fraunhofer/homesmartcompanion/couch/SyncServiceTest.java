package pt.fraunhofer.homesmartcompanion.couch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import caregiversserver.CaregiversServer;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.util.ProjectProperties;

@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class, shadows = ShadowGoogleAuthUtil.class,
        instrumentedPackages = "com.google.android.gms.auth")
public class SyncServiceTest {

    private CaregiversServer server;
    private ServiceController<SyncService> service;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Shadows.shadowOf(AccountManager.get(app)).addAccount(new Account("senior.test@gmail.com", "com.google"));
        File folder = Files.createTempDirectory("caregivers").toFile();
        server = CaregiversServer.start(Integer.parseInt(ProjectProperties.couchServerPort), folder);
        CouchManager.getInstance().start();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        CouchManager.getInstance().stop();
        server.stop();
    }

    @Test
    public void documentsTravelBothWays() throws Exception {
        Database remote = server.getDatabase("user_seniortest");
        Map<String, Object> message = new HashMap<>();
        message.put("type", "Message");
        message.put("AndroidId", "device-1");
        message.put("Text", "Hello from the caregiver");
        remote.getDocument("Message_device-1_1").putProperties(message);
        Map<String, Object> other = new HashMap<>(message);
        other.put("AndroidId", "device-2");
        remote.getDocument("Message_device-2_1").putProperties(other);

        service = Robolectric.buildService(SyncService.class).create();

        // Sync writes the device's ping document when it starts, which then goes up.
        waitFor(() -> SyncService.getDatabase().getExistingDocument("Message_device-1_1") != null
                && remote.getExistingDocument("Ping_device-1") != null);
        assertEquals("Hello from the caregiver",
                SyncService.getDatabase().getExistingDocument("Message_device-1_1").getProperty("Text"));
        Document pushed = remote.getExistingDocument("Ping_device-1");
        assertEquals("device-1", pushed.getProperty("AndroidId"));
        assertEquals(null, SyncService.getDatabase().getExistingDocument("Message_device-2_1"));
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
