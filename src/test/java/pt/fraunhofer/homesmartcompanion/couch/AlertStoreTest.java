package pt.fraunhofer.homesmartcompanion.couch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pt.fraunhofer.homesmartcompanion.couch.CouchTestHost.put;

import android.location.Location;

import com.couchbase.lite.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.IAlertModel;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchAlertFactory;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchAlertRepository;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchFallRiskAlert;
import pt.fraunhofer.homesmartcompanion.couch.settings.CouchSettingsRepository;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;

/**
 * Alert documents, which sync hands to the caregivers, and the queries the app makes on them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class AlertStoreTest {

    private Database db;
    private CouchAlertRepository alerts;

    @Before
    public void setUp() {
        CouchTestHost.prepareDevice();
        CouchManager.getInstance().start();
        SettingsManager.getInstance().setRepository(
                new CouchSettingsRepository(RuntimeEnvironment.getApplication(), CouchManager.getInstance().getConnection()));
        alerts = new CouchAlertRepository(CouchManager.getInstance().getConnection());
        db = SyncService.getDatabase();
    }

    @After
    public void tearDown() {
        CouchManager.getInstance().stop();
    }

    @Test
    public void anAlertIsStoredWithItsPlaceAndFoundAgain() {
        Location fix = new Location("gps");
        fix.setLatitude(41.15);
        fix.setLongitude(-8.61);
        IAlertModel alert = new CouchAlertFactory().createAtLocation(new LocationFhp(fix));
        assertTrue(alert.createSync());

        assertEquals("NO_USER_RESPONSE", db.getExistingDocument(alert.getId()).getProperty("subtype"));
        assertEquals(41.15, db.getExistingDocument(alert.getId()).getProperty("Latitude"));
        assertEquals(alert.getId(), alerts.findAlertByIds("NO_USER_RESPONSE", alert.getId()).getId());
    }

    @Test
    public void checkInAndFallRiskAlertsAreReadBackUnderTheirStoredTypes() throws Exception {
        long now = System.currentTimeMillis();
        String checkIn = "Alert_CHECK_IN_device-1_" + (now - 1000);
        put(db, checkIn, "type", "Alert", "subtype", "CHECK_IN", "AndroidId", "device-1");
        put(db, "Alert_FALL_RISK_device-1_" + (now - 1000), "type", "Alert", "subtype", "FALL_RISK",
                "AndroidId", "device-1", "From", 1, "To", 2);

        assertEquals(checkIn, alerts.findAlertByIds("CHECK_IN", checkIn).getId());
        assertEquals(2, ((CouchFallRiskAlert) alerts.getPendingAlert(now)).getToState());
    }
}
