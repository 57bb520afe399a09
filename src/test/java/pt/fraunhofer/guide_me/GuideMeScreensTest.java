package pt.fraunhofer.guide_me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import pt.fraunhofer.homesmartcompanion.FreshProcessRunner;

import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.location.core.GuideMeState;
import pt.fraunhofer.guide_me.ui.safezone.mvp.SafezoneHomeView;
import pt.fraunhofer.guide_me.ui.safezone_map.mvp.SafezoneMapView;
import pt.fraunhofer.guide_me.ui.settings.GuideMeSettingsActivity;
import pt.fraunhofer.guide_me.ui.home.mvp.GuideMeHomeView;
import pt.fraunhofer.guide_me.ui.navigation.NavigationActivity;
import pt.fraunhofer.guide_me.ui.poi_overview.mvp.PoiOverviewView;
import pt.fraunhofer.guide_me.ui.poi_crud.GeofenceAddOptions.mvp.GeofenceAddOptionsView;
import pt.fraunhofer.guide_me.ui.poi_crud.GeofenceEdit.mvp.GeofenceEditView;
import pt.fraunhofer.guide_me.ui.poi_crud.GeofenceMap.mvp.GeofenceMapView;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.util.units.DistanceUnit;
import pt.fraunhofer.homesmartcompanion.util.units.UnitConverter;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.IPrivacySettings;
import pt.fraunhofer.homesmartcompanion.settings.SettingsTestHost;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.poi.PoiModel;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.AbstractSafezoneCouch;

