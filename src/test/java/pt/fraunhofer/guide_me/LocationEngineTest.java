package pt.fraunhofer.guide_me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Parcel;
import android.telephony.SmsManager;
import android.widget.CheckBox;

import caregiversserver.CaregiversServer;
import com.couchbase.lite.Database;
import com.couchbase.lite.QueryRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import pt.fraunhofer.homesmartcompanion.FreshProcessRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.robolectric.shadows.ShadowSmsManager;
import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.components.locationlib.location.algorithms.interfaces.ILocationJudge;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.location.requester.LocationLibraryTest;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.core.GuideMeState;
import pt.fraunhofer.guide_me.location.judges.helpers.BadAccuracyInEmergencyStateJudge;
import pt.fraunhofer.guide_me.location.judges.helpers.NewerNotSignificantlyLessAccurateJudge;
import pt.fraunhofer.guide_me.location.simulation.TrackRecorder;
import pt.fraunhofer.guide_me.location.utils.PoiTextLogger;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.CaregiversManager;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.ShadowGoogleAuthUtil;
import pt.fraunhofer.homesmartcompanion.settings.ActivityTrackRecorder;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.util.ProjectProperties;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.IPrivacySettings;
import pt.fraunhofer.messages.SmsRadioStandIn;

/** The background location engine as the app's start brings it up, fed with made-up fixes. */
@RunWith(FreshProcessRunner.class)
@Config(shadows = {SmsRadioStandIn.class, ShadowGoogleAuthUtil.class, GuideMeTestHost.NoGeocodingService.class})
public class LocationEngineTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = GuideMeTestHost.start();
    }

    @After
    public void tearDown() {
        GuideMeTestHost.stop();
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
    public void aStateJudgeRebuiltFromAParcelJudgesAsTheOriginalDoes() {
        GuideMeState state = GuideMeFacade.getInstance().getGpsManager().getGuideMeState();
        LocationFhp previous = new LocationFhp(LocationLibraryTest.fix(LocationManager.GPS_PROVIDER, 41.15, -8.61, 8f));
        LocationFhp next = new LocationFhp(LocationLibraryTest.fix(LocationManager.GPS_PROVIDER, 41.151, -8.61, 9f));
        next.setTime(previous.getTime() + 120000);
        for (ILocationJudge judge : new ILocationJudge[]{new NewerNotSignificantlyLessAccurateJudge(state), new BadAccuracyInEmergencyStateJudge(state)}) {
            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(judge, 0);
            parcel.setDataPosition(0);
            ILocationJudge rebuilt = parcel.readParcelable(getClass().getClassLoader());
            assertEquals(judge.assess(next, previous).getMessage(), rebuilt.assess(next, previous).getMessage());
        }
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
        // The geocoding service names the place before the senior walks off (a minute on a phone, a moment here).
        CouchTestHost.waitFor(() -> gps.getGuideMeState().getCurrentAddress() != null);

        GuideMeTestHost.feed(41.17, -8.61, 2f);
        assertEquals(GuideMeState.Status.OFF_LIMITS, gps.getGuideMeState().getStatus());
        CouchTestHost.waitFor(() -> documents("Alert_EXIT_SAFEZONE_") == 1);
        // The place named by the geocoding service, which the app falls back to without the phone's geocoder.
        String left = sentMessages(1).get(0);
        assertTrue(left, left.startsWith("912345678: Left the safe zone") && left.contains("is near 41.17000 N 8.61000 W"));
        assertTrue(GuideMeTestHost.overlayTexts().contains(app.getString(R.string.alertDialogMsg)));

        GuideMeTestHost.feed(41.15, -8.61, 2f);
        CouchTestHost.waitFor(() -> documents("Alert_ENTER_SAFEZONE_") == 1);
        assertTrue(sentMessages(1).get(0).startsWith("912345678: Back in the safe zone"));
    }

    @Test
    public void arrivingAtEitherOfTwoStoredPlacesChecksInThereAndTextsTheCaregiversOfTheNotifyingOne() throws Exception {
        CaregiversManager.setCaregiverPhoneAndName(CaregiversManager.CaregiverType.MAIN, "912345678", "Ana", false);
        GpsManager gps = GuideMeFacade.getInstance().getGpsManager();
        PointOfInterest cafe = new PointOfInterest(app, "Rua do Cafe 1", 41.152, -8.61);
        cafe.setNotificationEnabled(true);
        gps.getPoiHelper().addPOI(cafe, true, false);
        CouchTestHost.waitFor(() -> documents("POI_") == 1);
        // A place's id is the millisecond it is made in: the second one is made once the first is stored.
        gps.getPoiHelper().addPOI(new PointOfInterest(app, "Rua da Clinica 5", 41.17, -8.63), true, false);
        CouchTestHost.waitFor(() -> documents("POI_") == 2);
        // Monitoring on starts the geofence service, which rebuilds its geofences from what it stored.
        gps.setPoiMonitoring(true, true, SettingsManager.getInstance().getRepository().getLocationMonitoringSettings());
        GuideMeTestHost.runStartedServices();

        for (int minute = 0; minute < 4; minute++) {
            GuideMeTestHost.feed(41.152, -8.61, 5f);
        }
        CouchTestHost.waitFor(() -> documents("Alert_CHECK_IN") == 1);
        String text = sentMessages(1).get(0);
        assertTrue(text, text.startsWith("912345678: ") && text.contains("Rua do Cafe 1"));
        for (int minute = 0; minute < 4; minute++) {
            GuideMeTestHost.feed(41.17, -8.63, 5f);
        }
        CouchTestHost.waitFor(() -> documents("Alert_CHECK_IN") == 2 && documents("Alert_CHECK_OUT") == 1);
    }

    @Test
    public void switchingTheGpsOffStopsTheSharingAndSaysSoUntilDone() throws Exception {
        IPrivacySettings privacy = SettingsManager.getInstance().getRepository().getPrivacySettings();
        privacy.setShareLocation(true);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        GuideMeTestHost.runStartedServices();

        assertTrue(GuideMeTestHost.overlayTexts().contains(app.getString(R.string.share_location_disabled)));
        assertFalse(privacy.isShareLocation());
        GuideMeTestHost.tapOverlay(app.getString(R.string.option_done));
        assertFalse(GuideMeTestHost.overlayTexts().contains(app.getString(R.string.share_location_disabled)));
    }

    @Test
    public void aPlaceAndASafeZoneWrittenOnTheServerReachTheApp() throws Exception {
        CaregiversServer server = GuideMeTestHost.whenPortFree(() -> CaregiversServer.start(
                Integer.parseInt(ProjectProperties.couchServerPort), Files.createTempDirectory("caregivers").toFile()));
        ServiceController<SyncService> sync = null;
        try {
            Database remote = server.getDatabase("user_seniortest");
            CouchTestHost.put(remote, "POI_user_seniortest_2000", "type", "POI", "Address", "Clinic", "Latitude", 41.2, "Longitude", -8.5);
            CouchTestHost.put(remote, "SafeZone_user_seniortest", "type", "SafeZone", "subtype", "CircularSafezone",
                    "Address", "Home", "Latitude", 41.1, "Longitude", -8.6, "Safety Radius", 400);
            sync = Robolectric.buildService(SyncService.class).create();

            GpsManager gps = GuideMeFacade.getInstance().getGpsManager();
            CouchTestHost.waitFor(() -> gps.getPoiHelper().getPointsOfInterest().stream().anyMatch(poi -> "Clinic".equals(poi.getAddress())));
            CouchTestHost.waitFor(() -> gps.getGuideMeState().getSafeZone() instanceof CircularSafezone
                    && ((CircularSafezone) gps.getGuideMeState().getSafeZone()).getRadius() == 400);
        } finally {
            if (sync != null) sync.destroy();
            server.stop();
        }
    }

    @Test
    public void aTrackRecordingWritesTheFixesToAKmlLog() throws Exception {
        ActivityTrackRecorder recorder = Robolectric.buildActivity(ActivityTrackRecorder.class).setup().get();
        ((CheckBox) recorder.findViewById(R.id.algorithm_locations_only_checkbox)).setChecked(true);
        recorder.findViewById(R.id.container_first_option).performClick();
        GuideMeTestHost.feed(41.15, -8.61, 5f);
        recorder.findViewById(R.id.container_second_option).performClick();

        File logs = new File(PoiTextLogger.getLogsPersistencePath());
        CouchTestHost.waitFor(() -> {
            for (File log : logs.listFiles((dir, name) -> name.endsWith(".kml"))) {
                if (new String(Files.readAllBytes(log.toPath())).contains("41.15")) return true;
            }
            return false;
        });
    }

    @Test
    public void aStoppedTrackRecordingIsExportedWholeBeforeItsDatabaseCloses() throws Exception {
        new TrackRecorder().stop();
        String track = new String(Files.readAllBytes(new File(GpsManager.getExternalFilesPath(), "Tracks/Track.json").toPath()));
        assertTrue(track, track.endsWith("}}"));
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
