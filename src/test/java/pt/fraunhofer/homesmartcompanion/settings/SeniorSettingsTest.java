package pt.fraunhofer.homesmartcompanion.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.camera.drive.DriveIntentService;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.core.GpsOffWarningDialog;
import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchAlertFactory;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchAlertRepository;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsAbout;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsCaregivers;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsMenu;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsPersonalInformation;
import pt.fraunhofer.homesmartcompanion.settings.senior.ActivitySeniorLauncherAppearanceSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.ActivitySeniorNetworkSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.ActivitySeniorPrivacySettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.ActivitySeniorSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.ActivitySeniorSoundSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.ActivitySoundSettingsList;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

/** The senior settings hub, as the launcher's Settings button opens it, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class SeniorSettingsTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SettingsTestHost.start();
        // As the start does before GuideMe: alerts, then the location module.
        AlertManager.getInstance().init(new CouchAlertRepository(CouchManager.getInstance().getConnection()), new CouchAlertFactory());
        GuideMeFacade.getInstance().init(app);
    }

    @After
    public void tearDown() {
        SettingsTestHost.stop();
    }

    private Intent settingsButton() {
        return SmartCompanionApplication.getAppsHolder().findApp(AppIds.LAUNCHER_SETTINGS, false)
                .createButton(app).createIntent(app);
    }

    /** The launcher's Settings button after the start's purchase step, which makes the Settings app active. */
    private ActivitySeniorSettings openFromLauncher() throws Exception {
        SettingsTestHost.startPurchases();
        Intent open = settingsButton();
        assertEquals(ActivitySeniorSettings.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ActivitySeniorSettings.class, open).setup().get();
    }

    @Test
    public void theSettingsButtonOpensTheSeniorHubAndEachRowOpensItsScreen() throws Exception {
        // Out of the start's purchase step the Settings app is not active: the button opens the advanced menu.
        assertEquals(ActivityAdvancedSettingsMenu.class.getName(), settingsButton().getComponent().getClassName());
        // A phone with GPS has GuideMe, whose location sharing the privacy screen asks about.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        SettingsTestHost.startSteps("initAppsHolder");
        ActivitySeniorSettings hub = openFromLauncher();
        assertEquals(View.GONE, hub.findViewById(R.id.android_settings_container).getVisibility());
        // With the advanced options shown, the two ways out to Android are not.
        assertFalse(hub.findViewById(R.id.goto_android_environment).isShown());
        assertFalse(hub.findViewById(R.id.goto_android_settings).isShown());
        int[] rows = {R.id.network_settings, R.id.privacy_settings, R.id.launcher_settings, R.id.sound_settings,
                R.id.about_settings, R.id.adv_options_settings};
        int[] words = {R.string.senior_settings_network, R.string.senior_settings_privacy,
                R.string.senior_settings_launcher_appearance, R.string.senior_settings_sound,
                R.string.senior_settings_about, R.string.senior_settings_advanced_options};
        Class<?>[] screens = {ActivitySeniorNetworkSettings.class, ActivitySeniorPrivacySettings.class,
                ActivitySeniorLauncherAppearanceSettings.class, ActivitySeniorSoundSettings.class,
                ActivityAdvancedSettingsAbout.class, ActivityAdvancedSettingsMenu.class};
        Activity[] opened = new Activity[rows.length];
        for (int i = 0; i < rows.length; i++) {
            assertEquals(View.VISIBLE, hub.findViewById(rows[i]).getVisibility());
            Phone.tapText(hub, app.getString(words[i]));
            opened[i] = SettingsTestHost.follow(hub, (Class<? extends Activity>) screens[i]);
        }
        assertEquals(View.VISIBLE, opened[1].findViewById(R.id.hideable_questions_container).getVisibility());

        Activity menu = opened[5];
        SettingsTestHost.tap(menu, R.id.personal_information_settings);
        SettingsTestHost.follow(menu, ActivityAdvancedSettingsPersonalInformation.class);
        SettingsTestHost.tap(menu, R.id.caregivers_settings);
        assertEquals(ActivityAdvancedSettingsCaregivers.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheAppTakesThreeConfirmationsOnSwappingButtons() throws Exception {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.home", "com.android.home.Home"));
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.home", "com.android.home.Home"), home);
        // With the advanced options on, the way out is on the advanced menu (GLP is the home).
        ActivitySeniorSettings hub = openFromLauncher();
        Phone.tapText(hub, app.getString(R.string.senior_settings_advanced_options));
        ActivityAdvancedSettingsMenu menu = SettingsTestHost.follow(hub, ActivityAdvancedSettingsMenu.class);
        SettingsTestHost.tap(menu, R.id.goto_android_environment);
        Intent ask = shadowOf(menu).getNextStartedActivityForResult().intent;
        ActivityDialogLeaveApp dialog = Robolectric.buildActivity(ActivityDialogLeaveApp.class, ask).setup().get();

        // The OK button is first, then second, then first again.
        int[] okPositions = {0, 1, 0};
        for (int position : okPositions) {
            assertFalse(dialog.isFinishing());
            ViewGroup buttons = dialog.findViewById(R.id.buttonsLayout);
            dialog.onActionButtonClick(buttons.getChildAt(position));
        }
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        shadowOf(menu).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals("com.android.home.Home", shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningWifiOffIsStoredAndAppliedToTheDevice() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ActivitySeniorSettings hub = openFromLauncher();
        Phone.tapText(hub, app.getString(R.string.senior_settings_network));
        ActivitySeniorNetworkSettings network = SettingsTestHost.follow(hub, ActivitySeniorNetworkSettings.class);
        assertTrue(((FlatOptionListElement) network.findViewById(R.id.wifi_settings)).getCheckBox().isChecked());

        Phone.tapText(network, app.getString(R.string.senior_settings_wifi));
        // The Wi-Fi section, with its row of networks, folds away.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(network.findViewById(R.id.wifi_networks).isShown());
        Phone.tapText(network, app.getString(R.string.save_button_label));

        assertEquals(false, SettingsTestHost.stored("SeniorSetting_Network", "Wi-fi Enabled", false));
        CouchTestHost.waitFor(() -> !wifi.isWifiEnabled());
    }

    @Test
    public void privacyLauncherAndSoundChoicesAreStored() throws Exception {
        ActivitySeniorPrivacySettings privacy = Robolectric.buildActivity(ActivitySeniorPrivacySettings.class).setup().get();
        boolean allowed = SettingsManager.getInstance().getRepository().getPrivacySettings().isAllowRemoteMenuConfiguration();
        SettingsTestHost.tap(privacy, allowed ? R.id.allow_configuration_no : R.id.allow_configuration_yes);
        SettingsTestHost.tap(privacy, R.id.save_btn);
        assertEquals(!allowed, SettingsTestHost.stored("SeniorSetting_Privacy", "Main Menu Configuration", !allowed));

        ActivitySeniorLauncherAppearanceSettings launcher = Robolectric.buildActivity(ActivitySeniorLauncherAppearanceSettings.class).setup().get();
        boolean small = SettingsManager.getInstance().getRepository().getLauncherAppearanceSettings().isUseSmallIcons();
        Phone.tapText(launcher, app.getString(R.string.senior_settings_small_icons));
        Phone.tapText(launcher, app.getString(R.string.save_button_label));
        assertEquals(!small, SettingsTestHost.stored("SeniorSetting_Launcher", "Use Small Icons", !small));

        // Leaving with a change asks first; "yes" saves it.
        ActivitySeniorSoundSettings sound = Robolectric.buildActivity(ActivitySeniorSoundSettings.class).setup().get();
        boolean vibration = SettingsManager.getInstance().getRepository().getSoundSettings().isVibrationEnabled();
        Phone.tapText(sound, app.getString(R.string.senior_settings_vibration));
        sound.onBackPressed();
        Intent ask = shadowOf(sound).getNextStartedActivityForResult().intent;
        assertEquals(QuestionDialogActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(sound).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(sound.isFinishing());
        assertEquals(!vibration, SettingsTestHost.stored("SeniorSetting_Sound", "Vibration enabled", !vibration));
    }

    @Test
    public void closingTheGpsWarningLeavesThePrivacyAnswersAsChosen() throws Exception {
        // The GPS goes off, as the provider broadcast reports it.
        GuideMeFacade.getInstance().getGpsManager().getLocationRequester().onGpsStateChanged(true, false);
        SettingsManager.getInstance().getRepository().getPrivacySettings().setShareLocation(true);
        ActivityController<ActivitySeniorPrivacySettings> screen = Robolectric.buildActivity(ActivitySeniorPrivacySettings.class).setup();
        ActivitySeniorPrivacySettings privacy = screen.get();
        // The stored "yes" cannot stand with the GPS off: No is chosen and the warning opens once.
        assertEquals(GpsOffWarningDialog.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
        boolean allowed = SettingsManager.getInstance().getRepository().getPrivacySettings().isAllowRemoteMenuConfiguration();
        int changed = allowed ? R.id.allow_configuration_no : R.id.allow_configuration_yes;
        SettingsTestHost.tap(privacy, changed);

        // The warning, a dialog over the screen, is closed.
        screen.pause().resume();
        assertNull(shadowOf(privacy).getNextStartedActivity());
        assertTrue(((RadioButton) privacy.findViewById(R.id.share_location_no)).isChecked());
        assertTrue(((RadioButton) privacy.findViewById(changed)).isChecked());
    }

    @Test
    public void aRingtoneChosenByNameInTheListIsStored() throws Exception {
        // The phone's own ringtones, as its media store holds them
        for (String title : new String[]{"Bells", "Chimes"}) {
            ContentValues tone = new ContentValues();
            tone.put(MediaStore.Audio.Media.TITLE, title);
            tone.put(MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.keyFor(title));
            tone.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
            tone.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tone);
        }
        ActivitySeniorSoundSettings sound = Robolectric.buildActivity(ActivitySeniorSoundSettings.class).setup().get();
        Phone.tapText(sound, app.getString(R.string.senior_settings_ringtone));
        Intent ask = shadowOf(sound).getNextStartedActivityForResult().intent;
        ActivitySoundSettingsList picker = Robolectric.buildActivity(ActivitySoundSettingsList.class, ask).setup().get();
        ListView list = picker.findViewById(R.id.list);
        CouchTestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Chimes".equals(((TextView) row.findViewById(R.id.label)).getText().toString())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
            }
        }
        SettingsTestHost.tap(picker, R.id.action_button_1);
        shadowOf(sound).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Phone.tapText(sound, app.getString(R.string.save_button_label));

        Uri stored = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertEquals(stored.toString(), SettingsTestHost.stored("SeniorSetting_Sound", "Ringtone", stored.toString()));
        Cursor tone = app.getContentResolver().query(stored, new String[]{MediaStore.Audio.Media.TITLE}, null, null, null);
        assertTrue(tone.moveToFirst());
        assertEquals("Chimes", tone.getString(0));
        tone.close();
    }

    @Test
    public void leavingTheDefaultLauncherStartsTheGallerySync() throws Exception {
        ActivitySeniorLauncherAppearanceSettings launcher = Robolectric.buildActivity(ActivitySeniorLauncherAppearanceSettings.class).setup().get();
        Phone.tapText(launcher, app.getString(R.string.senior_settings_default_launcher));
        Phone.tapText(launcher, app.getString(R.string.save_button_label));

        assertEquals(false, SettingsTestHost.stored("SeniorSetting_Launcher", "Is Glp Default Launcher", false));
        List<String> started = new ArrayList<>();
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(service.getAction());
        }
        assertTrue(started.toString(), started.contains(DriveIntentService.ACTION_SYNC_DRIVE_FOLDER));
    }
}
