package pt.fraunhofer.homesmartcompanion.couch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.couchbase.lite.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.settings.CouchSettingsRepository;

/**
 * The settings store that the app's start builds over the user's database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class SettingsStoreTest {

    private SmartCompanionApplication app;
    private CouchSettingsRepository repository;

    @Before
    public void setUp() {
        app = (SmartCompanionApplication) RuntimeEnvironment.getApplication();
        CouchTestHost.prepareDevice();
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/7");
        // As the app's start does: the database first, then the settings store over it.
        CouchManager.getInstance().start();
        repository = new CouchSettingsRepository(app, CouchManager.getInstance().getConnection());
    }

    @After
    public void tearDown() {
        CouchManager.getInstance().stop();
    }

    @Test
    public void theStartStoresEverySettingsDocument() throws Exception {
        Database db = SyncService.getDatabase();
        CouchTestHost.waitFor(() -> db.getExistingDocument("SeniorSetting_Sound_Settings_device-1") != null
                && db.getExistingDocument("SeniorSetting_Privacy_Settings_user_seniortest") != null
                && db.getExistingDocument("CaregiverUser_Caregivers_Information_user_seniortest") != null
                && db.getExistingDocument("SeniorSetting_Personal_Information_user_seniortest") != null
                && db.getExistingDocument("SeniorSetting_Emergency_Settings_device-1") != null);
        // The first stored copy already holds the device's notification tone and emergency number.
        assertEquals("content://media/internal/audio/media/7",
                db.getExistingDocument("SeniorSetting_Sound_Settings_device-1").getProperty("Text tone"));
        assertEquals("112", db.getExistingDocument("SeniorSetting_Emergency_Settings_device-1").getProperty("Emergency Number"));
        assertEquals(db.getExistingDocument("SeniorSetting_Privacy_Settings_user_seniortest").getProperty("Share Location"),
                repository.getPrivacySettings().isShareLocation());
    }

    @Test
    public void acceptedAgreementsAreStoredAndReadBack() throws Exception {
        Database db = SyncService.getDatabase();
        CouchTestHost.waitFor(() -> db.getExistingDocument("Agreements_user_seniortest") != null);
        IAgreementsDocument agreements = repository.getAgreementsDocument();
        assertFalse(agreements.isEulaAccepted());
        agreements.setEulaAccepted(true);
        agreements.setPolicyAccepted(true);
        agreements.saveAsync().get();

        assertEquals(true, db.getExistingDocument("Agreements_user_seniortest").getProperty("EULA Acceptance"));
        assertTrue(new CouchSettingsRepository(app, CouchManager.getInstance().getConnection()).getAgreementsDocument().isPolicyAccepted());
    }
}
