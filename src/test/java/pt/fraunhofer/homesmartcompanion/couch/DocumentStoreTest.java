package pt.fraunhofer.homesmartcompanion.couch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pt.fraunhofer.homesmartcompanion.couch.CouchTestHost.DB;
import static pt.fraunhofer.homesmartcompanion.couch.CouchTestHost.waitFor;


import com.couchbase.lite.Database;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.UnsavedRevision;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Map;

import pt.fraunhofer.homesmartcompanion.FreshProcessRunner;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.pojo.device.DeviceInfoManager;
import pt.fraunhofer.homesmartcompanion.device.DeviceInfoUtils;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.CallCenterProvider;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CallCenterEntry;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CallCenters;

/**
 * The user's database under the app's document classes.
 */
@RunWith(FreshProcessRunner.class)
@Config(application = SmartCompanionApplication.class)
public class DocumentStoreTest {

    private static final String CALL_CENTERS = "Callcenter_" + DB;
    private Database db;

    @Before
    public void setUp() {
        CouchTestHost.prepareDevice();
        CouchManager.getInstance().start();
        db = SyncService.getDatabase();
    }

    @After
    public void tearDown() {
        CouchManager.getInstance().stop();
    }

    @Test
    public void startOpensTheAccountsDatabaseAndStopClosesIt() {
        assertEquals(DB, db.getName());
        assertTrue(CouchManager.isUserDatabase(SmartCompanionApplication.getAppContext()));
        CouchManager.getInstance().stop();
        assertTrue(!db.isOpen());
        CouchManager.getInstance().start();
    }

    @Test
    public void callCentersAreCreatedChangedAndDeleted() throws Exception {
        CallCenterProvider provider = new CallCenterProvider(CouchManager.getInstance().getConnection());
        CallCenters callCenters = (CallCenters) provider.getCallCenters();
        waitFor(() -> db.getExistingDocument(CALL_CENTERS) != null);

        CallCenterEntry entry = (CallCenterEntry) provider.getCallCenter();
        entry.setName("Care line");
        callCenters.getCallCenters().add(entry);
        assertTrue(callCenters.saveSync());
        assertEquals("Care line", ((CallCenters) provider.getCallCenters()).getCallCenters().get(0).getName());

        assertTrue(callCenters.deleteSync());
        assertNull(db.getExistingDocument(CALL_CENTERS));
    }

    @Test
    public void deviceInfoAndPhoneStatisticsAreStored() throws Exception {
        DeviceInfoManager.getInstance();
        waitFor(() -> db.getExistingDocument("DeviceInfo_device-1") != null
                && db.getExistingDocument("Statistics_Phone_" + DB) != null);
        assertEquals(DeviceInfoUtils.getModel(), db.getExistingDocument("DeviceInfo_device-1").getProperty("Model"));

        DeviceInfoManager.getInstance().getPhoneStatistics().onSmsSent();
        waitFor(() -> Integer.valueOf(1).equals(db.getExistingDocument("Statistics_Phone_" + DB).getProperty("SMS Sent")));
    }

    @Test
    public void conflictingRevisionsAreCollapsed() throws Exception {
        new CallCenterProvider(CouchManager.getInstance().getConnection()).getCallCenters();
        waitFor(() -> db.getExistingDocument(CALL_CENTERS) != null);
        SavedRevision first = db.getExistingDocument(CALL_CENTERS).getCurrentRevision();
        // Two edits of the same revision, as when the device and the caregivers change it apart.
        for (String name : new String[]{"device", "portal"}) {
            UnsavedRevision edit = first.createRevision();
            Map<String, Object> properties = edit.getProperties();
            properties.put("Editor", name);
            edit.setUserProperties(properties);
            edit.save(true);
        }

        waitFor(() -> db.getExistingDocument(CALL_CENTERS).getConflictingRevisions().size() == 1);
    }
}
