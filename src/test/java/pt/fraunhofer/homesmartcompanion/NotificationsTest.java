package pt.fraunhofer.homesmartcompanion;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowPackageManager;

import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppRegistry;
import pt.fraunhofer.homesmartcompanion.couch.pojo.apps.AppEntry;
import pt.fraunhofer.homesmartcompanion.dialogs.RequestAccessNotificationsActivity;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherManager;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherManager2;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.receivers.BroadcastReceiverAppChanges;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notification badges: the launcher button of an installed app lights while the app has a
 * notification in the status bar.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static final String MAIL = "org.example.mail";

    @Test
    public void anAppsNotificationLightsItsLauncherButton() {
        SmartCompanionApplication app = Phone.setUp();
        putMailOnTheHomeScreen(app);

        // The system binds the listener once the user gave the app notification access.
        NotificationsService service = Robolectric.buildService(NotificationsService.class).create().get();
        service.onBind(new Intent());
        assertFalse(button().hasNotification());

        ShadowNotificationListenerService statusBar = (ShadowNotificationListenerService) shadowOf(service);
        statusBar.addActiveNotification(MAIL, 1, new Notification());
        service.onNotificationPosted(service.getActiveNotifications()[0]);

        assertTrue(button().hasNotification());
    }

    @Test
    public void theHomeScreenAsksForNotificationAccessAndTheGrantStartsTheBadges() {
        SmartCompanionApplication app = Phone.setUp();
        putMailOnTheHomeScreen(app);

        Phone.home();
        Intent request = Phone.nextStarted(RequestAccessNotificationsActivity.class);
        RequestAccessNotificationsActivity dialog = Robolectric.buildActivity(RequestAccessNotificationsActivity.class, request).setup().get();
        ((ViewGroup) dialog.findViewById(R.id.buttonsLayout)).getChildAt(0).performClick();
        // The senior grants the access in the system settings.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationsService.class.getName());
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor("enabled_notification_listeners"), null);
        ShadowLooper.idleMainLooper();

        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !NotificationsService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
    }

    /** The app is installed and the senior puts it on the home screen. */
    private static void putMailOnTheHomeScreen(SmartCompanionApplication app) {
        install(app);
        new BroadcastReceiverAppChanges().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + MAIL)));
        AppFacade mail = AppRegistry.createExternalApp(app, MAIL);
        LauncherManager.getInstance().putApp(mail,
                new AppEntry(app, mail, LauncherManager2.getInstance().getButtons().size()), true);
        ShadowLooper.idleMainLooper();
    }

    private static LauncherButton button() {
        for (LauncherButton button : LauncherManager2.getInstance().getButtons()) {
            if (MAIL.equals(button.getAppFacade().getName2())) {
                return button;
            }
        }
        throw new AssertionError("No launcher button for " + MAIL);
    }

    private static void install(SmartCompanionApplication app) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo mail = new PackageInfo();
        mail.packageName = MAIL;
        mail.applicationInfo = new android.content.pm.ApplicationInfo();
        mail.applicationInfo.packageName = MAIL;
        mail.applicationInfo.enabled = true;
        packages.installPackage(mail);
        ComponentName main = new ComponentName(MAIL, MAIL + ".Main");
        ActivityInfo activity = packages.addActivityIfNotPresent(main);
        activity.applicationInfo = mail.applicationInfo;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }
}
