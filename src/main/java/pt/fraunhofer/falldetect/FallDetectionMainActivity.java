/*
 * Shows and edits the fall detection settings: enabled flag, one of three sensitivities, and
 * whether a fall sends an alert. onCreate must bind the views before loadSettings and updateViews,
 * because updateViews writes into the bound widgets and reads the cached settings object. The user
 * edits only the widgets, and nothing reaches the repository until saveChanges writes the activity
 * monitoring and privacy settings with saveAsync. Leaving by back compares the widgets with the
 * stored values via hasSettingsChanged and opens a save dialog if they differ. A repository
 * observer registered in onCreate and removed in onDestroy re-renders the form when loading state
 * changes.
 */
package pt.fraunhofer.falldetect;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Locale;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.SaveChangesDialog;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IActivityMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.IPrivacySettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.Animations.ExpandCollapseAnimation;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;
import pt.fraunhofer.smartcompanion.lib.views.FlatRadioButton;

/**
 * Class managing the Fall Detection details page
 */

public class FallDetectionMainActivity extends SubscriptionDependantActivity {

    private static final String LOG_TAG = "FallDetectionMainActivity";

    @BindView(R.id.fall_detection_settings_state)
    FlatOptionListElement mFallDetectionSwitchElement;

    @BindView(R.id.removable_content1)
    LinearLayout mRemovableLayout;

    @BindView(R.id.high_sensibility_radio_btn)
    FlatRadioButton mHighSensibilityRadioBtn;

    @BindView(R.id.medium_sensibility_radio_btn)
    FlatRadioButton mMediumSensibilityRadioBtn;

    @BindView(R.id.low_sensibility_radio_btn)
    FlatRadioButton mLowSensibilityRadioBtn;

    @BindView(R.id.send_alerts_toggle)
    FlatOptionListElement mSendAlertsToggle;

    /**
     * Cached once by loadSettings and shared by saveChanges, hasSettingsChanged and updateViews as
     * the source of stored values.
     */
    private IActivityMonitoringSettings activityMonitoringSettings;

