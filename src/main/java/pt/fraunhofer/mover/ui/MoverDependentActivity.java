/*
 * Base screen that closes itself and returns to the launcher whenever activity monitoring is off,
 * or fall-risk is off for subclasses that need it. The check runs in onCreate, in onStart and on
 * each loading change reported by the activity monitoring settings, whose observer is attached
 * only between onStart and onStop. On failure it starts the launcher with CLEAR_TOP, opens an
 * information dialog naming the setting to enable, and finishes.
 */
package pt.fraunhofer.mover.ui;

import android.content.Intent;
import android.os.Bundle;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherActivity;
import pt.fraunhofer.homesmartcompanion.settings.SettingsRepository;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.mover.MoverManager;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;

public abstract class MoverDependentActivity extends SubscriptionDependantActivity {
    private SettingsRepository settings;
    private final DatabaseObserver settingsObserver = new DatabaseObserver() {
        @Override
        public void onLoadingChanged(boolean isLoading) {
            // The check starts activities and finishes this one, so it is moved to the UI thread
            // whatever thread reports the change.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkRequirements();
                }
            });
        }

        @Override
        public boolean isLoading() {
            return true;
        }
    };

    @Override
    public AppFacade getAppFacade() {
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.MOVER_APP_ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.settings = SettingsManager.getInstance().getRepository();
        // The settings repository must be set before the first check, because every check reads
        // it.
        checkRequirements();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerSettingsObserver();
        // Rechecked on each start, since changes made while stopped are not observed.
        checkRequirements();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterSettingsObserver();
    }

    // Leaves the screen when the settings it depends on are disabled
    private void checkRequirements() {
        // Monitoring is tested first, so when both settings are off only the monitoring message is
        // shown.
        if (!isMonitoringEnabled()) {
            redirectWithMessage(getString(R.string.preference_act_enable_monitoring));
        } else if (!isFallRiskOk()) {
            redirectWithMessage(getString(R.string.preference_act_enable_fallrisk));
        }
    }

    private boolean isMonitoringEnabled() {
        // Both the setting and a running MoverManager are required; either one off counts as
        // disabled.
        return settings.getActivityMonitoringSettings().isActivityMonitoringEnable() && MoverManager.getInstance().isMoverRunning();
    }

    private boolean isFallRiskOk() {
        // A subclass returning false from requiresFallRisk passes whatever the fall-risk setting
        // is.
        return !requiresFallRisk() || settings.getActivityMonitoringSettings().isFallRiskEnable();
    }

    private void redirectWithMessage(String message) {
        startActivity(new Intent(this, LauncherActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // The dialog intent is started after the launcher intent and before this screen finishes.
        showDisableDialog(message);
        finish();
    }

    @Override
    protected void onSubscriptionRequired(){
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // The launcher is started before the superclass handles the missing subscription.
        super.onSubscriptionRequired();
    }

    public abstract boolean requiresFallRisk();

    @SuppressWarnings("WrongConstant")
    private void showDisableDialog(String message) {
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The message resource is filled with the requirement text and the activity monitoring
        // screen title.
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.mover_disable_info_message,
                message, getString(R.string.preference_screen_activity_monitoring_title)));
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivity(intent);
    }

    private void registerSettingsObserver() {
        settings.getActivityMonitoringSettings().registerObserver(settingsObserver);
    }

    private void unregisterSettingsObserver() {
        settings.getActivityMonitoringSettings().removeObserver(settingsObserver);
    }
}
