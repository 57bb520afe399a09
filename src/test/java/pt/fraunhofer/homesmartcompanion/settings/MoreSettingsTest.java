package pt.fraunhofer.homesmartcompanion.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import pt.fraunhofer.activitylevel.ui.ActivityLevelSettingsActivity;
import pt.fraunhofer.agenda.CalendarProviderStandIn;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.utils.PoiTextLogger;
import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchAlertFactory;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchAlertRepository;
import pt.fraunhofer.camera.drive.DriveSyncManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsAbout;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsAboutAccessibility;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsAgenda;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsGallery;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsInactivityDetection;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsMenu;
import pt.fraunhofer.homesmartcompanion.settings.advanced.views.ActivityAdvancedSettingsAboutEula;
import pt.fraunhofer.homesmartcompanion.settings.senior.ActivitySeniorSettings;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionBroadcast;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

/** About, gallery sync, appointment calendars and inactivity detection, each opened where the app opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class MoreSettingsTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SettingsTestHost.start();
    }

    @After
    public void tearDown() {
        SettingsTestHost.stop();
    }

    private static String shown(android.app.Activity screen, int row) {
        return ((FlatOptionListElement) screen.findViewById(row)).getSubLabel().getText().toString();
    }

    @Test
    public void aboutShowsTheDeviceAndOpensTheAccessibilityTextAndTheEula() throws Exception {
        SettingsTestHost.startPurchases();
        ActivitySeniorSettings hub = Robolectric.buildActivity(ActivitySeniorSettings.class).setup().get();
        Phone.tapText(hub, app.getString(R.string.senior_settings_about));
        ActivityAdvancedSettingsAbout about = SettingsTestHost.follow(hub, ActivityAdvancedSettingsAbout.class);
        assertEquals("device-1", shown(about, R.id.about_android));
        assertEquals("senior.test@gmail.com", shown(about, R.id.about_accout_name));

        SettingsTestHost.tap(about, R.id.about_accessibility_disclaimer);
        ActivityAdvancedSettingsAboutAccessibility accessibility = SettingsTestHost.follow(about, ActivityAdvancedSettingsAboutAccessibility.class);
        android.view.ViewGroup text = (android.view.ViewGroup) ((android.view.ViewGroup) accessibility.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.about_accessibility_text), ((TextView) text.getChildAt(0)).getText().toString());
        SettingsTestHost.tap(about, R.id.about_eula);
        ActivityAdvancedSettingsAboutEula eula = SettingsTestHost.follow(about, ActivityAdvancedSettingsAboutEula.class);
        String page = shadowOf((WebView) eula.findViewById(R.id.webViewEula)).getLastLoadedUrl();
        assertEquals("file:///android_asset/eula.html", page);
        assertTrue(app.getAssets().open("eula.html").read() > 0);
    }

    @Test
    public void gallerySyncShowsTheStoredChoiceAndStoresTheNewOne() throws Exception {
        SmartCompanionApplication.getAppsHolder().getApp(AppIds.GALLERY).setActive(true, false);
        // Google Drive as a previous visit to this screen set it up.
        DriveSyncManager.getInstance().setInitialized(true);
        ActivityAdvancedSettingsMenu menu = Robolectric.buildActivity(ActivityAdvancedSettingsMenu.class).setup().get();
        SettingsTestHost.tap(menu, R.id.gallery_settings);
        ActivityAdvancedSettingsGallery gallery = SettingsTestHost.follow(menu, ActivityAdvancedSettingsGallery.class);
        assertTrue(((Checkable) gallery.findViewById(R.id.wifi_only_radio_btn)).isChecked());

        SettingsTestHost.tap(gallery, R.id.wifi_and_3g_radio_btn);
        Phone.tapText(gallery, app.getString(R.string.save_button_label));
        assertEquals(true, SettingsTestHost.stored("SeniorSetting_Gallery", "Media Sync/On Wifi and 3G", true));
        assertEquals(false, SettingsTestHost.stored("SeniorSetting_Gallery", "Media Sync/On WiFi only", false));
    }

    @Test
    public void aCalendarTickedForAppointmentsIsStored() throws Exception {
        CalendarProviderStandIn calendars = CalendarProviderStandIn.install();
        calendars.addCalendar("senior.test@gmail.com", "home_cal");
        long family = calendars.addCalendar("senior.test@gmail.com", "Family");
        // Its menu row is always hidden: the screen opens by its manifest entry.
        ActivityAdvancedSettingsAgenda agenda = Robolectric.buildActivity(ActivityAdvancedSettingsAgenda.class).setup().get();
        ListView list = agenda.findViewById(R.id.calendar_list_view);
        CouchTestHost.waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Family", ((TextView) row.findViewById(R.id.label)).getText().toString());
        list.performItemClick(row, 1, family);
        Phone.tapText(agenda, app.getString(R.string.save_button_label));
        assertEquals(Arrays.asList(family), SettingsTestHost.stored("SeniorSetting_Calendar", "Appointments Ids", Arrays.asList(family)));
    }

    /** On a phone with an accelerometer, as the start builds the apps, with Mover bought. */
    private void moverBought() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        ReflectionHelpers.callInstanceMethod(SmartCompanionApplication.class, app, "initAppsHolder");
        SmartCompanionApplication.getAppsHolder().getApp(AppIds.INACTIVITY).setActive(true, false);
    }

    private ActivityAdvancedSettingsInactivityDetection openInactivity() {
        ActivityLevelSettingsActivity activityLevel = Robolectric.buildActivity(ActivityLevelSettingsActivity.class).setup().get();
        Phone.tapText(activityLevel, app.getString(R.string.inactivity_detection));
        return SettingsTestHost.follow(activityLevel, ActivityAdvancedSettingsInactivityDetection.class);
    }

    @Test
    public void inactivityDetectionIsStoredAndANoToSavingKeepsTheStoredValue() throws Exception {
        moverBought();
        ActivityAdvancedSettingsInactivityDetection inactivity = openInactivity();
        Phone.tapText(inactivity, app.getString(R.string.inactivity_detection));
        Phone.tapText(inactivity, app.getString(R.string.save_button_label));
        assertEquals(true, SettingsTestHost.stored("SeniorSetting_Activity_Monitoring", "Enable Inactivity Detection", true));

        inactivity = openInactivity();
        Phone.tapText(inactivity, app.getString(R.string.inactivity_detection));
        inactivity.onBackPressed();
        Intent ask = shadowOf(inactivity).getNextStartedActivityForResult().intent;
        shadowOf(inactivity).receiveResult(ask, 10, null);
        assertTrue(inactivity.isFinishing());
        assertEquals(true, SettingsManager.getInstance().getRepository().getActivityMonitoringSettings().isInactivityDetectionEnable());
    }

    @Test
    public void inactivityDetectionClosesWithUpgradeRequiredWhenTheSubscriptionLapses() {
        moverBought();
        ActivityAdvancedSettingsInactivityDetection inactivity = openInactivity();
        SmartCompanionApplication.getAppsHolder().getApp(AppIds.INACTIVITY).setActive(false, false);
        new SubscriptionBroadcast().sendChangeBroadcast(app);
        CouchTestHost.idle();

        assertTrue(inactivity.isFinishing());
        Intent told = shadowOf(inactivity).getNextStartedActivity();
        assertEquals(app.getString(R.string.subscription_upgrade_required_dialog_info_message,
                SmartCompanionApplication.getAppsHolder().getApp(AppIds.INACTIVITY).getLabel(app)),
                told.getStringExtra(InformDialogActivity.EXTRA_MESSAGE));
    }

    @Test
    public void theTrackRecorderWritesThePlacesInUseAndTheTrackToFiles() throws Exception {
        AlertManager.getInstance().init(new CouchAlertRepository(CouchManager.getInstance().getConnection()), new CouchAlertFactory());
        // The start's GuideMe step, with GuideMe bought.
        SmartCompanionApplication.getAppsHolder().findApp(AppIds.GUIDE_ME, false).setActive(true, false);
        GuideMeFacade.getInstance().init(app);
        CouchTestHost.idle();
        // A debug screen: only its manifest entry opens it.
        ActivityTrackRecorder recorder = Robolectric.buildActivity(ActivityTrackRecorder.class).setup().get();
        ((CheckBox) recorder.findViewById(R.id.algorithm_locations_only_checkbox)).setChecked(true);
        recorder.findViewById(R.id.container_first_option).performClick();

        File logs = new File(PoiTextLogger.getLogsPersistencePath());
        CouchTestHost.waitFor(() -> logs.list().length == 2);
        String[] files = logs.list();
        Arrays.sort(files);
        assertTrue(files[0] + " " + files[1], files[0].endsWith("-poiLogs.txt") && files[1].endsWith("-poisInUse.txt"));
        CouchTestHost.idle();
        recorder.findViewById(R.id.container_second_option).performClick();
        assertFalse(GuideMeFacade.getInstance().getGpsManager().getLocationListener().isInitialized());
    }
}