    /**
     * Any loading change re-renders the whole form from stored settings, so choices the user has
     * not yet saved are overwritten at that moment.
     */
    private DatabaseObserver settingsObserver = new DatabaseObserver() {

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // View updates must run on the Android main thread, so the refresh is posted there
            // whatever thread delivers the callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                }
            });
        }

        @Override
        public boolean isLoading() {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_fragment_advanced_fall_detection);

        ButterKnife.bind(this);

        loadSettings();
        updateViews();

        registerSettingsObserver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer added in registerSettingsObserver so the repository stops calling into
        // this destroyed activity.
        IActivityMonitoringSettings activityMonitoringSettings = SettingsManager.getInstance().getRepository().getActivityMonitoringSettings();
        activityMonitoringSettings.removeObserver(settingsObserver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK saves the form; any other result drops the edits, and
        // the activity closes in both cases.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            saveChanges();
        }

        finish();
    }

    @OnClick(R.id.fall_detection_settings_state)
    void onFallDetectionSwitchClick() {
        // The row is the click target, so the checkbox is flipped by hand; the new value lives
        // only in the widget until saveChanges, and the options section is animated open or shut
        // to match.
        mFallDetectionSwitchElement.getCheckBox().toggle();
        if (mFallDetectionSwitchElement.getCheckBox().isChecked()) {
            expandRemovableLayout();
        } else {
            collapseRemovableLayout();
        }
    }

    @OnClick(R.id.save_btn)
    void saveChanges() {
        // The switch is written unconditionally, even if unchanged, since the whole activity
        // monitoring object is saved in one call below.
        activityMonitoringSettings.setFallDetection(mFallDetectionSwitchElement.getCheckBox().isChecked());

        // Radio order maps to stored indices: high gives 0, medium 1, and anything else, including
        // no button checked, gives 2.
        if (mHighSensibilityRadioBtn.isChecked()) {
            activityMonitoringSettings.setFallSensitivity(0);
        } else if (mMediumSensibilityRadioBtn.isChecked()) {
            activityMonitoringSettings.setFallSensitivity(1);
        } else {
            activityMonitoringSettings.setFallSensitivity(2);
        }

        activityMonitoringSettings.saveAsync();

        // Privacy settings are saved only when the alert choice differs from the stored value, so
        // an unchanged toggle causes no write.
        IPrivacySettings privacySettings = SettingsManager.getInstance().getRepository().getPrivacySettings();
        if (privacySettings.isAlertFall() != mSendAlertsToggle.isChecked()) {
            privacySettings.setAlertFall(mSendAlertsToggle.isChecked());
            privacySettings.saveAsync();
        }

        finish();
    }

    @OnClick(R.id.send_alerts_toggle)
    void onSendAlertsClick() {
        mSendAlertsToggle.toggleCheck();
    }

    @OnClick(R.id.back)
    void backAction() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Any difference between widgets and stored settings opens the save dialog, whose answer
        // returns through onActivityResult; with no difference the activity just closes.
        if (hasSettingsChanged()) {
            SaveChangesDialog.startSaveChangesDialog(this);
        } else {
            finish();
        }
    }

    /**
     * Reports whether any of the three controls differs from the repository, which decides in
     * onBackPressed whether to prompt.
     */
    private boolean hasSettingsChanged() {
        boolean fallDetectionChanged = activityMonitoringSettings.isFallDetectionEnable() != mFallDetectionSwitchElement.getCheckBox().isChecked();
        boolean sendAlertsChanged = SettingsManager.getInstance().getRepository().getPrivacySettings().isAlertFall() != mSendAlertsToggle.isChecked();

        // The stored sensitivity is upper-cased with Locale.ROOT so the comparison is not affected
        // by the device locale; updateViews gets the same effect with equalsIgnoreCase.
        String oldSensitivity = activityMonitoringSettings.getFallDetectionSensitivity().toString().toUpperCase(Locale.ROOT);
        boolean sensitivityChanged = false;
        // Mirrors the else chain in updateViews: if neither high nor medium is checked the form
        // counts as low, so a stored low value with no button checked still reads as unchanged.
        if (mHighSensibilityRadioBtn.isChecked()) {
            sensitivityChanged = !oldSensitivity.equals(MoverConstants.FallDetectorSensibility.HIGH.toString());
        } else if (mMediumSensibilityRadioBtn.isChecked()) {
            sensitivityChanged = !oldSensitivity.equals(MoverConstants.FallDetectorSensibility.MEDIUM.toString());
        } else {
            sensitivityChanged = !oldSensitivity.equals(MoverConstants.FallDetectorSensibility.LOW.toString());
        }

        return sendAlertsChanged || sensitivityChanged || fallDetectionChanged;
    }

    private void loadSettings() {
        // Only logs when the repository has no settings object; the field is still assigned and is
        // read unguarded afterwards.
        activityMonitoringSettings = SettingsManager.getInstance().getRepository().getActivityMonitoringSettings();
        if (activityMonitoringSettings == null) {
            Log.e(LOG_TAG, "Activity monitoring settings not initialized");
        }
    }

    private void registerSettingsObserver() {
        IActivityMonitoringSettings activityMonitoringSettings = SettingsManager.getInstance().getRepository().getActivityMonitoringSettings();
        // Fetches the settings again rather than using the cached field; onDestroy removes the
        // same observer instance from the same source.
        activityMonitoringSettings.registerObserver(settingsObserver);
    }

    /**
     * Copies stored values into every widget, so it serves both first display and every observer
     * refresh.
     */
    private void updateViews() {
        boolean fallDetectionActive = activityMonitoringSettings.isFallDetectionEnable();
        boolean alertOnFall = SettingsManager.getInstance().getRepository().getPrivacySettings().isAlertFall();
        String fallSensitivity = activityMonitoringSettings.getFallDetectionSensitivity().toString();

        mFallDetectionSwitchElement.getCheckBox().setChecked(fallDetectionActive);

        // Visibility is set outright here, while clicks on the switch animate the same section
        // through expand and collapse.
        if (fallDetectionActive) {
            mRemovableLayout.setVisibility(View.VISIBLE);
        } else {
            mRemovableLayout.setVisibility(View.GONE);
        }

        // Unrecognised sensitivity strings fall through to low, so the form always shows one
        // button checked.
        if (fallSensitivity.equalsIgnoreCase(MoverConstants.FallDetectorSensibility.HIGH.toString())) {
            mHighSensibilityRadioBtn.setChecked(true);
        } else if (fallSensitivity.equalsIgnoreCase(MoverConstants.FallDetectorSensibility.MEDIUM.toString())) {
            mMediumSensibilityRadioBtn.setChecked(true);
        } else {
            mLowSensibilityRadioBtn.setChecked(true);
        }

        mSendAlertsToggle.setChecked(alertOnFall);
    }

    @Override
    public AppFacade getAppFacade() {
        // Returns the facade registered under AppIds.ACTIVITY_MONITORING, not the fall detection
        // one.
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.ACTIVITY_MONITORING);
    }

    private void expandRemovableLayout() {
        // mode 0 expands the layout
        ExpandCollapseAnimation animation = new ExpandCollapseAnimation(
                mRemovableLayout, 300,
                0);

        // Starts the expansion from five times the switch row height, so a 60 px row yields a
        // start height of 300 px.
        int heightDevice = mFallDetectionSwitchElement.getHeight() * 5;
        animation.setStartHeight(heightDevice);

        mRemovableLayout.startAnimation(animation);
    }

    private void collapseRemovableLayout() {
        // mode 1 collapses the layout
        ExpandCollapseAnimation animation = new ExpandCollapseAnimation(
                mRemovableLayout, 300,
                1);
        // Starts with no explicit start height, unlike the expand case.
        mRemovableLayout.startAnimation(animation);
    }
}
