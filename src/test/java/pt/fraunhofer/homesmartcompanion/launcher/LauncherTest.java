package pt.fraunhofer.homesmartcompanion.launcher;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import pt.fraunhofer.contacts.ContactsTest;
import pt.fraunhofer.contacts.ContactsTestHost;
import pt.fraunhofer.homesmartcompanion.FreshProcessRunner;
import pt.fraunhofer.homesmartcompanion.apps.facades.ContactAppFacade;
import pt.fraunhofer.homesmartcompanion.util.LauncherUtils;

import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.calls.CallsActivity;
import pt.fraunhofer.homesmartcompanion.dialogs.EmergencyDialogActivity;
import pt.fraunhofer.homesmartcompanion.dialogs.EmptyCaregiversDialog;
import pt.fraunhofer.homesmartcompanion.dialogs.EmptyGoogleAccountDialog;
import pt.fraunhofer.homesmartcompanion.launcher.launcher_disabled_activities.glp_non_launcher_activity.GlpNonLauncherActivity;
import pt.fraunhofer.homesmartcompanion.receivers.BroadcastReceiverAppChanges;
import pt.fraunhofer.homesmartcompanion.recovery.FakeHomeActivity;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.license_manager.blocker.PackageBlocker;
import pt.fraunhofer.other_apps.ICEAppActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(FreshProcessRunner.class)
public class LauncherTest {

    @Test
    public void theFirstStartOfANewVersionIsAnnouncedOnce() {
        SmartCompanionApplication app = Phone.setUp();
        String announcement = app.getString(R.string.update_successful_dialog_message, app.getString(R.string.app_name_spaced));

        Phone.home();
        assertEquals(announcement, Phone.nextStarted(InformDialogActivity.class).getStringExtra(InformDialogActivity.EXTRA_MESSAGE));
        Phone.home();
        assertNull(Phone.nextStarted(InformDialogActivity.class));
    }

    @Test
    public void theCallsButtonOpensTheDialer() {
        SmartCompanionApplication app = Phone.setUp();
        LauncherActivity home = Phone.home().get();
        Phone.tap(home, app.getString(R.string.calls_app_label));

        Intent calls = Phone.nextStarted(CallsActivity.class);
        assertNotNull(calls);
        CallsActivity screen = Robolectric.buildActivity(CallsActivity.class, calls).create().get();
        assertEquals(Intent.ACTION_DIAL, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void theEmergencyButtonCallsTheEmergencyNumberOnceConfirmed() {
        SmartCompanionApplication app = Phone.setUp();
        Phone.tap(Phone.home().get(), app.getString(R.string.emergency_app_label));

        Intent confirm = Phone.nextStarted(EmergencyDialogActivity.class);
        EmergencyDialogActivity dialog = Robolectric.buildActivity(EmergencyDialogActivity.class, confirm).setup().get();
        ((android.view.ViewGroup) dialog.findViewById(R.id.buttonsLayout)).getChildAt(0).performClick();

        Intent call = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + SettingsManager.getInstance().getRepository().getEmergencySettings().getEmergencyNumber(),
                call.getDataString());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void withoutAGoogleAccountHelpAsksForOne() {
        SmartCompanionApplication app = Phone.setUp();
        AccountManager accounts = AccountManager.get(app);
        for (Account account : accounts.getAccounts()) {
            accounts.removeAccountExplicitly(account);
        }

        Phone.tap(Phone.home().get(), app.getString(R.string.help_app_label));

        assertNotNull(Phone.nextStarted(EmptyGoogleAccountDialog.class));
    }

    @Test
    public void withoutCaregiversMyStatusAsksForThem() {
        SmartCompanionApplication app = Phone.setUp();

        Phone.tap(Phone.home().get(), app.getString(R.string.mystatus_app_label));

        assertNotNull(Phone.nextStarted(EmptyCaregiversDialog.class));
    }

    @Test
    public void whenAnotherAppIsTheHomeTheLauncherOffersTheChoice() {
        SmartCompanionApplication app = Phone.setUp();
        ComponentName otherHome = new ComponentName("org.example.home", "org.example.home.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(otherHome);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        home.setPriority(100);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(otherHome, home);

        Phone.home();

        Intent sent;
        do {
            sent = shadowOf(app).getNextStartedActivity();
        } while (sent != null && !(sent.hasCategory(Intent.CATEGORY_HOME) && sent.getComponent() == null));
        assertNotNull(sent);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, FakeHomeActivity.class)));
    }

