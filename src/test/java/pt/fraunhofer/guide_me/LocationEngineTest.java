package pt.fraunhofer.guide_me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.SmsManager;

import com.couchbase.lite.QueryRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import pt.fraunhofer.homesmartcompanion.FreshProcessRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.robolectric.shadows.ShadowSmsManager;
import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.core.GuideMeState;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.CaregiversManager;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.messages.SmsRadioStandIn;

/** The background location engine as the app's start brings it up, fed with made-up fixes. */
@RunWith(FreshProcessRunner.class)
@Config(shadows = SmsRadioStandIn.class)
public class LocationEngineTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = GuideMeTestHost.start();
    }

    /** The text messages sent so far, once the address lookups that send them are done. */
    static List<String> sentMessages(int count) throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        List<String> texts = new ArrayList<>();
        CouchTestHost.waitFor(() -> {
            ShadowSmsManager.TextMultipartParams last = sms.getLastSentMultipartTextMessageParams();
            if (last != null) {
                texts.add(last.getDestinationAddress() + ": " + String.join("", last.getParts()));
                sms.clearLastSentMultipartTextMessageParams();
            }
            return texts.size() >= count;
        });
        return texts;
    }

    @Test
    public void anAcceptedFixBecomesTheCurrentLocationAndIsSharedWithTheCaregivers() throws Exception {
        SettingsManager.getInstance().getRepository().getPrivacySettings().setShareLocation(true);
        GuideMeTestHost.feed(41.15, -8.61, 8f);

        assertEquals(41.15, GuideMeFacade.getInstance().getLocation().getLatitude(), 1e-9);
        CouchTestHost.waitFor(() -> documents("Location_") == 1);
    }

    @Test
    public void leavingAndReenteringTheSafeZoneRaisesTheAlertsAndTextsTheCaregivers() throws Exception {
        CaregiversManager.setCaregiverPhoneAndName(CaregiversManager.CaregiverType.MAIN, "912345678", "Ana", false);
        SettingsManager.getInstance().getRepository().getPrivacySettings().setAlertLocation(true);
        GpsManager gps = GuideMeFacade.getInstance().getGpsManager();
        gps.getGuideMeState().setSafeZone(new CircularSafezone(app, 41.15, -8.61, 300), true);
        gps.setLocationMonitoring(true, true);
        GuideMeTestHost.feed(41.15, -8.61, 2f);
        assertEquals(GuideMeState.Status.AT_HOME, gps.getGuideMeState().getStatus());

        GuideMeTestHost.feed(41.17, -8.61, 2f);
        assertEquals(GuideMeState.Status.OFF_LIMITS, gps.getGuideMeState().getStatus());
        CouchTestHost.waitFor(() -> documents("Alert_EXIT_SAFEZONE_") == 1);
        assertTrue(sentMessages(1).get(0).startsWith("912345678: Left the safe zone"));
        assertTrue(GuideMeTestHost.overlayTexts().contains(app.getString(R.string.alertDialogMsg)));

        GuideMeTestHost.feed(41.15, -8.61, 2f);
        CouchTestHost.waitFor(() -> documents("Alert_ENTER_SAFEZONE_") == 1);
        assertTrue(sentMessages(1).get(0).startsWith("912345678: Back in the safe zone"));
    }

    /** The documents stored with the given id prefix. */
    static int documents(String idPrefix) throws Exception {
        int count = 0;
        for (Iterator<QueryRow> rows = SyncService.getDatabase().createAllDocumentsQuery().run(); rows.hasNext(); ) {
            if (rows.next().getDocumentId().startsWith(idPrefix)) count++;
        }
        return count;
    }
}
