package pt.fraunhofer.homesmartcompanion.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pt.fraunhofer.contacts.details.InsertNumberActivity;
import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsEmergency;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsKeyboard;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsKeyboardLanguages;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsMenu;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsPersonalInformation;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsUnits;
import pt.fraunhofer.homesmartcompanion.settings.senior.ActivitySeniorSettings;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionBroadcast;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;

/** The advanced settings menu, opened from the senior hub, and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class AdvancedSettingsTest {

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

    private ActivityAdvancedSettingsMenu openMenu() throws Exception {
        SettingsTestHost.startPurchases();
        ActivitySeniorSettings hub = Robolectric.buildActivity(ActivitySeniorSettings.class).setup().get();
        Phone.tapText(hub, hub.getString(R.string.senior_settings_advanced_options));
        return SettingsTestHost.follow(hub, ActivityAdvancedSettingsMenu.class);
    }

    @Test
    public void theEmergencyNumberMustBeAnEmergencyNumberBeforeItIsStored() throws Exception {
        SettingsTestHost.loadLauncher();
        ActivityAdvancedSettingsEmergency emergency = Robolectric.buildActivity(ActivityAdvancedSettingsEmergency.class).setup().get();
        Phone.tapText(emergency, app.getString(R.string.preference_dialog_chose_phone));
        Intent ask = shadowOf(emergency).getNextStartedActivityForResult().intent;
        InsertNumberActivity pad = Robolectric.buildActivity(InsertNumberActivity.class, ask).setup().get();

        ((TextView) pad.findViewById(R.id.number)).setText("912345678");
        pad.onActionButtonClick(null);
        assertFalse(pad.isFinishing());

        ((TextView) pad.findViewById(R.id.number)).setText("911");
        pad.onActionButtonClick(null);
        assertTrue(pad.isFinishing());
        shadowOf(emergency).receiveResult(ask, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        Phone.shown(emergency, "911");
        Phone.tapText(emergency, app.getString(R.string.save_button_label));
        assertEquals("911", SettingsTestHost.stored("SeniorSetting_Emergency", "Emergency Number", "911"));
    }

    @Test
    public void keyboardChoicesGoToTheDocumentAndToTheKeyboardsPreferences() throws Exception {
        ActivityAdvancedSettingsKeyboard keyboard = Robolectric.buildActivity(ActivityAdvancedSettingsKeyboard.class).setup().get();
        boolean sound = SettingsManager.getInstance().getRepository().getKeyboardSettings().isSound();
        Phone.tapText(keyboard, app.getString(R.string.key_sound));
        Phone.tapText(keyboard, app.getString(R.string.save_button_label));

        assertEquals(!sound, SettingsTestHost.stored("SeniorSetting_Keyboard", "Sound", !sound));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(!sound, preferences.getBoolean(app.getString(R.string.key_sound), sound));
        assertEquals(0, preferences.getInt(app.getString(R.string.key_input_language), -1));
    }

    @Test
    public void aBirthDateIsStoredWithItsDayAndMonthInPlace() throws Exception {
        SettingsTestHost.startPurchases();
        ActivityAdvancedSettingsPersonalInformation info = Robolectric.buildActivity(ActivityAdvancedSettingsPersonalInformation.class).setup().get();
        Phone.tapText(info, app.getString(R.string.birth_date_label));
        Intent ask = shadowOf(info).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().putExtra("CALENDAR_TIME_YEAR", 1950).putExtra("CALENDAR_TIME_MONTH", 4)
                .putExtra("CALENDAR_TIME_DAY", 23);
        shadowOf(info).receiveResult(ask, Activity.RESULT_OK, picked);
        Phone.tapText(info, app.getString(R.string.save_button_label));

        assertEquals(23, SettingsTestHost.stored("SeniorSetting_Personal_Information", "Birthdate/Day", 23));
        assertEquals(4, SettingsTestHost.stored("SeniorSetting_Personal_Information", "Birthdate/Month", 4));
    }

    @Test
    public void unitsGoFromMetricToImperialAndBack() throws Exception {
        ActivityAdvancedSettingsMenu menu = openMenu();
        assertEquals(View.GONE, menu.findViewById(R.id.agenda_settings).getVisibility());
        int[] choices = {R.string.unit_system_metric, R.string.unit_system_imperial, R.string.unit_system_metric};
        for (int choice : choices) {
            Phone.tapText(menu, app.getString(R.string.unit_settings_label));
            ActivityAdvancedSettingsUnits units = SettingsTestHost.follow(menu, ActivityAdvancedSettingsUnits.class);
            Phone.tapText(units, app.getString(choice));
            Phone.tapText(units, app.getString(R.string.save_button_label));
            boolean imperial = choice == R.string.unit_system_imperial;
            assertEquals(imperial, SettingsTestHost.stored("SeniorSetting_Unit", "Unit System/Imperial Unit System", imperial));
        }
    }

    @Test
    public void whenGlpIsNotTheHomeTheGalleryRowStaysHiddenAfterASubscriptionChange() throws Exception {
        LauncherHelper.restoreDefaultLauncher(app);
        ActivityAdvancedSettingsMenu menu = openMenu();
        assertEquals(View.GONE, menu.findViewById(R.id.gallery_settings).getVisibility());

        // The gallery is bought while the menu is open.
        SmartCompanionApplication.getAppsHolder().getApp(AppIds.GALLERY).setActive(true, false);
        new SubscriptionBroadcast().sendChangeBroadcast(app);
        CouchTestHost.idle();
        assertEquals(View.GONE, menu.findViewById(R.id.gallery_settings).getVisibility());
    }

    @Test
    public void aKeyboardLanguageChosenInTheListIsStored() throws Exception {
        ActivityAdvancedSettingsMenu menu = openMenu();
        Phone.tapText(menu, app.getString(R.string.keyboard_settings_label));
        ActivityAdvancedSettingsKeyboard keyboard = SettingsTestHost.follow(menu, ActivityAdvancedSettingsKeyboard.class);
        Phone.tapText(keyboard, app.getString(R.string.key_input_language));
        Intent ask = shadowOf(keyboard).getNextStartedActivityForResult().intent;
        ActivityAdvancedSettingsKeyboardLanguages languages = Robolectric.buildActivity(ActivityAdvancedSettingsKeyboardLanguages.class, ask).setup().get();
        ListView list = languages.findViewById(R.id.list);
        CouchTestHost.waitFor(() -> list.getAdapter() != null);
        View portuguese = list.getAdapter().getView(1, null, list);
        assertEquals("Portuguese", ((TextView) portuguese.findViewById(R.id.label)).getText().toString());
        list.performItemClick(portuguese, 1, 1);
        SettingsTestHost.tap(languages, R.id.action_button_1);
        shadowOf(keyboard).receiveResult(ask, shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
        Phone.tapText(keyboard, app.getString(R.string.save_button_label));

        assertEquals(1, SettingsTestHost.stored("SeniorSetting_Keyboard", "Suggestions Language", 1));
    }

    @Test
    public void femaleChosenAsTheGenderIsStoredAsFemale() throws Exception {
        SettingsTestHost.startPurchases();
        ActivityAdvancedSettingsPersonalInformation info = Robolectric.buildActivity(ActivityAdvancedSettingsPersonalInformation.class).setup().get();
        Phone.tapText(info, app.getString(R.string.gender));
        Intent ask = shadowOf(info).getNextStartedActivityForResult().intent;
        int female = ask.getStringArrayListExtra("optionList").indexOf("Female");
        shadowOf(info).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("optionChecked", female));
        Phone.tapText(info, app.getString(R.string.save_button_label));

        assertEquals(true, SettingsTestHost.stored("SeniorSetting_Personal_Information", "Gender/Female", true));
        assertFalse(SettingsManager.getInstance().getRepository().getPersonalInformationSettings().getGender().isOn());
    }
}
