package pt.fraunhofer.homesmartcompanion.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import caregiversserver.CaregiversServer;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.mover.MoverManager;
import pt.fraunhofer.questionnaires.QuestionnaireController;
import pt.fraunhofer.questionnaires.QuestionnaireFacade;
import pt.fraunhofer.questionnaires.QuestionnaireNotifier;
import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchAlertFactory;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchAlertRepository;
import pt.fraunhofer.homesmartcompanion.couch.questionnaires.QuestionnaireRepository;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.couch.ShadowGoogleAuthUtil;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.couch.settings.CouchSettingsRepository;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.CallCenterProvider;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsCaregivers;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IKeyboardSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenterManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.views.TextWithSummaryView;
import pt.fraunhofer.homesmartcompanion.util.ProjectProperties;

/**
 * Settings that the caregivers change on their server, brought to the phone by the sync with the
 * server stand-in. (A document edited in the phone's own database counts as the phone's own save:
 * its wrapper keeps the copy it holds and only the observers of local saves hear of it.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class, shadows = ShadowGoogleAuthUtil.class,
        instrumentedPackages = "com.google.android.gms.auth")
public class RemoteSettingsTest {

    private Context app;
    private CaregiversServer server;
    private Database remote;
    private ServiceController<SyncService> sync;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SettingsTestHost.start();
        server = CaregiversServer.start(Integer.parseInt(ProjectProperties.couchServerPort), Files.createTempDirectory("caregivers").toFile());
        remote = server.getDatabase("user_seniortest");
        sync = Robolectric.buildService(SyncService.class).create();
    }

    @After
    public void tearDown() {
        sync.destroy();
        SettingsTestHost.stop();
        server.stop();
    }

    /** The caregivers' portal changes a document that the phone has sent to the server; returns its new revision. */
    private String edit(String id, String key, Object value) throws Exception {
        CouchTestHost.waitFor(() -> remote.getExistingDocument(id) != null);
        Document document = remote.getDocument(id);
        Map<String, Object> properties = new HashMap<>(document.getProperties());
        properties.put(key, value);
        return document.putProperties(properties).getId();
    }

    @Test
    public void settingsChangedOnTheServerReachTheUpdaters() throws Exception {
        edit("SeniorSetting_Keyboard_device-1", "Sound", true);
        edit("SeniorSetting_Sound_Settings_device-1", "Ringtone", "content://media/internal/audio/media/7");
        String caregiversNumber = edit("SeniorSetting_Emergency_Settings_device-1", "Emergency Number", "912345678");

        // The keyboard updater copies the new value into the keyboard's preferences.
        String sound = app.getString(R.string.key_sound);
        CouchTestHost.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean(sound, false));
        // The sound applier makes the new ringtone the phone's.
        CouchTestHost.waitFor(() -> Uri.parse("content://media/internal/audio/media/7")
                .equals(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)));
        // The emergency number only takes emergency numbers: the phone puts the previous one back.
        Document emergency = remote.getDocument("SeniorSetting_Emergency_Settings_device-1");
        CouchTestHost.waitFor(() -> !caregiversNumber.equals(emergency.getCurrentRevisionId()));
        assertEquals("112", emergency.getProperty("Emergency Number"));
        assertEquals("112", SettingsManager.getInstance().getRepository().getEmergencySettings().getEmergencyNumber());
    }

    @Test
    public void aPhoneUsageChosenOnTheServerIsKept() throws Exception {
        Map<String, Object> belt = new HashMap<>();
        belt.put("Belt", true);
        belt.put("Pocket", false);
        belt.put("Chest", false);
        edit("SeniorSetting_Activity_Monitoring_Settings_device-1", "Phone Usage", belt);
        Document local = SyncService.getDatabase().getDocument("SeniorSetting_Activity_Monitoring_Settings_device-1");
        CouchTestHost.waitFor(() -> belt.equals(local.getProperty("Phone Usage")));

        // The settings as the next start of the app reads them.
        assertEquals("Belt", new CouchSettingsRepository(app, CouchManager.getInstance().getConnection())
                .getActivityMonitoringSettings().getUsageSpot().toString());
    }

    @Test
    public void aKeyboardLanguageThePhoneLacksLeavesTheSeniorsNextChoiceStored() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        String language = app.getString(R.string.key_input_language);
        // The senior picks Portuguese, the last of the phone's two languages, on the keyboard.
        preferences.edit().putInt(language, 1).apply();
        CouchTestHost.waitFor(() -> remote.getExistingDocument("SeniorSetting_Keyboard_device-1") != null
                && Integer.valueOf(1).equals(remote.getDocument("SeniorSetting_Keyboard_device-1").getProperty("Suggestions Language")));

        // The portal names a third language, which this phone has not: the phone keeps Portuguese.
        edit("SeniorSetting_Keyboard_device-1", "Suggestions Language", 2);
        int revision = Integer.parseInt(remote.getDocument("SeniorSetting_Keyboard_device-1").getCurrentRevisionId().split("-")[0]);
        IKeyboardSettings keyboard = SettingsManager.getInstance().getRepository().getKeyboardSettings();
        CouchTestHost.waitFor(() -> keyboard.getRevisionNumber() >= revision && keyboard.getSuggestionsLanguageIndex() == 1);

        // The senior then picks English on the keyboard.
        preferences.edit().putInt(language, 0).apply();
        assertEquals(0, SettingsTestHost.stored("SeniorSetting_Keyboard", "Suggestions Language", 0));
    }

    @Test
    public void aCallCentreListedOnTheServerCanBeChosenForTheAlerts() throws Exception {
        // The start's call-centre step.
        CallCenterManager.getInstance().setRepository(new CallCenterProvider(CouchManager.getInstance().getConnection()));
        SettingsTestHost.startSteps("initImageLoader", "initCaregivers");
        Map<String, Object> centre = new HashMap<>();
        centre.put("uuid", "cc-1");
        centre.put("Name", "Teleassist");
        centre.put("Phone number", "800100100");
        edit("Callcenter_user_seniortest", "Call Centers", Collections.singletonList(centre));
        CouchTestHost.waitFor(() -> CallCenterManager.getInstance().hasCallCenters());

        ActivityController<ActivityAdvancedSettingsCaregivers> screen = Robolectric.buildActivity(ActivityAdvancedSettingsCaregivers.class).setup();
        ActivityAdvancedSettingsCaregivers caregivers = screen.get();
        SettingsTestHost.tap(caregivers, R.id.call_center_state);
        Intent told = shadowOf(caregivers).getNextStartedActivityForResult().intent;
        shadowOf(caregivers).receiveResult(told, android.app.Activity.RESULT_OK, null);
        Intent choose = shadowOf(caregivers).getNextStartedActivityForResult().intent;
        assertEquals(Collections.singletonList("Teleassist"), choose.getStringArrayListExtra("optionList"));
        shadowOf(caregivers).receiveResult(choose, android.app.Activity.RESULT_OK, new Intent().putExtra("optionChecked", 0));
        assertEquals("Teleassist", ((TextWithSummaryView) caregivers.findViewById(R.id.change_call_center)).getSummaryTextView().getText().toString());

        screen.pause().stop();
        assertEquals("cc-1", SettingsTestHost.stored("CaregiverUser_Caregivers_Information", "Call Center", "cc-1"));
        assertEquals(true, SettingsTestHost.stored("CaregiverUser_Caregivers_Information", "Use Call Center", true));
    }

    @Test
    public void monitoringTurnedOnByTheCaregiversStartsMoverAndPutsItOnTheLauncher() throws Exception {
        // On a phone with an accelerometer, as the start builds the apps, with Mover bought.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        ReflectionHelpers.callInstanceMethod(SmartCompanionApplication.class, app, "initAppsHolder");
        SmartCompanionApplication.getAppsHolder().getApp(AppIds.MOVER).setActive(true, false);
        SettingsTestHost.loadLauncher();
        // The start's alert, GuideMe and questionnaire steps (location system, FES score), which Mover uses.
        AlertManager.getInstance().init(new CouchAlertRepository(CouchManager.getInstance().getConnection()), new CouchAlertFactory());
        GuideMeFacade.getInstance().init(app);
        QuestionnaireController.getInstance().initialize(new QuestionnaireRepository(CouchManager.getInstance().getConnection()),
                new QuestionnaireFacade(), new QuestionnaireNotifier());

        edit("SeniorSetting_Activity_Monitoring_Settings_device-1", "Enable Monitoring", true);
        CouchTestHost.waitFor(() -> MoverManager.getInstance().isMoverRunning());
        CouchTestHost.waitFor(() -> {
            for (LauncherButton button : LauncherButtonsManager.getInstance().getButtons()) {
                if (button.getAppFacade().getAppId() == AppIds.MOVER) return true;
            }
            return false;
        });
        MoverManager.getInstance().stopMover();
    }

    @Test
    public void safeZoneMonitoringAskedWithoutASafeZoneIsTurnedBackOff() throws Exception {
        // The start's alert and GuideMe steps.
        AlertManager.getInstance().init(new CouchAlertRepository(CouchManager.getInstance().getConnection()), new CouchAlertFactory());
        GuideMeFacade.getInstance().init(app);
        String asked = edit("SeniorSetting_Location_Settings_device-1", "Location Monitoring", true);

        Document location = remote.getDocument("SeniorSetting_Location_Settings_device-1");
        CouchTestHost.waitFor(() -> !asked.equals(location.getCurrentRevisionId()));
        assertEquals(false, location.getProperty("Location Monitoring"));
        assertEquals(false, SettingsManager.getInstance().getRepository().getLocationMonitoringSettings().isLocationMonitoring());
    }
}
