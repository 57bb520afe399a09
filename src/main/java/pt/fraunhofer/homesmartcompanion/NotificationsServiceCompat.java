/*
 * Fallback for devices below JELLY_BEAN_MR2: as an accessibility service it watches
 * notification-state events and lights the launcher button of the app that raised one.
 * onServiceConnected builds appsByPackage keyed by package name, sets the event filter and
 * registers a local receiver; on newer SDKs it returns before doing any of that.
 * onAccessibilityEvent only turns buttons on. They go off through ACTION_DISMISS broadcasts, or
 * all at once when onInterrupt resets every tracked button.
 */
package pt.fraunhofer.homesmartcompanion;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.view.accessibility.AccessibilityEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.util.AppUpdateActions;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class NotificationsServiceCompat extends AccessibilityService {

    private static final String TAG = NotificationsServiceCompat.class.getSimpleName();

    // create the AccessibilityServiceInfo
    private final AccessibilityServiceInfo serviceInfo = new AccessibilityServiceInfo();
    /**
     * Created together with the instance, but registered only in onServiceConnected on older SDKs.
     */
    private final CompatNotificationReceiver receiver = new CompatNotificationReceiver();

    /**
     * Keyed by getPackageName(), unlike NotificationsService, which keys by getUniqueKey().
     */
    private Map<String, AppFacade> appsByPackage = new HashMap<String, AppFacade>();

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            String packageName = (String) event.getPackageName();

            // Only notification-state events whose parcelable data is a Notification count; other
            // data is dropped without a log.
            if (event.getParcelableData() instanceof Notification) {
                List<CharSequence> message = event.getText();

                // The first text item must be a String or a SpannableString. An empty list or any
                // other CharSequence type returns without lighting a button.
                if (message.size() > 0) {
                    Object messageObj = message.get(0);
                    String messageString = null;

                    if (messageObj instanceof String) {
                        messageString = (String) messageObj;
                    } else if (messageObj instanceof SpannableString) {
                        messageString = messageObj.toString();
                    } else {
                        AppLog.logVerbose(TAG, "Got un-handled message type");
                        return;
                    }

                    AppLog.logVerbose(TAG, "Captured notification message (" + messageString + ") for source (" + packageName + ")");

                    // Any exception from the lookup or the launcher update is logged and
                    // swallowed, so a failure does not escape the event callback.
                    try {
                        showNotification(packageName);

                    } catch (Exception e) {
                        AppLog.logErrorWithTag(TAG, e.toString());
                    }

                } else {
                    AppLog.logVerbose(TAG, "Notification Message is empty");
                }
            }
        } else {
            AppLog.logVerbose(TAG, "Got un-handled Event");
        }
    }

    /**
     * Turns off all tracked buttons and unregisters the receiver. After an interrupt, dismiss and
     * update broadcasts no longer reach this instance.
     */
    @Override
    public void onInterrupt() {
        // Reset utility icons
        if (appsByPackage != null) {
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
    public void onDestroy() {
        // Unregisters the receiver here as well as in onInterrupt.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected() {
        // On JELLY_BEAN_MR2 and later this returns before the list is built, so appsByPackage
        // stays empty and any event that still arrives finds no button to light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Don't use this service in new SDKs
            return;
        }

        AppLog.logVerbose(TAG, "Connected!");

        updateAppsList();

        serviceInfo.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        serviceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        // notificationTimeout is the minimum gap in milliseconds between two events of one type,
        // so events within 100 ms are delivered as one.
        serviceInfo.notificationTimeout = 100;

        setServiceInfo(serviceInfo);

        IntentFilter filters = new IntentFilter();
        filters.addAction(AppUpdateActions.ACTION_DISMISS);
        filters.addAction(AppUpdateActions.ACTION_UPDATE_APPS);
        filters.addAction(AppUpdateActions.FORCE_UPDATE_APPS);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filters);

        super.onServiceConnected();
    }

    /**
     * Rebuilds the map from the launcher's buttons, skipping null buttons and shortcuts. Unlike
     * NotificationsService, there is no diff and no scan, because this service sees events only as
     * they arrive.
     */
    private synchronized void updateAppsList() {
        AppLog.logDebugWithTag(TAG, "Updating apps list...");

        LauncherButtonsManager mLauncherManager = LauncherButtonsManager.getInstance();
        List<LauncherButton> mItemManagerList = mLauncherManager.getButtons();
        LauncherButton[] mItemManagerArray = new LauncherButton[mItemManagerList.size()];
        mItemManagerList.toArray(mItemManagerArray);

        Map<String, AppFacade> newMap = new HashMap<String, AppFacade>(mItemManagerArray.length);
        String key;

        for (LauncherButton button : mItemManagerArray) {
            if (button == null) {
                continue;
            }
            AppFacade facade = button.getAppFacade();
            if (facade.isShortcut()) {
                continue;
            }
            AppLog.logDebugWithTag(TAG, "Updating applications list, adding: " + button.getAppFacade().getPackageName());

            key = facade.getPackageName();
            // Keyed by package name, so if two facades share a package the last button wins.
            newMap.put(key, facade);
        }
        appsByPackage = newMap;
    }

    private void hideNotification(String packageName) {
        // An untracked or null package changes nothing.
        final AppFacade follower = appsByPackage.get(packageName);
        if (follower != null) {
            LauncherButtonsManager mLauncherManager = LauncherButtonsManager.getInstance();
            mLauncherManager.updateButton(follower, false, null);
        }
    }

    private void showNotification(String packageName) {
        final AppFacade follower = appsByPackage.get(packageName);
        if (follower != null) {
            AppLog.logDebugWithTag(TAG, "Setting notification to launcher: " + packageName);
            LauncherButtonsManager mLauncherManager = LauncherButtonsManager.getInstance();
            mLauncherManager.updateButton(follower, true, null);
        }
    }

    class CompatNotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // A dismiss only turns the button off, since this service keeps no notification keys
            // to cancel.
            if (action.equals(AppUpdateActions.ACTION_DISMISS)) {
                String packageName = intent.getStringExtra(AppUpdateActions.EXTRA_PACKAGE_NAME);
                hideNotification(packageName);

            } else if (action.equals(AppUpdateActions.ACTION_UPDATE_APPS)
                    || action.equals(AppUpdateActions.FORCE_UPDATE_APPS)) {
                // FORCE_UPDATE_APPS refreshes the list the same way.
                updateAppsList();
            }
        }

    }

}
