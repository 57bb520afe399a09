/*
 * Tracks whether the app's notification listener (or, below API 18, its accessibility service) is
 * enabled, and walks the user through granting it. observeAccessChanges registers a
 * ContentObserver on the matching secure setting and posts a 30-second timeout, and whichever
 * fires first cancels the other. On a grant the observer starts NotificationsService and opens
 * either the launcher or the sort settings screen. On timeout NoAccessNotificationDialog is shown
 * instead. checkNotificationAccess reads the singleton's awaitingAccessGrant and
 * requestActivityAllowed flags to decide whether to prompt again, and the static dialogsSuppressed
 * flag mutes both prompts.
 */
package pt.fraunhofer.homesmartcompanion;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import pt.fraunhofer.homesmartcompanion.dialogs.NoAccessNotificationDialog;
import pt.fraunhofer.homesmartcompanion.dialogs.RequestAccessNotificationsActivity;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherActivity;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort.mvp.LauncherSettingsSortView;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class NotificationAccessHelper {
    private static final String LOG_TAG = "a";

    private SettingsObserver settingsObserver;
    private static NotificationAccessHelper instance;
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that first calls
     * getInstance; the 30-second timeout runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Static, so it also gates the static entry points that never touch the singleton.
     */
    private static boolean dialogsSuppressed = false;

    /**
     * Set by armAccessCheck and observeAccessChanges, and cleared once access is seen. While it is
     * false, checkNotificationAccess does nothing.
     */
    private boolean awaitingAccessGrant = false;
    /**
     * Only armAccessCheck sets this true. checkNotificationAccess uses it to choose between
     * opening the request activity again and showing the no-access dialog.
     */
    private boolean requestActivityAllowed = false;

    /**
     * Does nothing when access is already granted. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * context start the screen, and NO_HISTORY keeps it off the back stack.
     */
    public static void requestNotificationAccess(Context context, boolean returnToLauncher) {
        if (dialogsSuppressed) {
            return;
        }

        if (!hasNotificationAccess(context)) {
            Intent intent = new Intent(context, RequestAccessNotificationsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra(RequestAccessNotificationsActivity.EXTRA_GO_BACK_TO_LAUNCHER, returnToLauncher);
            context.startActivity(intent);
        }
    }

    /**
     * Synchronized lazy creation; SettingsObserver also locks on this same instance.
     */
    public static synchronized NotificationAccessHelper getInstance() {
        if (NotificationAccessHelper.instance == null) {
            NotificationAccessHelper.instance = new NotificationAccessHelper();
        }
        return NotificationAccessHelper.instance;
    }

    private boolean isAwaitingAccessGrant() {
        return awaitingAccessGrant;
    }

    private boolean isRequestActivityAllowed() {
        return requestActivityAllowed;
    }

    public void armAccessCheck() {
        awaitingAccessGrant = true;
        requestActivityAllowed = true;
    }

    public void disarmAccessCheck() {
        awaitingAccessGrant = false;
    }

    public void disallowRequestActivity() {
        requestActivityAllowed = false;
    }

    /**
     * Drops any earlier observer and pending timeout first, so only one observation is ever live.
     * Calling this twice, 10 s apart, cancels the first timeout and leaves a fresh 30 s window
     * that starts at the second call.
     */
    public void observeAccessChanges(final Context context, final boolean openLauncherAfterSetup) {
        awaitingAccessGrant = true;
        Uri uri = getListenerSettingUri();
        final ContentResolver resolver = context.getContentResolver();
        stopObserving(resolver);
        settingsObserver = new SettingsObserver(context, openLauncherAfterSetup);
        // With notifyForDescendants set to true, changes under this setting's URI also reach the
        // observer.
        resolver.registerContentObserver(uri, true, settingsObserver);
        handler.removeCallbacksAndMessages(null);
        // Timeout path: unregisters the observer and asks for the dialog. That call re-checks
        // access, so a grant the observer missed shows nothing. awaitingAccessGrant stays true.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopObserving(resolver);
                showNoAccessDialog(context, openLauncherAfterSetup);
            }
        }, 30000);
    }

    /**
     * Must watch the same setting that hasNotificationAccess reads on the same API level, or the
     * observer would never see the grant.
     */
    private Uri getListenerSettingUri() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return Settings.Secure.getUriFor("enabled_notification_listeners");
        } else {
            return Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        }
    }

    public static Intent createAccessSettingsIntent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        } else {
            return new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }
    }

    /**
     * The setting is a colon-separated list of "package/class" component names, matched exactly
     * and case-sensitively. For "x.y/x.y.S:p/p.NotificationsService" the split gives two entries,
     * and the second equals fullComponent, so the result is true. A null or empty setting gives
     * false.
     */
    private static boolean isNotificationListenerEnabled(Context context) {
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (flat != null && !TextUtils.isEmpty(flat)) {
            String[] names = flat.split(":");
            String packageName = context.getPackageName();
            String fullComponent = packageName + "/" + NotificationsService.class.getName();
            for (String name : names) {
                if (name.equals(fullComponent)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same idea over the accessibility services list, walked with SimpleStringSplitter and
     * compared ignoring case. A null setting falls through to false.
     */
    private static boolean isAccessibilityServiceEnabled(Context context) {
        AppLog.logDebugWithTag(LOG_TAG, "Checking for accessibility!");

        String packageName = context.getPackageName();
        String fullComponent = packageName + "/" + NotificationsServiceCompat.class.getName();
        String port = null;
        TextUtils.SimpleStringSplitter portSplitter = new TextUtils.SimpleStringSplitter(':');
        AppLog.logDebugWithTag(LOG_TAG, "Default accessibility is enabled");
        String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        if (settingValue != null) {
            portSplitter.setString(settingValue);
            while (portSplitter.hasNext()) {
                port = portSplitter.next();
                AppLog.logDebugWithTag(LOG_TAG, "Accessibility service:: " + port);
                if (port.equalsIgnoreCase(fullComponent)) {
                    AppLog.logVerbose(LOG_TAG, "Accessibility is switched on!");
                    return true;
                }
            }
        }
        AppLog.logVerbose(LOG_TAG, "Accessibility is switched off!");
        return false;
    }

    /**
     * API 18 (JELLY_BEAN_MR2) is the split between the listener check and the accessibility check,
     * matching getListenerSettingUri and createAccessSettingsIntent.
     */
    public  static boolean hasNotificationAccess(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return isNotificationListenerEnabled(context);
        } else {
            return isAccessibilityServiceEnabled(context);
        }
    }

    private void openLauncher(Context context) {
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    private void openLauncherSettingsSort(Context context) {
        Intent intent = new Intent(context, LauncherSettingsSortView.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    public void openLauncherOrSettings(Context context, boolean openLauncher) {
        if (openLauncher) {
            openLauncher(context);
        } else {
            openLauncherSettingsSort(context);
        }
    }

    /**
     * Holds the singleton's lock, the same one SettingsObserver.onChange takes, so replacing the
     * observer and the observer's identity check cannot interleave. An IllegalArgumentException
     * from an observer this resolver never registered is caught, and the field is cleared either
     * way.
     */
    private synchronized void stopObserving(ContentResolver resolver) {
        if (settingsObserver != null) {
            try {
                resolver.unregisterContentObserver(settingsObserver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            settingsObserver = null;
        }
    }

    /**
     * Cancels both halves of an observation: the pending timeout and the registered observer.
     */
    private void cancelObservation(Context context) {
        handler.removeCallbacksAndMessages(null);
        ContentResolver resolver = context.getContentResolver();
        stopObserving(resolver);
    }

    /**
     * Re-checks access before launching, so callers may invoke it even when the grant already
     * happened.
     */
    private static void showNoAccessDialog(Context context, boolean returnToLauncher) {
        if (dialogsSuppressed) {
            return;
        }

        if (!hasNotificationAccess(context)) {
            Intent intent = new Intent(context, NoAccessNotificationDialog.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra(NoAccessNotificationDialog.EXTRA_GO_BACK_TO_LAUNCHER, returnToLauncher);
            context.startActivity(intent);
        }
    }

    /**
     * Three outcomes. If waiting and still without access, it cancels any running observation and
     * prompts again, with return-to-launcher true. If waiting and access is now present, it only
     * clears the waiting flag. If not waiting, it does nothing.
     */
    public static void checkNotificationAccess(Context context) {
        NotificationAccessHelper accessHelper = NotificationAccessHelper.getInstance();
        if (accessHelper.isAwaitingAccessGrant() && !hasNotificationAccess(context)) {
            accessHelper.cancelObservation(context);
            if (accessHelper.isRequestActivityAllowed()) {
                requestNotificationAccess(context, true);
            } else {
                showNoAccessDialog(context, true);
            }
        } else if (accessHelper.isAwaitingAccessGrant()) { // and NotificationAccessHelper.hasNotificationAccess(context)
            accessHelper.disarmAccessCheck();
        }
    }

    /**
     * Unlike the other launches here, no FLAG_ACTIVITY_NEW_TASK is set, so the caller's context is
     * expected to be an Activity.
     */
    public static void openNotificationAccessSettings(Context context) {
        Intent intent = createAccessSettingsIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    /**
     * The result arrives in the activity's onActivityResult under the given request code.
     */
    public static void requestAccessForResult(Activity activity, int settingsChangeRequestCode) {
        Intent notificationAccessSettingsIntent = NotificationAccessHelper.createAccessSettingsIntent();
        activity.startActivityForResult(notificationAccessSettingsIntent, settingsChangeRequestCode);
    }

    public static void suppressAccessDialogs() {
        dialogsSuppressed = true;
    }

    public static void resumeAccessDialogs() {
        dialogsSuppressed = false;
    }

    /**
     * The null Handler in super makes onChange run directly on the thread that delivers the
     * notification. launcherSettingsRequested holds openLauncherAfterSetup: true opens
     * LauncherActivity, false opens the sort settings.
     */
    static class SettingsObserver extends ContentObserver {
        final Context context;
        final Boolean launcherSettingsRequested;

        public SettingsObserver(Context c, boolean settingsRequested) {
            super(null);
            context = c;
            launcherSettingsRequested = settingsRequested;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Routes the older single-argument callback into the Uri overload so both paths behave
            // alike.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Once access has been granted, stop observing and continue to the requested screen.
            if (hasNotificationAccess(context)) {
                // Runs before the identity check, so even a superseded observer starts the service
                // on a grant.
                Intent service = new Intent(context, NotificationsService.class);
                context.startService(service);
                // Only the current observer may navigate. Once the first notification for a grant
                // cancels the observation, settingsObserver is null, so duplicate or stale
                // notifications return here without opening a second screen.
                synchronized (getInstance()) {
                    if (getInstance().settingsObserver != this) {
                        return;
                    }
                    getInstance().cancelObservation(context);
                }
                // Runs outside the lock, after cancellation, so a later observeAccessChanges can
                // already install a new observer.
                getInstance().openLauncherOrSettings(context, launcherSettingsRequested);
                getInstance().disarmAccessCheck();
            }
        }
    }
}
