package pt.fraunhofer.homesmartcompanion.couch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.couchbase.lite.Database;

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
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import caregiversserver.CaregiversServer;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.pojo.device.OneShotSyncTracker;
import pt.fraunhofer.homesmartcompanion.couch.util.CookieFetcher;
import pt.fraunhofer.homesmartcompanion.util.ProjectProperties;

/**
 * Sync with the caregivers' server stand-in, started in-process at the address of
 * assets/project.properties.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class, shadows = ShadowGoogleAuthUtil.class,
        instrumentedPackages = "com.google.android.gms.auth")
public class SyncServiceTest {

    private static final String DB = "user_seniortest";
    private static final String TRACKER = "OneShotSyncTracker_device-1";
    private File folder;
    private CaregiversServer server;
    private ServiceController<SyncService> service;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Shadows.shadowOf(AccountManager.get(app)).addAccount(new Account("senior.test@gmail.com", "com.google"));
        folder = Files.createTempDirectory("caregivers").toFile();
        CouchManager.getInstance().start();
        // The device's one-shot tracker document, as a previous start of the app left it.
        OneShotSyncTracker.getInstance();
        waitFor(() -> local(TRACKER) != null);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        CouchManager.getInstance().stop();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void documentsTravelBothWays() throws Exception {
        startServer();
        Database remote = server.getDatabase(DB);
        message(remote, "Message_device-1_1", "device-1");
        message(remote, "Message_device-2_1", "device-2");

        service = Robolectric.buildService(SyncService.class).create();

        waitFor(() -> local("Message_device-1_1") != null && remote.getExistingDocument(TRACKER) != null);
        assertEquals("Hello", local("Message_device-1_1").getProperty("Text"));
        assertEquals("device-1", remote.getExistingDocument(TRACKER).getProperty("AndroidId"));
        assertNull(local("Message_device-2_1"));
    }

    @Test
    public void backoffRetryStartsTheSyncOnceTheServerAnswers() throws Exception {
        service = Robolectric.buildService(SyncService.class).create();
        idle();
        waitFor(() -> nextAlarm() != null && OneShotSyncTracker.getInstance().isSyncWhenPossible());

        startServer();
        message(server.getDatabase(DB), "Message_device-1_1", "device-1");
        nextAlarm().operation.send();
        waitFor(() -> local("Message_device-1_1") != null);
    }

    @Test
    public void connectivityReturnStartsTheSyncThatCouldNotStart() throws Exception {
        service = Robolectric.buildService(SyncService.class).create();
        waitFor(() -> OneShotSyncTracker.getInstance().isSyncWhenPossible());

        startServer();
        message(server.getDatabase(DB), "Message_device-1_1", "device-1");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> local("Message_device-1_1") != null);
    }

    @Test
    public void healthCheckRecordsTheLastSuccessfulSync() throws Exception {
        startServer();
        service = Robolectric.buildService(SyncService.class).create();
        waitFor(() -> server.getDatabase(DB).getExistingDocument(TRACKER) != null);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(),
                pt.fraunhofer.homesmartcompanion.couch.util.ContinuousCheckerBroadcastReceiver.class));
        waitFor(() -> OneShotSyncTracker.getInstance().getLastSuccessfulSync() > 0);
    }

    @Test
    public void aLostSessionLogsInAgain() throws Exception {
        startServer();
        service = Robolectric.buildService(SyncService.class).create();
        waitFor(() -> server.getDatabase(DB).getExistingDocument(TRACKER) != null);

        // A restarted server knows no session: the next push gets 401 and sync fetches a new cookie.
        server.stop();
        startServer();
        message(server.getDatabase(DB), "Message_device-1_2", "device-1");
        OneShotSyncTracker.updateLastSyncTimestamp();
        waitFor(() -> local("Message_device-1_2") != null);
    }

    @Test
    public void theLoginReplyCarriesALicenceThatIsNeverValid() throws Exception {
        startServer();
        String reply = CookieFetcher.getInstance().requestAuthCookie("id-token.senior.test@gmail.com", "LicenseWorker");
        assertTrue(reply, reply.contains("\"valid\":false"));
        assertTrue(CookieFetcher.getInstance().extractCookie(reply) != null);
        assertNull(CookieFetcher.getInstance().getAuthCookie(null, "SyncService"));
    }

    private void startServer() throws Exception {
        server = CaregiversServer.start(Integer.parseInt(ProjectProperties.couchServerPort), folder);
    }

    private static void message(Database db, String id, String androidId) throws Exception {
        Map<String, Object> message = new HashMap<>();
        message.put("type", "Message");
        message.put("AndroidId", androidId);
        message.put("Text", "Hello");
        db.getDocument(id).putProperties(message);
    }

    private static com.couchbase.lite.Document local(String id) {
        return SyncService.getDatabase().getExistingDocument(id);
    }

    private static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        return Shadows.shadowOf(alarms).peekNextScheduledAlarm();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(100);
        }
    }
}
