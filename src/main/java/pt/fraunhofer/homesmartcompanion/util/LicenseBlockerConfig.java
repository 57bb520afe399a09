/*
 * Supplies the app's component lists to the license library through the BlockerConfig interface.
 * It gives the current entry activity, the screen to show when blocking, the set of components to
 * block, and a new ComponentBlocker as the BlockerCallback. Each getter builds a fresh array or
 * object on every call. Which entry activity is reported depends on which of the two launcher
 * activities LauncherHelper has left enabled in the package manager.
 */
package pt.fraunhofer.homesmartcompanion.util;

import android.content.Context;

import pt.fraunhofer.agenda.domain.service.CalendarEventNotificationService;
import pt.fraunhofer.agenda.domain.service.ReceiverAlarmEvents;
import pt.fraunhofer.camera.drive.DriveIntentService;
import pt.fraunhofer.camera.drive.DriveSyncBroadcastReceiver;
import pt.fraunhofer.contacts.details.ContactDetailsActivity;
import pt.fraunhofer.contacts.details.InsertNumberActivity;
import pt.fraunhofer.guide_me.ui.safezone.LocationAlertDialogService;
import pt.fraunhofer.homesmartcompanion.StateService;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.couch.util.AlarmReceiver;
import pt.fraunhofer.homesmartcompanion.couch.util.ConnectivityAndOneShootBroadcastReceiver;
import pt.fraunhofer.homesmartcompanion.couch.util.ContinuousCheckerBroadcastReceiver;
import pt.fraunhofer.homesmartcompanion.couch.util.backoff.ExponentialBackoffRetry;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherActivity;
import pt.fraunhofer.homesmartcompanion.launcher.launcher_disabled_activities.glp_non_launcher_activity.GlpNonLauncherActivity;
import pt.fraunhofer.homesmartcompanion.receivers.BroadcastReceiverAppChanges;
import pt.fraunhofer.homesmartcompanion.receivers.BroadcastReceiverLocaleChanged;
import pt.fraunhofer.homesmartcompanion.receivers.BroadcastReceiverShutdown;
import pt.fraunhofer.homesmartcompanion.receivers.BroadcastReceiverTooLongWithoutLocations;
import pt.fraunhofer.homesmartcompanion.security.blocker.BlockingActivity;
import pt.fraunhofer.homesmartcompanion.security.blocker.ComponentBlocker;
import pt.fraunhofer.homesmartcompanion.server_message.message.ui.ServerMessageDialogService;
import pt.fraunhofer.license_manager.BlockerConfig;
import pt.fraunhofer.license_manager.blocker.BlockerCallback;
import pt.fraunhofer.license_manager.blocker.PackageBlocker;
import pt.fraunhofer.messages.transaction.HeadlessSmsSendService;
import pt.fraunhofer.messages.transaction.MmsReceiver;
import pt.fraunhofer.messages.transaction.PrivilegedSmsReceiver;
import pt.fraunhofer.messages.transaction.ServiceStateReceiver;
import pt.fraunhofer.messages.transaction.SmsReceiver;
import pt.fraunhofer.messages.transaction.SmsReceiverService;
import pt.fraunhofer.messages.ui.WriteMessageActivity;
import pt.fraunhofer.mover.alerts.FallAlertDialogService;
import pt.fraunhofer.pandlets.service.PandletsService;

public class LicenseBlockerConfig implements BlockerConfig {

    @Override
    public Class getLauncherActivity(Context context) {
        // Index 0 must stay LauncherActivity and index 1 GlpNonLauncherActivity, because the
        // choice below reads them by position.
        Class[] launcherClasses = getLauncherActivityClasses();

        // Returns LauncherActivity while it is enabled, otherwise GlpNonLauncherActivity.
        return PackageBlocker.isComponentEnabled(context, launcherClasses[0]) ?
                launcherClasses[0] : launcherClasses[1];
    }

    /**
     * Returns a new array on each call, so a caller may change it without affecting later results.
     */
    public Class[] getLauncherActivityClasses() {
        return new Class[] {
                LauncherActivity.class,
                GlpNonLauncherActivity.class
        };
    }

    @Override
    public Class getBlockingActivity() {
        return BlockingActivity.class;
    }

    @Override
    public Class[] getReceivers() {
        // Despite the method name, the array holds activities and services as well as broadcast
        // receivers, grouped by feature in the comments below. Both launcher entry activities are
        // listed, not only the one that is currently enabled. A component left off this list is
        // not part of what the library receives from this config.
        return new Class[] {
                /* Launcher */
                LauncherActivity.class,
                GlpNonLauncherActivity.class,
                /* Alerts - Dialogs */
                ReceiverAlarmEvents.class,
                BroadcastReceiverAppChanges.class,
                BroadcastReceiverLocaleChanged.class,
                ServerMessageDialogService.class,
                LocationAlertDialogService.class,
                FallAlertDialogService.class,
                CalendarEventNotificationService.class,
                StateService.class,
                BroadcastReceiverTooLongWithoutLocations.class,
                /* Contacts */
                ContactDetailsActivity.class,
                InsertNumberActivity.class,
                /* Messages */
                WriteMessageActivity.class,
                /* Camera */
                DriveIntentService.class,
                DriveSyncBroadcastReceiver.class,
                /* SMS */
                SmsReceiverService.class,
                PrivilegedSmsReceiver.class,
                SmsReceiver.class,
                ServiceStateReceiver.class,
                MmsReceiver.class,
                HeadlessSmsSendService.class,
                BroadcastReceiverShutdown.class,
                /* Sync */
                SyncService.class,
                ConnectivityAndOneShootBroadcastReceiver.class,
                AlarmReceiver.class,
                ContinuousCheckerBroadcastReceiver.class,
                ExponentialBackoffRetry.class,
                /* Pandlets */
                PandletsService.class
        };
    }

    @Override
    public BlockerCallback getBlocker() {
        // A new ComponentBlocker is created on every call, and no instance is kept here.
        return new ComponentBlocker();
    }

}