    @Test
    @Config(shadows = WallpaperStandIn.class)
    public void whenGlpIsNotTheHomeTheAppGridOpensTheApps() {
        SmartCompanionApplication app = Phone.setUp();
        LauncherHelper.restoreDefaultLauncher(app);
        assertFalse(PackageBlocker.isComponentEnabled(app, LauncherActivity.class));
        assertTrue(PackageBlocker.isComponentEnabled(app, GlpNonLauncherActivity.class));

        GlpNonLauncherActivity grid = Robolectric.buildActivity(GlpNonLauncherActivity.class).setup().get();
        RecyclerView apps = grid.findViewById(R.id.recyclerView);
        assertTrue(apps.getAdapter().getItemCount() > 0);
        grid.onItemClick(indexOf(grid, ICEAppActivity.class));

        assertNotNull(Phone.nextStarted(ICEAppActivity.class));
    }

    /** The package is installed, with the description given (or none), and the app hears of it. */
    private static void install(SmartCompanionApplication app, String packageName, String description) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        if (description != null) {
            info.applicationInfo.descriptionRes = 1;
            shadowOf(app.getPackageManager()).addStringResource(packageName, 1, description);
        }
        shadowOf(app.getPackageManager()).installPackage(info);

        new BroadcastReceiverAppChanges().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    @Test
    public void anInstalledAppIsStoredForTheLauncher() {
        install(Phone.setUp(), "org.example.game", null);

        assertTrue(SettingsManager.getInstance().getRepository().getLauncherSettings().getAppsMap()
                .containsKey("org.example.game"));
    }

    @Test
    public void anInstalledAppWhosePriorityEndsItsDescriptionIsStoredForTheLauncher() {
        install(Phone.setUp(), "org.example.radio", "priority:2");

        assertTrue(SettingsManager.getInstance().getRepository().getLauncherSettings().getAppsMap()
                .containsKey("org.example.radio"));
    }

    @Test
    public void aRemovedAppLeavesTheHomeScreen() {
        SmartCompanionApplication app = Phone.setUp();
        Phone.putOnTheHomeScreen(app, "org.example.game");
        assertTrue(onTheHomeScreen("org.example.game"));

        new BroadcastReceiverAppChanges().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.game")));

        assertFalse(onTheHomeScreen("org.example.game"));
        assertFalse(SettingsManager.getInstance().getRepository().getLauncherSettings().getAppsMap()
                .containsKey("org.example.game"));
    }

    @Test
    public void theBuiltInAppsAndAContactShortcutStayAfterALocaleChangeAndANewStart() throws Exception {
        SmartCompanionApplication app = ContactsTestHost.prepare();
        long ana = ContactsTest.addContact("Ana", "912345678");
        LauncherUtils.addContactApp(app, new ContactAppFacade(ana, "912345678", "Ana"), -1);
        java.util.List<String> shown = labels();
        assertTrue(shown.containsAll(java.util.Arrays.asList("Ana", app.getString(R.string.help_app_label),
                app.getString(R.string.ice_app_label), app.getString(R.string.mystatus_app_label))));

        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(shown, labels());

        // A new start of the process, once the layout is saved, builds the launcher anew from it.
        for (int wait = 0; SettingsManager.getInstance().getRepository().getLauncherSettings().getRevisionNumber() < 2
                && wait < 100; wait++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        java.lang.reflect.Constructor<LauncherManager> start = LauncherManager.class.getDeclaredConstructor();
        start.setAccessible(true);
        start.newInstance();
        assertEquals(shown, labels());
    }

    @Test
    public void aContactShortcutWithoutAContactOnThePhoneLeavesTheHomeScreenAsItWas() {
        SmartCompanionApplication app = ContactsTestHost.prepare();
        java.util.List<String> shown = labels();

        // -1: the number is among no contacts of this phone, so the shortcut has no button.
        LauncherUtils.addContactApp(app, new ContactAppFacade(-1, "912345678", "Ana"), -1);

        assertEquals(shown, labels());
    }

    private static java.util.List<String> labels() {
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton button : LauncherButtonsManager.getInstance().getButtons()) {
            labels.add(button.getLabel());
        }
        return labels;
    }

    private static boolean onTheHomeScreen(String packageName) {
        for (pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton button : LauncherButtonsManager.getInstance().getButtons()) {
            if (packageName.equals(button.getAppFacade().getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private static int indexOf(GlpNonLauncherActivity grid, Class<?> screen) {
        java.util.List<pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton> buttons =
                LauncherButtonsManager.getInstance().getButtons();
        for (int i = 0; i < buttons.size(); i++) {
            if (screen.getName().equals(buttons.get(i).getAppFacade().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("No button for " + screen);
    }
}
