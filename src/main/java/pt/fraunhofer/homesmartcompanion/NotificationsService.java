/*
 * Keeps launcher buttons in step with system notifications: a button is lit while its app has an
 * active, non-ongoing notification, and it is turned off when a dismiss is received. onCreate
 * registers a local receiver for the dismiss, update and force-update actions, builds
 * appsByPackage from the launcher's buttons, and then turns off every tracked button except the
 * exempt app's. Posted and removed notifications each re-scan the active list for one package.
 * initNotifications scans all packages or only newly added ones, lighting buttons and recording
 * the notification keys that dismissNotifications later cancels. All listener calls wait until
 * onBind has set bound, and a SecurityException from them stops the service.
 */
package pt.fraunhofer.homesmartcompanion;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.util.AppUpdateActions;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationsService extends NotificationListenerService {

    private static final String TAG = NotificationsService.class.getSimpleName();

    /**
     * Maps each facade's getUniqueKey() value to the facade and is looked up by notification package
     * name. Shortcut buttons are never included. updateApplicationsList replaces the whole map.
     */
    private Map<String, AppFacade> appsByPackage = new HashMap<String, AppFacade>();

    /**
     * Package to notification keys, filled by initNotifications and read only by
     * dismissNotifications. Entries for the scanned packages are rebuilt on each scan.
     */
    private final Map<String, ArrayList<String>> notificationKeys = new HashMap<String, ArrayList<String>>();
    /**
     * Set only in onBind and never cleared in this class. Until it is set, updateNotification,
     * initNotifications and dismissNotifications return before calling the listener API.
     */
    private boolean bound = false;

    /**
     * Created and registered with LocalBroadcastManager in onCreate, and unregistered in
     * onDestroy.
     */
    private NotificationReceiver receiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        AppLog.logDebugWithTag(TAG, "onStartCommand");
        // Check notifications for all apps already on the launcher.
        initNotifications(null);
        // START_STICKY asks the system to recreate the service if its process is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.logDebugWithTag(TAG, "Notification service starting...");

        receiver = new NotificationReceiver();
        IntentFilter filters = new IntentFilter();
        filters.addAction(AppUpdateActions.ACTION_DISMISS);
        filters.addAction(AppUpdateActions.ACTION_UPDATE_APPS);
        filters.addAction(AppUpdateActions.FORCE_UPDATE_APPS);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filters);

        try {
            // resetAllNotificationsOnLauncher walks appsByPackage and returns at once while the
            // map is empty, and the map stays empty until this call fills it. If onBind has not
            // run yet, the initNotifications call inside it returns early, so only the reset has a
            // visible effect here.
            updateApplicationsList(); // Must be before reset!
            resetAllNotificationsOnLauncher();
        } catch (IllegalStateException e) {
            AppLog.logDebugWithTag(TAG, "there was a problem initializing the Notifications Service. Stopping it now!");
            AppLog.logErrorWithTag(TAG, e.toString());
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        IBinder i = super.onBind(intent);
        AppLog.logDebugWithTag(TAG, "Notification service bound");
        return i;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Reset utility icons
        if (appsByPackage != null) {
            // Turns off every tracked button so that none stays lit after the listener goes away.
            // Shortcut buttons were never put in the map, so they are not touched.
            LauncherButtonsManager mLauncherManager = LauncherButtonsManager.getInstance();
            for (AppFacade follower : appsByPackage.values()) {
                mLauncherManager.updateButton(follower, false /*active*/, null);
            }
        }

        // Unregister local receiver
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Ongoing notifications never light a button, which matches the scans that skip them.
        if (sbn.isOngoing()) {
            return;
        }

        // Only the package is passed on. updateNotification reads the whole active list again
        // instead of relying on this single notification.
        updateNotification(sbn.getPackageName());
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        AppLog.logDebugWithTag(TAG, "onNotificationRemoved");
        if (sbn.isOngoing()) {
            return;
        }
        AppLog.logDebugWithTag(TAG, "Removing notification: " + sbn.getPackageName());
        // Re-scans active notifications, so the button stays lit while others from the package show.
        updateNotification(sbn.getPackageName());
    }

    private void resetAllNotificationsOnLauncher() {
        AppLog.logDebugWithTag(TAG, "resetAllNotificationsOnLauncher");

        LauncherButtonsManager mLaunchManager = LauncherButtonsManager.getInstance();
        if (appsByPackage.isEmpty()) {
            return;
        }

        // The app found for AppIds.EXEMPT_FROM_RESET keeps its current button state. Matching uses
        // getAppId, so every tracked facade with that id is skipped.
        AppFacade facade = SmartCompanionApplication.getAppsHolder().findApp(AppIds.EXEMPT_FROM_RESET, false);

        for (AppFacade follower : appsByPackage.values()) {
            if (follower.getAppId().equals(facade.getAppId())) {
                continue;
            }
            mLaunchManager.updateButton(follower, false /*active*/, null);
        }
    }

    private void updateNotification(final String packageName) {
        AppLog.logDebugWithTag(TAG, "updateNotification");

        // appsByPackage is keyed by getUniqueKey, so a notification's package finds a facade only
        // when some facade's unique key equals that package name.
        final AppFacade follower = appsByPackage.get(packageName);
        if (follower == null) {
            // It's possible that we got a text notification for an app that we were not authorized
            // to handle. In that case, ignore it...
            AppLog.logDebugWithTag(TAG, "App not on launcher! ");
            return;
        }

        final LauncherButtonsManager mLauncherManager = LauncherButtonsManager.getInstance();
        // When the service is unbound, the button keeps its current state instead of being forced
        // off.
        if (!bound) {
            return;
        }

        boolean active = false;
        StatusBarNotification[] notifications;

        // A SecurityException stops the service, and the button keeps whatever state it had.
        try {
            notifications = getActiveNotifications();
        } catch (SecurityException e) {
            e.printStackTrace();
            AppLog.logErrorWithTag(TAG, "updateNotification: User has revoked the external notifications authorization!");
            stopSelf();
            return;
        }

        // Example: for package "p" with one ongoing and one normal notification, the normal one
        // sets active. With only the ongoing one, the loop ends with active false and the button
        // is turned off.
        if (notifications != null && notifications.length > 0) {
            AppLog.logDebugWithTag(TAG, "updateNotification: Active notifications: " + notifications.length);

            for (StatusBarNotification notification : notifications) {
                if (notification.isOngoing()) {
                    continue;
                }
                if (packageName.equals(notification.getPackageName())) {
                    active = true;
                    break;
                }
            }
        }
        mLauncherManager.updateButton(follower, active, null);
    }

    /**
     * Rebuilds appsByPackage from the launcher's buttons and scans notifications only for apps
     * that were not tracked before. The method is synchronized on the service, so a rebuild from
     * the receiver and one from onCreate cannot interleave their map swaps.
     */
    public synchronized void updateApplicationsList() {
        AppLog.logDebugWithTag(TAG, "Updating applications list...");

        LauncherButtonsManager mLauncherManager = LauncherButtonsManager.getInstance();
        List<LauncherButton> mItemManagerList = mLauncherManager.getButtons();
        // A null list leaves the previous map and its buttons as they are.
        if (mItemManagerList == null) {
            AppLog.logWarnWithTag(TAG, "No apps were found on launcher, skipping app update!");
            return;
        }
        LauncherButton[] mItemManagerArray = new LauncherButton[mItemManagerList.size()];
        mItemManagerList.toArray(mItemManagerArray);

        // Example: with previous keys {A, B} and buttons now {B, C}, newMap becomes {B, C} and
        // diffMap {C}. A is dropped, so later notifications from A are ignored, and only C is
        // scanned.
        Map<String, AppFacade> newMap = new HashMap<String, AppFacade>(mItemManagerArray.length);
        Map<String, AppFacade> diffMap = new HashMap<String, AppFacade>();
        String key;

        for (LauncherButton button : mItemManagerArray) {
            if (button == null) {
                continue;
            }

            AppLog.logDebugWithTag(TAG, "Updating applications list, adding: " + button.getAppFacade().getUniqueKey());
            AppLog.logDebugWithTag(TAG, "\t unless it was GC'd, it should be the same as before!");

            AppFacade facade = button.getAppFacade();
            // Shortcut buttons never enter the map, so notifications never light or reset them.
            if (facade.isShortcut()) {
                continue;
            }
            key = facade.getUniqueKey();
            newMap.put(key, facade);

            if (appsByPackage.containsKey(key)) {
                continue;
            }
            diffMap.put(key, facade);
        }
        // The swap must come before initNotifications, because addNotification looks facades up in
        // appsByPackage and would miss the new apps otherwise.
        appsByPackage = newMap;

        if (diffMap.size() > 0) {
            // Meaning a new app has been added. Fast-forward
            initNotifications(diffMap);
        }
    }

    /**
     * A null diffMap means a full rescan: all recorded keys are cleared and every package is
     * processed. With a map, only its packages' keys are dropped and only their notifications are
     * processed, so other packages keep their keys. The scan only turns buttons on, so a tracked
     * app with no notification keeps its current state.
     */
    private void initNotifications(Map<String, AppFacade> diffMap) {
        AppLog.logDebugWithTag(TAG, "initNotifications");
        // The bound check comes before the keys are cleared, so an unbound call keeps the old
        // keys.
        if (!bound) {
            return;
        }

        StatusBarNotification[] notifications;

        try {
            notifications = getActiveNotifications();
        } catch (SecurityException e) {
            e.printStackTrace();
            AppLog.logErrorWithTag(TAG, "initNotifications :User has revoked the external notifications authorization!");
            stopSelf();
            return;
        }

        if (diffMap == null) {
            notificationKeys.clear();
        } else {
            notificationKeys.keySet().removeAll(diffMap.keySet());
        }

        if (notifications != null && notifications.length > 0) {
            AppLog.logDebugWithTag(TAG, "initNotifications: Active notifications: " + notifications.length);

            Set<String> groupNotifications = new HashSet<String>();
            for (StatusBarNotification notification : notifications) {
                if (notification.isOngoing()) {
                    continue;
                }
                if (diffMap != null) {
                    // The package name is checked against diffMap's keys, which are unique keys,
                    // so the same package-to-unique-key match applies here.
                    if (!diffMap.containsKey(notification.getPackageName())) {
                        continue;
                    }
                }
                String notificationPackage = notification.getPackageName();
                String groupKey = null;
                String key = null;
                // These are read only on Lollipop and later. On older devices both stay null, so
                // buttons still light but no keys are stored and nothing can be cancelled later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    groupKey = notification.getGroupKey();
                    key = notification.getKey();
                }
                // For each package, the first notification whose group key differs from its key
                // is tracked as a group notification. Every notification goes through
                // addNotification.
                if (groupKey != null && key != null && !groupKey.equals(key)
                        && !groupNotifications.contains(notificationPackage)) {
                    // Group notification
                    groupNotifications.add(notificationPackage);
                    addNotification(notificationPackage, key);
                } else {
                    addNotification(notificationPackage, key);
                }
            }
        }
    }

    /**
     * Lights the button if the package is tracked. The key is recorded even when the package has
     * no facade, so notificationKeys can also hold packages that are not on the launcher.
     */
    public void addNotification(String packageName, String key) {
        AppLog.logDebugWithTag(TAG, "Adding new notification: " + packageName);

        final AppFacade follower = appsByPackage.get(packageName);
        if (follower != null) {
            AppLog.logDebugWithTag(TAG, "Sending new notification to launcher: " + packageName);
            LauncherButtonsManager mLauncherManager = LauncherButtonsManager.getInstance();
            mLauncherManager.updateButton(follower, true /*active*/, null);
        }
        if (key != null) {
            addNotificationKey(packageName, key);
        }
    }

    /**
     * Example: two notifications from "p" with keys k1 and k2 give notificationKeys["p"] = [k1,
     * k2]. The list is cleared for "p" before each scan that covers it.
     */
    private void addNotificationKey(String packageName, String key) {
        AppLog.logDebugWithTag(TAG, "addNotificationKey");
        if (notificationKeys.containsKey(packageName)) {
            notificationKeys.get(packageName).add(key);
        } else {
            ArrayList<String> keys = new ArrayList<String>(1);
            keys.add(key);
            notificationKeys.put(packageName, keys);
        }
    }

    private void removeNotification(String packageName) {
        AppLog.logDebugWithTag(TAG, "removeNotification");
        final AppFacade follower = appsByPackage.get(packageName);
        if (follower != null) {
            LauncherButtonsManager mLauncherManager = LauncherButtonsManager.getInstance();
            mLauncherManager.updateButton(follower, false /*active*/, null);
        }
    }

    /**
     * Only the launcher button is changed; the system notifications are left in place.
     */
    private void resetNotifications(String packageName) {
        AppLog.logDebugWithTag(TAG, "resetNotifications");
        final AppFacade follower = appsByPackage.get(packageName);
        if (follower != null) {
            LauncherButtonsManager mLauncherManager = LauncherButtonsManager.getInstance();
            mLauncherManager.updateButton(follower, false /*active*/, null);
        }
    }

    /**
     * The button goes off first, even when bound is false or the device is older than Lollipop. In
     * those cases no keys exist or none are used, so nothing is cancelled.
     */
    private void dismissNotifications(String packageName) {
        AppLog.logDebugWithTag(TAG, "dismissNotifications");

        // Reset view
        resetNotifications(packageName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (!bound) {
                return;
            }

            // The local list shadows the field of the same name. Keys are not removed after
            // cancelling, and the next scan that covers the package rebuilds them.
            ArrayList<String> notificationKeys = this.notificationKeys.get(packageName);
            if (notificationKeys != null) {
                for (String key : notificationKeys) {
                    try {
                        // cancelNotification is called with a key, which is why this runs only on
                        // Lollipop and later.
                        cancelNotification(key);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        // Notification access was revoked. Stop the service.
                        AppLog.logErrorWithTag(TAG, "dismissNotifications: User has revoked the external notifications authorization!");
                        stopSelf();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Dispatches the three local actions registered in onCreate. An intent without an action is
     * ignored.
     */
    class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            AppLog.logDebugWithTag(TAG, "onReceive with action");
            if (action.equals(AppUpdateActions.ACTION_DISMISS)) {
                // A missing package extra gives null. Both map lookups then return null, so
                // nothing is turned off or cancelled.
                String packageName = intent.getStringExtra(AppUpdateActions.EXTRA_PACKAGE_NAME);
                dismissNotifications(packageName);

            } else if (action.equals(AppUpdateActions.ACTION_UPDATE_APPS)) {
                updateApplicationsList();

            } else if (action.equals(AppUpdateActions.FORCE_UPDATE_APPS)) {
                // Rescans every package without rebuilding the app list. ACTION_UPDATE_APPS, by
                // contrast, rebuilds the list and scans only newly added apps.
                initNotifications(null);
            }
        }

    }

}