/** The GuideMe screens as the launcher's GuideMe button opens them. */
@RunWith(FreshProcessRunner.class)
@Config(shadows = GuideMeTestHost.NoGeocodingService.class)
public class GuideMeScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = GuideMeTestHost.start();
    }

    @After
    public void tearDown() {
        GuideMeTestHost.stop();
    }

    private GuideMeHomeView openFromLauncher() {
        Intent open = SmartCompanionApplication.getAppsHolder().findApp(AppIds.GUIDE_ME, false).createButton(app).createIntent(app);
        assertEquals(GuideMeHomeView.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(GuideMeHomeView.class, open).setup().get();
    }

    @Test
    public void theHomeListShowsTheSavedPlaces() throws Exception {
        PointOfInterest clinic = new PointOfInterest(app, "Rua da Clinica 5", 41.15, -8.61);
        GuideMeFacade.getInstance().getPoiHelper().addPOI(clinic, true, false);
        GuideMeHomeView home = openFromLauncher();
        assertFalse(home.findViewById(R.id.action).isShown());   // the header's action, put aside for its settings icon
        RecyclerView list = home.findViewById(R.id.scrolling_list);
        CouchTestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Rua da Clinica 5", ((TextView) list.getChildAt(0).findViewById(R.id.main_text)).getText().toString());
    }

    @Test
    public void theSafePlaceSortsBeforeAPlaceWhoseAddressComesFirst() throws Exception {
        CircularSafezone zone = new CircularSafezone(app, 41.15, -8.61, 300);
        zone.setAddress("Rua de Casa 9");
        GuideMeFacade.getInstance().getGpsManager().getGuideMeState().setSafeZone(zone, false);
        PointOfInterest clinic = new PointOfInterest(app, "Rua da Clinica 5", 41.17, -8.63);
        assertTrue(clinic.compareTo(new PointOfInterest(zone)) > 0);
    }

    @Test
    public void aStoredPlaceWithNoAddressSortsBeforeAnAddressedOne() throws Exception {
        PoiModel unnamed = new PoiModel();   // a place the caregivers stored by its coordinates alone
        unnamed.setLatitude(41.16);
        unnamed.setLongitude(-8.62);
        PointOfInterest clinic = new PointOfInterest(app, "Rua da Clinica 5", 41.17, -8.63);
        PointOfInterest place = new PointOfInterest(app, unnamed);
        assertTrue(clinic.compareTo(place) > 0);
        place.markSyncPending();
        place.setNotificationEnabled(true);   // compared with its stored place, then stored
        assertTrue(unnamed.getNotificationValue());
    }

    @Test
    public void aPlaceMadeWhileTheStorageWasOutHasNoPictureToShow() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        PointOfInterest clinic = new PointOfInterest(app, "Rua da Clinica 5", 41.17, -8.63);
        assertNull(clinic.getStreetViewDrawable());
    }

    @Test
    public void theSafePlaceTakesItsNotifySwitchOnceTheSafeZoneIsCleared() throws Exception {
        GuideMeState state = GuideMeFacade.getInstance().getGpsManager().getGuideMeState();
        CircularSafezone zone = new CircularSafezone(app, 41.15, -8.61, 300);
        state.setSafeZone(zone, false);
        PointOfInterest home = new PointOfInterest(zone);
        state.setSafeZone(null, false);
        home.setNotificationEnabled(true);
        assertTrue(home.isNotificationEnabled());
    }

    @Test
    public void aPlaceIsAddedByItsTypedCoordinatesWithTheirStreetAddressAndStreetViewPicture() throws Exception {
        GuideMeHomeView home = openFromLauncher();
        SettingsTestHost.tap(home, R.id.container_first_option);
        GeofenceAddOptionsView options = SettingsTestHost.follow(home, GeofenceAddOptionsView.class);
        SettingsTestHost.tap(options, R.id.container_second_option);
        Intent typing = shadowOf(options).getNextStartedActivity();
        shadowOf(options).receiveResult(typing, Activity.RESULT_OK,
                new Intent().putExtra(ScWriteTextActivity.USER_INPUT_KEY, "41.16,-8.62"));
        GeofenceMapView map = SettingsTestHost.follow(options, GeofenceMapView.class);
        CouchTestHost.waitFor(() -> {
            CouchTestHost.idle();
            return ((TextView) map.findViewById(R.id.address)).getText().toString().contains("41.16");
        });
        SettingsTestHost.tap(map, R.id.confirmButton);
        CouchTestHost.waitFor(() -> {
            CouchTestHost.idle();
            return shadowOf(map).peekNextStartedActivity() != null;
        });
        GeofenceEditView edit = SettingsTestHost.follow(map, GeofenceEditView.class);
        SettingsTestHost.tap(edit, R.id.save_btn);

        List<PointOfInterest> places = GuideMeFacade.getInstance().getPoiHelper().getPointsOfInterest();
        CouchTestHost.waitFor(() -> places.size() == 1 && places.get(0).hasStreetViewFile());
        assertEquals(41.16, places.get(0).getLatitude(), 1e-6);
        // The geocoding service's address of the point.
        assertEquals("41.16000 N 8.62000 W", places.get(0).getAddress());
    }

    /** A place 220 m north of the phone's fix (which the home screen asks for), opened from the home list. */
    private PoiOverviewView openNearbyPlace() throws Exception {
        GuideMeFacade.getInstance().getPoiHelper().addPOI(new PointOfInterest(app, "Rua do Cafe 1", 41.152, -8.61), true, false);
        GuideMeHomeView home = openFromLauncher();
        GuideMeTestHost.feed(41.15, -8.61, 5f);
        CouchTestHost.waitFor(() -> ((RecyclerView) home.findViewById(R.id.scrolling_list)).getAdapter().getItemCount() == 1);
        home.onItemClick(GuideMeFacade.getInstance().getPoiHelper().getPointsOfInterest().get(0));
        PoiOverviewView overview = SettingsTestHost.follow(home, PoiOverviewView.class);
        CouchTestHost.waitFor(() -> {
            CouchTestHost.idle();
            return walkingEstimate(overview).length() > 0;
        });
        return overview;
    }

    private static String walkingEstimate(PoiOverviewView overview) {
        return ((FlatOptionListElement) overview.findViewById(R.id.walking_element)).getSubLabel().getText().toString();
    }

    @Test
    public void thePlaceOverviewShowsTheRouteEstimatesAndDeletesThePlace() throws Exception {
        PoiOverviewView overview = openNearbyPlace();
        assertTrue(walkingEstimate(overview), walkingEstimate(overview).endsWith("about 3 minutes"));

        SettingsTestHost.tap(overview, R.id.options);
        Intent options = shadowOf(overview).getNextStartedActivity();
        shadowOf(overview).receiveResult(options, Activity.RESULT_OK,
                new Intent().putExtra("pt.fraunhofer.smartcompanion.lib.OPTION_RESULT_KEY", 1));
        Intent confirm = shadowOf(overview).getNextStartedActivity();
        assertEquals(QuestionDialogActivity.class.getName(), confirm.getComponent().getClassName());
        shadowOf(overview).receiveResult(confirm, Activity.RESULT_OK, new Intent());

        CouchTestHost.waitFor(() -> GuideMeFacade.getInstance().getPoiHelper().getPointsOfInterest().isEmpty());
        assertTrue(overview.isFinishing());
    }

    @Test
    public void walkingNavigationSpeaksTheRouteAndEndsAtThePlace() throws Exception {
        PoiOverviewView overview = openNearbyPlace();
        SettingsTestHost.tap(overview, R.id.walking_element);
        NavigationActivity navigation = SettingsTestHost.follow(overview, NavigationActivity.class);
        assertEquals(GuideMeState.Status.NAVIGATION, GuideMeFacade.getInstance().getGpsManager().getGuideMeState().getStatus());
        // The phone's speech engine binds, with the phone's language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        GuideMeTestHost.feed(41.15, -8.61, 5f);
        waitOnScreen(() -> speech.getLastSpokenText() != null);
        assertTrue(speech.getLastSpokenText(), speech.getLastSpokenText().contains(app.getString(R.string.firstInstructionWalking)));

        GuideMeTestHost.feed(41.152, -8.61, 5f);
        waitOnScreen(() -> navigation.findViewById(R.id.after_navigation).getVisibility() == View.VISIBLE);
    }

    /** The GuideMe settings, opened with the home screen's gear, for a phone with a 300 m safe zone (set and stored as its map saves it). */
    private GuideMeSettingsActivity openSettingsWithSafeZone() throws Exception {
        CircularSafezone zone = new CircularSafezone(app, 41.15, -8.61, 300);
        GuideMeFacade.getInstance().getGpsManager().getGuideMeState().setSafeZone(zone, false);
        GuideMeFacade.getInstance().getGuideStore().createSafezoneModel(zone).saveAsync().get();
        GuideMeHomeView home = openFromLauncher();
        home.findViewById(R.id.alt_action).performClick();
        return SettingsTestHost.follow(home, GuideMeSettingsActivity.class);
    }

    @Test
    public void theSettingsTurnSafeZoneMonitoringAndItsAlertsOn() throws Exception {
        IPrivacySettings privacy = SettingsManager.getInstance().getRepository().getPrivacySettings();
        boolean alerts = privacy.isAlertLocation();
        GuideMeSettingsActivity settings = openSettingsWithSafeZone();
        SettingsTestHost.tap(settings, R.id.location_safezone_monitoring_state);
        SettingsTestHost.tap(settings, R.id.send_alerts_toggle);
        SettingsTestHost.tap(settings, R.id.save_btn);

        assertTrue(GuideMeFacade.getInstance().getGpsManager().isLocationMonitoring());
        assertEquals(!alerts, privacy.isAlertLocation());
        assertTrue(settings.isFinishing());
    }

    /** GuideMe's settings, then the safe zone's options, then its map. */
    private SafezoneMapView openSafeZoneMap() throws Exception {
        GuideMeSettingsActivity settings = openSettingsWithSafeZone();
        SettingsTestHost.tap(settings, R.id.location_go_to_safezone_options);
        SafezoneHomeView safeZone = SettingsTestHost.follow(settings, SafezoneHomeView.class);
        // The street-view picture that these screens fetched is stored before the map reads that file.
        GuideMeTestHost.finishBackgroundWork();
        SettingsTestHost.tap(safeZone, R.id.container_second_option);
        return SettingsTestHost.follow(safeZone, SafezoneMapView.class);
    }

    /** Taps the map's radius until the map asks for a number: that request. */
    private static Intent radiusEntry(SafezoneMapView map) throws Exception {
        Intent[] number = new Intent[1];
        waitOnScreen(() -> {
            map.findViewById(R.id.safezone_name).performClick();
            for (Intent next; (next = shadowOf(map).getNextStartedActivity()) != null; ) {
                if ("pt.fraunhofer.contacts.intent.action.EDIT_NUMBER".equals(next.getAction())) number[0] = next;
            }
            return number[0] != null;
        });
        return number[0];
    }

    @Test
    public void theSafeZoneRadiusIsChangedOnItsMap() throws Exception {
        SafezoneMapView map = openSafeZoneMap();
        Intent number = radiusEntry(map);
        // The radius is typed in the user's unit (yards for this phone's imperial settings).
        DistanceUnit unit = UnitConverter.forUserSettings().getDistanceUnit(UnitConverter.DistanceScale.MEDIUM);
        assertEquals(Math.round(unit.convert(300, DistanceUnit.METER)), Integer.parseInt(number.getStringExtra("pt.fraunhofer.contacts.INPUT_NUMBER")));
        shadowOf(map).receiveResult(number, Activity.RESULT_OK, new Intent().putExtra("pt.fraunhofer.contacts.OUTPUT_NUMBER", "500"));
        CouchTestHost.idle();
        SettingsTestHost.tap(map, R.id.button);

        int metres = Math.round(DistanceUnit.METER.convert(500, unit));
        waitOnScreen(() -> ((CircularSafezone) GuideMeFacade.getInstance().getGpsManager().getGuideMeState().getSafeZone()).getRadius() == metres);
    }

    @Test
    public void aNewSafeZoneScreenClosesAsSavedOnlyOnceTheZoneIsStored() throws Exception {
        Intent add = new Intent(app, SafezoneMapView.class).putExtra("safezone_action", 2)
                .putExtra("poi_extra_lat", 41.15).putExtra("poi_extra_lon", -8.61).putExtra("poi_extra_address_lon", "Rua de Casa 9");
        SafezoneMapView map = Robolectric.buildActivity(SafezoneMapView.class, add).setup().get();
        waitOnScreen(() -> ((TextView) map.findViewById(R.id.safezone_name)).getText().length() > 0);
        SettingsTestHost.tap(map, R.id.button);
        CouchTestHost.waitFor(map::isFinishing);
        assertTrue(SyncService.getDatabase().getExistingDocument(AbstractSafezoneCouch.getSafeZoneId()) != null);
    }

    @Test
    public void aRadiusUnderTheMinimumInTheUsersUnitIsReportedAsTooSmall() throws Exception {
        SafezoneMapView map = openSafeZoneMap();
        Intent number = radiusEntry(map);
        // The radius is typed in yards (this phone's imperial settings): 210 yards is 192 m, under the 200 m (219 yards) minimum.
        DistanceUnit unit = UnitConverter.forUserSettings().getDistanceUnit(UnitConverter.DistanceScale.MEDIUM);
        shadowOf(map).receiveResult(number, Activity.RESULT_OK, new Intent().putExtra("pt.fraunhofer.contacts.OUTPUT_NUMBER", "210"));

        Intent error = shadowOf(map).getNextStartedActivity();
        assertEquals(app.getString(R.string.invalidRadius, "219 " + unit.getAbbrev()), error.getStringExtra(InformDialogActivity.EXTRA_MESSAGE));
    }

    @Test
    public void theRadiusOptionComesBackWhenTheSafeZoneIsSetAsACircleAgain() throws Exception {
        // A safe zone drawn as a polygon, which has no radius to change.
        CouchTestHost.put(SyncService.getDatabase(), AbstractSafezoneCouch.getSafeZoneId(), "type", "SafeZone", "subtype", "PolygonalSafezone",
                "Address", "Home", "Points", Arrays.asList(point(41.15, -8.61), point(41.16, -8.61), point(41.16, -8.60)));
        ActivityController<SafezoneHomeView> safeZone = Robolectric.buildActivity(SafezoneHomeView.class).setup();
        View radius = safeZone.get().findViewById(R.id.container_second_option);
        waitOnScreen(() -> "Home".equals(((TextView) safeZone.get().findViewById(R.id.safezone_name)).getText().toString()));
        assertEquals(View.GONE, radius.getVisibility());

        // The place is set again with the change-location option, as a 300 m circle, and the screen comes back.
        CircularSafezone circle = new CircularSafezone(app, 41.15, -8.61, 300);
        // Its street-view picture is downloaded and stored first, as while the place shows on the map; the screen reads that file again.
        GuideMeTestHost.finishBackgroundWork();
        GuideMeFacade.getInstance().getGuideStore().createSafezoneModel(circle).saveAsync().get();
        safeZone.pause().resume();
        waitOnScreen(() -> radius.getVisibility() == View.VISIBLE);
    }

    private static Map<String, Object> point(double latitude, double longitude) {
        Map<String, Object> point = new HashMap<>();
        point.put("Latitude", latitude);
        point.put("Longitude", longitude);
        return point;
    }

    /** Waits with the screen's clock running (spoken instructions follow the display after a moment). */
    private static void waitOnScreen(Callable<Boolean> condition) throws Exception {
        CouchTestHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return condition.call();
        });
    }
}
