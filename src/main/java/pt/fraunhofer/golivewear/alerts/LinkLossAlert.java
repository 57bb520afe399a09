/*
 * Delays a link-loss warning and handles the later recovery. start makes a single-thread scheduler
 * post linkLossRunnable to the main thread after the delay. That runnable closes any recovered
 * dialog, shows the loss dialog and plays a loud sound unless a call is in progress.
 * notifyRecovered posts linkRecoveredRunnable, which shows a recovered dialog only if the
 * scheduled task already completed, and then cancels. Cancelling shuts down the executors, so each
 * instance is single-use. The static settings gate every step through showGlwAlerts.
 */
package pt.fraunhofer.golivewear.alerts;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.golivewear.dialogs.CancelableInformDialogActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGoLiveWearSettings;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.homesmartcompanion.util.SoundVibrationUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class LinkLossAlert {
    private static final String TAG = "b";

    public static final TimeUnit DELAY_UNIT = TimeUnit.SECONDS;

    /**
     * Static, so all instances share it, and each constructor overwrites it with the current
     * settings.
     */
    private static IGoLiveWearSettings settings;

    private final Context context;
    private final long delay;
    private final TimeUnit delayUnit;
    /**
     * All dialog and sound work runs on the main thread through this handler, not on the scheduler
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture scheduledAlert;

    private final ScheduledExecutorService recoveryExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Stays false when alerts are disabled, so a later start call can still schedule once the
     * setting is turned on.
     */
    private boolean started;

    private final Runnable linkLossRunnable = new Runnable() {
        @Override
        public void run() {

            // Closes a recovered dialog left from an earlier cycle. The action matches the one set
            // in showLinkRecoveredDialog.
            Intent intent = new Intent("dismiss_link_recovered");
            context.sendBroadcast(intent);


            showLinkLossDialog();
            playLinkLossSound();
            AppLog.logDebugWithTag(TAG, "LinkLoss dialog shown!");
        }
    };

    private final Runnable linkRecoveredRunnable = new Runnable() {

        @Override
        public void run() {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            boolean cancelled;
            // isDone becomes true once the scheduled task has run, which only posts
            // linkLossRunnable. With a 30 second delay, recovery at 10 seconds takes the else
            // branch, while recovery at 40 seconds shows the recovered dialog.
            if(scheduledAlert != null && scheduledAlert.isDone()) {
                Intent intent = new Intent("dismiss_link_loss");
                context.sendBroadcast(intent);
                cancelled = false;
                showLinkRecoveredDialog();
                AppLog.logDebugWithTag(TAG, "Link Recovered dialog shown!");
                if(am.getMode() != AudioManager.MODE_IN_CALL) {
                    SoundVibrationUtils.notifyUser(context, 5, SoundVibrationUtils.NotificationType.MILD_SOUND);
                }
            }else {
                // means the future didn't fire yet
                cancelled = true;
            }

            // After a shown recovery, false skips a second loss-dialog dismiss because one was
            // just sent. Before firing, true sends it.
            cancel(cancelled);
        }
    };

    public LinkLossAlert(Context context, long delay, TimeUnit delayUnit) {
        this.context = context;
        settings = SettingsManager.getInstance().getRepository().getGoLiveWearSettings();
        this.delay = delay;
        this.delayUnit = delayUnit;
        this.started = false;
    }

    public void start() {
        if(this.started) {
            return;
        }
        if(settings.showGlwAlerts()) {
            // The scheduler thread only posts to the main handler, keeping the UI calls on the
            // main thread.
            this.scheduledAlert = this.scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    mainHandler.post(linkLossRunnable);
                }
            }, this.delay, this.delayUnit);
            this.started = true;
        }
    }

    public void notifyRecovered() {
        // With alerts off, no recovered dialog is shown, and cancel runs directly on the caller's
        // thread.
        if(settings.showGlwAlerts())
            this.mainHandler.post(this.linkRecoveredRunnable);
        else
            cancel(true);
    }

    private void showLinkLossDialog() {
        // The setting is checked again at show time because it may change during the delay.
        if(settings.showGlwAlerts()) {
            Intent intent = DeviceInfo.buildIntent(this.context, CancelableInformDialogActivity.class);
            intent.putExtra(CancelableInformDialogActivity.EXTRA_MESSAGE, R.string.glw_connection_lost);
            intent.putExtra(CancelableInformDialogActivity.EXTRA_TYPE_KEY, 1);
            intent.putExtra(CancelableInformDialogActivity.EXTRA_DISMISS_ACTION, "dismiss_link_loss");
            intent.putExtra(CancelableInformDialogActivity.EXTRA_ICON, R.drawable.ic_out_of_range);
            this.context.startActivity(intent);
        }
    }

    private void showLinkRecoveredDialog() {
        if(settings.showGlwAlerts()) {
            Intent intent = DeviceInfo.buildIntent(this.context, CancelableInformDialogActivity.class);
            intent.putExtra(CancelableInformDialogActivity.EXTRA_MESSAGE, R.string.glw_connection_recovered);
            intent.putExtra(CancelableInformDialogActivity.EXTRA_TYPE_KEY, 1);
            intent.putExtra(CancelableInformDialogActivity.EXTRA_DISMISS_ACTION, "dismiss_link_recovered");

            intent.putExtra(CancelableInformDialogActivity.EXTRA_ICON, R.drawable.ic_glw_available);

            this.context.startActivity(intent);
        }
    }

    private void playLinkLossSound() {
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // No sound is played while a call is in progress.
        if(audioManager.getMode() != AudioManager.MODE_IN_CALL) {
            SoundVibrationUtils.notifyUser(this.context, 5, SoundVibrationUtils.NotificationType.LOUD_SOUND);
        }
    }

    public void stop() {
        cancel(true);
    }

    private void cancel(boolean dismissDialogs) {
        if(this.scheduledAlert != null)
            this.scheduledAlert.cancel(false);

        // After shutdown, the scheduler accepts no new tasks, so this instance cannot be started
        // again.
        this.scheduler.shutdown();
        this.recoveryExecutor.shutdown();

        this.mainHandler.removeCallbacks(this.linkLossRunnable);

        if(dismissDialogs) {
            // Remove Link Loss alert
            Intent intent = new Intent("dismiss_link_loss");
            context.sendBroadcast(intent);
        }
    }
}
