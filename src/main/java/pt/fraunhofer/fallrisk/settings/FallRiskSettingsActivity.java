/*
 * Shows a settings screen with one toggle that controls whether fall-risk alerts are shared with a
 * caregiver. The toggle is backed by the privacy settings taken from the SettingsManager
 * repository. The toggle changes only on screen, and the stored flag is written only by
 * saveShareFallRisk. Save writes any pending change and then closes. Back with a pending change
 * opens a dialog, and the dialog's answer comes back through onActivityResult. Pending changes are
 * found by comparing the toggle with the stored flag.
 */
package pt.fraunhofer.fallrisk.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pt.fraunhofer.fallrisk.onboarding.FallRiskOnBoardingActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.SaveChangesDialog;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.IPrivacySettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class FallRiskSettingsActivity extends SubscriptionDependantActivity {

    /**
     * Set once by loadSettings in onCreate before any other use; every read and write of the
     * stored flag goes through it.
     */
    private IPrivacySettings privacySettings;

    @BindView(R.id.share_fall_risk_caregiver)
    FlatOptionListElement mShareToggle;

    /**
     * May be notified off the UI thread, so it posts to the UI thread before touching the toggle;
     * re-reading the stored flag also discards any unsaved toggle change.
     */
    private DatabaseObserver storageListener = new DatabaseObserver() {
        @Override
        public void onLoadingChanged(boolean settings) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showStoredSettings();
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
        setContentView(R.layout.fallrisk_settings_activity);
        // Binding must come first because mShareToggle stays null until then; settings must be
        // loaded before the observer is registered or the value is read.
        ButterKnife.bind(this);

        loadSettings();

        registerSettingsObserver();

        showStoredSettings();
    }

    @Override
    public AppFacade getAppFacade() {
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.FALL_RISK);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Unregistering drops the settings object's reference to the anonymous observer, which
        // holds this activity.
        privacySettings.removeObserver(storageListener);
    }

    @OnClick(R.id.back)
    @Override
    public void onBackPressed() {
        // With an unsaved change the screen stays open; the dialog's answer arrives later in
        // onActivityResult.
        if (hasShareFallRiskChanged()) {
            SaveChangesDialog.startSaveChangesDialog(this);
        } else {
            finish();
        }
    }

    @OnClick(R.id.view_on_boarding)
    public void openOnBoarding() {
        startActivity(new Intent(this, FallRiskOnBoardingActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK saves; any other result still closes the screen
        // without saving.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            saveShareFallRisk();
        }
        finish();
    }

    private void loadSettings() {

        privacySettings = SettingsManager.getInstance().getRepository().getPrivacySettings();
    }

    private void registerSettingsObserver() {

        privacySettings.registerObserver(storageListener);

    }

    private void showStoredSettings() {

        boolean shareFallRiskAlert = privacySettings.isShareFallRiskAlerts();
        mShareToggle.setChecked(shareFallRiskAlert);

    }

    @OnClick(R.id.save_btn)
    public void onClickSave() {

        if (hasShareFallRiskChanged()) {
            saveShareFallRisk();
        }
        finish();
    }

    @OnClick(R.id.share_fall_risk_caregiver)
    public void onShareFallRiskClick() {
        mShareToggle.toggleCheck();
    }

    private void saveShareFallRisk() {
        privacySettings.setShareFallRisk(mShareToggle.isChecked());
        privacySettings.saveAsync();
    }

    /**
     * True when the toggle differs from the stored flag, e.g. stored false and toggle checked;
     * both save and back decide on this.
     */
    private boolean hasShareFallRiskChanged() {
        return privacySettings.isShareFallRiskAlerts() != mShareToggle.isChecked();
    }

}
