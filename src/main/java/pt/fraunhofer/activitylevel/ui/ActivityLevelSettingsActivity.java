/*
 * Settings screen for activity level. It lets the user change whether activity is shared with a
 * caregiver and links to the goal editing, onboarding and inactivity detection screens. onCreate
 * binds views, loads three settings objects from the SettingsManager repository, registers an
 * observer on the activity monitoring settings and shows the stored values; onDestroy unregisters
 * that observer. The share toggle holds only a pending edit: hasShareChanged compares it with the
 * stored privacy setting, saveChanges persists it, and leaving with an unsaved change opens a save
 * dialog instead of closing.
 */
package pt.fraunhofer.activitylevel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pt.fraunhofer.activitylevel.ui.onboarding.ActivityLevelOnBoardingActivity;
import pt.fraunhofer.activitylevel.ui.onboarding.ActivityLevelOnBoardingStepsActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsRepository;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsInactivityDetection;
import pt.fraunhofer.homesmartcompanion.settings.advanced.SaveChangesDialog;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IActivityMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGoLiveWearSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.IPrivacySettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivityLevelSettingsActivity extends SubscriptionDependantActivity {

    /**
     * Its checked state is the pending share value, which reaches privacySettings only when
     * saveChanges runs.
     */
    @BindView(R.id.share_with_caregiver_toggle)
    FlatOptionListElement mShareWithCaregiverToggle;

    @BindView(R.id.inactivity_detection_settings_state)
    FlatOptionListElement mInactivityDetectionElement;

    private static final String TAG = ActivityLevelSettingsActivity.class.getSimpleName();

    private IActivityMonitoringSettings activityMonitoringSettings;
    private IPrivacySettings privacySettings;
    private IGoLiveWearSettings goLiveWearSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_fragment_advancedsettings_activity_level);
        // Views must be bound before showStoredSettings sets the toggle.
        ButterKnife.bind(this);
        // Must run before showStoredSettings and updateInactivityLabel, which read the settings
        // fields it assigns.
        loadSettings();
        registerSettingsObserver();
        showStoredSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the yes/no label every time the screen comes back, because the inactivity
        // detection screen opened from here may have changed the setting.
        updateInactivityLabel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration done in onCreate, so the observer stops calling into this
        // destroyed activity.
        SettingsManager.getInstance().getRepository().getActivityMonitoringSettings().removeObserver(storageObserver);
    }

    @OnClick(R.id.change_goal)
    public void changeGoal() {
        startActivity(ActivityLevelOnBoardingActivity.createEditIntent(this));
    }

    @OnClick(R.id.view_on_boarding)
    public void openOnBoarding() {
        startActivity(new Intent(this, ActivityLevelOnBoardingStepsActivity.class));
    }

    @OnClick(R.id.inactivity_detection_settings_state)
    void onInactivityDetectionActionClick() {
        startActivity(new Intent(this, ActivityAdvancedSettingsInactivityDetection.class));
    }

    @OnClick(R.id.share_with_caregiver_toggle)
    void onShareWithCaregiverClick() {
        mShareWithCaregiverToggle.toggleCheck();
    }

    private void loadSettings() {
        SettingsRepository repository = SettingsManager.getInstance().getRepository();
        activityMonitoringSettings = repository.getActivityMonitoringSettings();
        privacySettings = repository.getPrivacySettings();
        goLiveWearSettings = repository.getGoLiveWearSettings();

        // A missing setting is only logged; the method neither stops nor substitutes a default.
        if (activityMonitoringSettings == null) {
            Log.e(TAG, "Activity monitoring settings not initialized");
        }
    }

    @OnClick(R.id.save_btn)
    void saveChanges() {
        // Nothing is written when the toggle still matches the stored value, and the screen closes
        // either way.
        if (hasShareChanged()) {
            // The activity monitoring settings are saved together with the privacy change whenever
            // the share toggle differs.
            activityMonitoringSettings.saveAsync();

            if (privacySettings.isShareActivity() != mShareWithCaregiverToggle.isChecked()) {
                privacySettings.setShareActivity(mShareWithCaregiverToggle.isChecked());
                privacySettings.saveAsync();
            }
        }

        finish();
    }

    @OnClick(R.id.back)
    void backAction() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // An unsaved toggle change opens SaveChangesDialog instead of closing straight away.
        if (hasShareChanged()) {
            SaveChangesDialog.startSaveChangesDialog(this);
        } else
            finish();
    }

    private void registerSettingsObserver() {
        SettingsManager.getInstance().getRepository().getActivityMonitoringSettings().registerObserver(storageObserver);
    }

    private void showStoredSettings() {
        mShareWithCaregiverToggle.setChecked(privacySettings.isShareActivity());
        updateInactivityLabel();
    }

    /**
     * Storage calls this when loading changes. The refresh is moved to the UI thread because it
     * touches views. It also resets the toggle to the stored share value, which drops any pending
     * change.
     */
    private DatabaseObserver storageObserver = new DatabaseObserver() {
        @Override
        public void onLoadingChanged(boolean b) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showStoredSettings();
                }
            });
        }

        @Override
        public boolean isLoading() {
            // Always reports that this observer is not loading.
            return false;
        }
    };

    private void updateInactivityLabel() {
        // The label shows R.string.yes when detection is enabled and R.string.no otherwise.
        if (activityMonitoringSettings.isInactivityDetectionEnable()) {
            String inactivity_detection_enabled = getResources().getString(R.string.yes);
            mInactivityDetectionElement.setSubLabel(inactivity_detection_enabled);
        } else {
            String inactivity_detection_enabled = getResources().getString(R.string.no);
            mInactivityDetectionElement.setSubLabel(inactivity_detection_enabled);
        }
    }

    @Override
    public AppFacade getAppFacade() {
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.ACTIVITY_LEVEL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK saves through saveChanges, which itself calls finish.
        // Request code 123 returns and keeps the screen open. Every other combination reaches
        // finish without saving.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
            saveChanges();

        else if (requestCode == 123)
            return;

        finish();

    }

    /**
     * True when the toggle differs from the stored share setting; for example, stored false with
     * the toggle checked gives true.
     */
    private boolean hasShareChanged() {
        return privacySettings.isShareActivity() != mShareWithCaregiverToggle.isChecked();

    }
}
