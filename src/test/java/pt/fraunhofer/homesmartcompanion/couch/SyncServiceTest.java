package pt.fraunhofer.homesmartcompanion.couch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.couchbase.lite.Database;
import com.couchbase.lite.QueryRow;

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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static pt.fraunhofer.homesmartcompanion.couch.CouchTestHost.DB;
import static pt.fraunhofer.homesmartcompanion.couch.CouchTestHost.put;
import static pt.fraunhofer.homesmartcompanion.couch.CouchTestHost.waitFor;

import caregiversserver.CaregiversServer;
import pt.fraunhofer.guide_me.GuideMeTestHost;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.pojo.device.OneShotSyncTracker;
import pt.fraunhofer.homesmartcompanion.couch.util.CookieFetcher;
import pt.fraunhofer.homesmartcompanion.couch.util.backoff.ExponentialBackoffRetry;
import pt.fraunhofer.homesmartcompanion.util.ProjectProperties;

/**
 * Sync with the caregivers' server stand-in, started in-process at the address of
 * assets/project.properties.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class, shadows = ShadowGoogleAuthUtil.class,
        instrumentedPackages = "com.google.android.gms.auth")
public class SyncServiceTest {

    private static final String TRACKER = "OneShotSyncTracker_device-1";
    private File folder;
    private CaregiversServer server;
    private ServiceController<SyncService> service;

    @Before
    public void setUp() throws Exception {
        CouchTestHost.prepareDevice();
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
        put(remote, "Message_device-1_1", "type", "Message", "AndroidId", "device-1", "Text", "Hello");
        put(remote, "Message_device-2_1", "type", "Message", "AndroidId", "device-2", "Text", "Hello");

        service = Robolectric.buildService(SyncService.class).create();

        waitFor(() -> local("Message_device-1_1") != null && remote.getExistingDocument(TRACKER) != null);
        assertEquals("Hello", local("Message_device-1_1").getProperty("Text"));
        assertEquals("device-1", remote.getExistingDocument(TRACKER).getProperty("AndroidId"));
        assertNull(local("Message_device-2_1"));
    }

    @Test
    public void backoffRetryStartsTheSyncOnceTheServerAnswers() throws Exception {
        service = Robolectric.buildService(SyncService.class).create();
        CouchTestHost.idle();
        waitFor(() -> nextAlarm() != null && OneShotSyncTracker.getInstance().isSyncWhenPossible());

        startServer();
        put(server.getDatabase(DB), "Message_device-1_1", "type", "Message", "AndroidId", "device-1", "Text", "Hello");
        nextAlarm().operation.send();
        waitFor(() -> local("Message_device-1_1") != null);
    }

    @Test
    public void aServerCrashAfterTheServiceIsDestroyedSchedulesNoRetry() throws Exception {
        service = Robolectric.buildService(SyncService.class).create();
        waitFor(() -> OneShotSyncTracker.getInstance().isSyncWhenPossible());
        service.destroy();
        service = null;

        CouchManager.getInstance().getCache().updateStatus(503);
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(alarms).getScheduledAlarms()) {
            assertNotEquals(ExponentialBackoffRetry.class.getName(),
                    Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void connectivityReturnStartsTheSyncThatCouldNotStart() throws Exception {
        service = Robolectric.buildService(SyncService.class).create();
        waitFor(() -> OneShotSyncTracker.getInstance().isSyncWhenPossible());

        startServer();
        put(server.getDatabase(DB), "Message_device-1_1", "type", "Message", "AndroidId", "device-1", "Text", "Hello");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> local("Message_device-1_1") != null);
    }

    @Test
    public void wifiLostOnAPhoneWithoutAMobileRadioIsOnlyLogged() throws Exception {
        service = Robolectric.buildService(SyncService.class).create();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)));
        CouchTestHost.idle();
        assertEquals(service.get(), SyncService.getInstance());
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
        put(server.getDatabase(DB), "Message_device-1_2", "type", "Message", "AndroidId", "device-1", "Text", "Hello");
        OneShotSyncTracker.updateLastSyncTimestamp();
        waitFor(() -> local("Message_device-1_2") != null);
    }

    @Test
    public void aRestartWithEditsOnBothSidesLeavesTheRevisionsSteady() throws Exception {
        startServer();
        Database remote = server.getDatabase(DB);
        service = Robolectric.buildService(SyncService.class).create();
        waitFor(() -> remote.getExistingDocument(TRACKER) != null);

        // While sync is stopped the phone and the caregivers' portal both change the document.
        service.destroy();
        String before = local(TRACKER).getCurrentRevisionId();
        OneShotSyncTracker.updateLastSyncTimestamp();
        waitFor(() -> !before.equals(local(TRACKER).getCurrentRevisionId()));
        Map<String, Object> portal = new HashMap<>(remote.getDocument(TRACKER).getProperties());
        portal.put("sync when possible", true);
        String portalRevision = remote.getDocument(TRACKER).putProperties(portal).getId();
        service = Robolectric.buildService(SyncService.class).create();

        // The phone resolves the conflict once; then neither side writes any more.
        waitFor(() -> !portalRevision.equals(remote.getDocument(TRACKER).getCurrentRevisionId())
                && remote.getDocument(TRACKER).getConflictingRevisions().size() == 1
                && revisions(remote).equals(revisions(SyncService.getDatabase())));
        Map<String, String> settled = revisions(remote);
        for (int i = 0; i < 50; i++) {
            CouchTestHost.idle();
            Thread.sleep(100);
        }
        assertEquals(settled, revisions(remote));
        assertEquals(settled, revisions(SyncService.getDatabase()));
    }

    /** Each document's current revision, with its other open branches. */
    private static Map<String, String> revisions(Database db) throws Exception {
        Map<String, String> revisions = new HashMap<>();
        for (QueryRow row : db.createAllDocumentsQuery().run()) {
            revisions.put(row.getDocumentId(), row.getDocument().getConflictingRevisions().toString());
        }
        return revisions;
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
        server = GuideMeTestHost.whenPortFree(() -> CaregiversServer.start(Integer.parseInt(ProjectProperties.couchServerPort), folder));
    }

    private static com.couchbase.lite.Document local(String id) {
        return SyncService.getDatabase().getExistingDocument(id);
    }

    private static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        return Shadows.shadowOf(alarms).peekNextScheduledAlarm();
    }
}
