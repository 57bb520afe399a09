package pt.fraunhofer.homesmartcompanion.couch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pt.fraunhofer.homesmartcompanion.couch.CouchTestHost.DB;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.couch.IPoiModel;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.CouchModelFactory;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.GuideMeCouchRepository;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.poi.PoiModel;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.SafezoneWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.CouchSettingsRepository;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

/**
 * GuideMe's points of interest, safe zone and location log in the user's database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class GuideMeStoreTest {

    private Database db;
    private GuideMeCouchRepository repository;

    @Before
    public void setUp() {
        CouchTestHost.prepareDevice();
        CouchManager.getInstance().start();
        SettingsManager.getInstance().setRepository(
                new CouchSettingsRepository(RuntimeEnvironment.getApplication(), CouchManager.getInstance().getConnection()));
        repository = new GuideMeCouchRepository(CouchManager.getInstance().getConnection());
        db = SyncService.getDatabase();
    }

    @After
    public void tearDown() {
        CouchManager.getInstance().stop();
    }

    @Test
    public void pointsOfInterestAreStoredAndListed() throws Exception {
        PoiModel home = new PoiModel();
        home.setId("POI_" + DB + "_1000");
        home.setAddress("Rua Alegre 1");
        home.setLatitude(41.1);
        home.setLongitude(-8.6);
        assertTrue(home.createSync());
        Map<String, Object> notifications = new HashMap<>();
        notifications.put("None", true);
        notifications.put("All", false);
        put(db, "POI_" + DB + "_2000", "type", "POI", "Address", "Clinic", "Latitude", 41.2, "Longitude", -8.5,
                "Notifications", notifications);

        List<IPoiModel> pois = repository.getPois();
        assertEquals(2, pois.size());
        assertEquals("Rua Alegre 1", pois.get(0).getAddress());
        assertTrue(pois.get(0).getNotificationValue());
        assertEquals(41.2, pois.get(1).getLatitude(), 0);
        assertFalse(pois.get(1).getNotificationValue());
    }

    @Test
    public void theSafeZoneIsReadByItsKind() throws Exception {
        put(db, "SafeZone_" + DB, "type", "SafeZone", "subtype", "CircularSafezone", "Address", "Home",
                "Latitude", 41.1, "Longitude", -8.6, "Safety Radius", 300);

        assertEquals("Home", repository.getCircularSafezone().getAddress());
        assertEquals(300, ((SafezoneWrapper) repository.getCircularSafezone()).getRadius());
    }

    @Test
    public void locationsAreLoggedWithTheSharingChoice() {
        Location fix = new Location("gps");
        fix.setLatitude(41.15);
        fix.setLongitude(-8.61);
        IDatabaseModel logged = new CouchModelFactory().createDatabaseModel(new LocationFhp(fix));
        assertTrue(logged.createSync());

        assertEquals(-8.61, db.getExistingDocument(logged.getId()).getProperty("Longitude"));
        assertEquals(SettingsManager.getInstance().getRepository().getPrivacySettings().isShareLocation(),
                db.getExistingDocument(logged.getId()).getProperty("Share Location"));
    }
}
