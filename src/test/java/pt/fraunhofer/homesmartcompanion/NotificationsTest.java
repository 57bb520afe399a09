package pt.fraunhofer.homesmartcompanion;

import android.app.Notification;
import android.content.Intent;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationListenerService;

import pt.fraunhofer.homesmartcompanion.dialogs.RequestAccessNotificationsActivity;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;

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
        Phone.putOnTheHomeScreen(app, MAIL);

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
    public void aGroupedNotificationLightsTheButtonWhichStaysLitWhileAnotherShows() {
        SmartCompanionApplication app = Phone.setUp();
        Phone.putOnTheHomeScreen(app, MAIL);
        ServiceController<NotificationsService> started = Robolectric.buildService(NotificationsService.class).create();
        NotificationsService service = started.get();
        service.onBind(new Intent());
        ShadowNotificationListenerService statusBar = (ShadowNotificationListenerService) shadowOf(service);

        // The app's only notification, in a group, is found when the service starts.
        statusBar.addActiveNotification(MAIL, 1, new Notification.Builder(app).setGroup("inbox").build());
        started.startCommand(0, 1);
        assertTrue(button().hasNotification());

        // A second one comes, and the senior clears the first.
        statusBar.addActiveNotification(MAIL, 2, new Notification());
        service.onNotificationPosted(service.getActiveNotifications()[1]);
        StatusBarNotification read = service.getActiveNotifications()[0];
        service.cancelNotification(read.getKey());
        service.onNotificationRemoved(read);

        assertTrue(button().hasNotification());
    }

    @Test
    public void theHomeScreenAsksForNotificationAccessAndTheGrantStartsTheBadges() {
        SmartCompanionApplication app = Phone.setUp();
        Phone.putOnTheHomeScreen(app, MAIL);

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

    private static LauncherButton button() {
        for (LauncherButton button : LauncherButtonsManager.getInstance().getButtons()) {
            if (MAIL.equals(button.getAppFacade().getUniqueKey())) {
                return button;
            }
        }
        throw new AssertionError("No launcher button for " + MAIL);
    }
}
