/*
 * Shows a privacy settings screen with yes/no radio groups for sharing location, alerting about
 * phone problems and allowing remote configuration of the main menu. On start it subscribes to the
 * shared IPrivacySettings, fills the radio buttons from it and hides questions depending on app
 * state; on stop it unsubscribes. A shared change listener refuses a "yes" for location sharing
 * while GPS is off, switching it back to "no" and showing a warning. Saving writes all three
 * answers only when at least one differs from storage, and back navigation asks first if something
 * changed.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.core.GpsOffWarningDialog;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.SaveChangesDialog;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.IPrivacySettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.FlatRadioButton;

public class ActivitySeniorPrivacySettings extends SettingsWrapper {
    private final static String TAG = ActivitySeniorPrivacySettings.class.getSimpleName();


    @BindView(R.id.save_btn)
    FlatButton mSaveButton;

    /**
     * Wraps the questions that appear only while the privacy questions app is active.
     */
    @BindView(R.id.hideable_questions_container)
    View mHideableQuestionsContainer;

    @BindView(R.id.rgShareLocation)
    RadioGroup mRgShareLocation;
    @BindView(R.id.share_location_yes)
    FlatRadioButton mShareLocationYes;
    @BindView(R.id.share_location_no)
    FlatRadioButton mShareLocationNo;

    @BindView(R.id.rgSendAlertPhoneProblem)
    RadioGroup mRgSendAlertPhoneProblem;
    @BindView(R.id.alert_phone_problem_yes)
    FlatRadioButton mPhoneProblemYes;
    @BindView(R.id.alert_phone_problem_no)
    FlatRadioButton mPhoneProblemNo;

    @BindView(R.id.rgAllowRemoteMainMenuConfiguration)
    RadioGroup mRgRemoteMenuConfiguration;
    @BindView(R.id.allow_configuration_yes)
    FlatRadioButton mAllowConfigurationYes;
    @BindView(R.id.allow_configuration_no)
    FlatRadioButton mAllowConfigurationNo;

    /**
     * Shared settings object taken once in onCreate; reads, change checks and saves all go through
     * it.
     */
    private IPrivacySettings privacySettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seniorsettings_fragment_seniorprivacysettings);
        ButterKnife.bind(this);
        bindRadioGroupListeners();
        privacySettings = SettingsManager.getInstance().getRepository().getPrivacySettings();
    }

    @Override
    public void onStart() {
        super.onStart();
        SettingsManager.getInstance().getRepository().getPrivacySettings().registerObserver(settingsObserver);
        // Filled after the observer is attached, not on resume: the GPS warning is a dialog that
        // only pauses this screen, so closing it keeps the answers shown.
        // Setting the buttons fires checkedChangeListener. A stored "share location = yes" while
        // location is locked is therefore flipped to "no" and opens the GPS warning.
        loadPrivacyState();
        updateHideableQuestionsVisibility();

        //-- hide the phone problem alert question when the call center is used
        boolean useCallCenter = SettingsManager.getInstance().getRepository().getCaregiversInformationSettings().isUseCallCenter();
        // The call center setting is read on every start, but it can only hide the phone problem
        // question, never show it again.
        applyCallCenterVisibility(useCallCenter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Matches the registration in onStart, so notifications arrive only while the screen is
        // visible.
        SettingsManager.getInstance().getRepository().getPrivacySettings().removeObserver(settingsObserver);
    }

    @OnClick(R.id.save_btn)
    void saveClick() {
        // Writes only when hasPrivacyChanged is true; the screen closes in either case.
        savePrivacySettings();
        finish();
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A request code of 1 with RESULT_OK saves before closing; any other result closes without
        // saving.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            savePrivacySettings();
        }
        finish();
    }

    // ----- PRIVATE FUNCTIONS ----- //
    private void bindRadioGroupListeners() {
        mRgShareLocation.setOnCheckedChangeListener(checkedChangeListener);
        mRgSendAlertPhoneProblem.setOnCheckedChangeListener(checkedChangeListener);
        mRgRemoteMenuConfiguration.setOnCheckedChangeListener(checkedChangeListener);
    }

    private void updateHideableQuestionsVisibility() {
        // findApp is called with false as its second argument, and isActive is called on the
        // result directly.
        if (SmartCompanionApplication.getAppsHolder().findApp(AppIds.PRIVACY_QUESTIONS_APP, false).isActive())
            mHideableQuestionsContainer.setVisibility(View.VISIBLE);
        else
            mHideableQuestionsContainer.setVisibility(View.GONE);
    }

    private void openGpsOffWarning() {
        startActivity(new Intent(this, GpsOffWarningDialog.class));
    }

    /**
     * Queries the GPS on each call, so turning GPS on while the screen is open lifts the lock for
     * the next save.
     */
    private boolean isShareLocationLocked() {
        // True when the GPS is off. In that case a "yes" for location sharing is refused.
        return !GuideMeFacade.getInstance().getGpsManager().getLocationRequester().isGpsEnabled();
    }

    private boolean hasPrivacyChanged() {
        // Each check is true when the stored value equals the state of the "no" button, which
        // means the two differ. For example, stored alert = true with "no" checked gives true ==
        // true, so a change is reported.
        boolean isAlertPhoneProblem = privacySettings.isAlertPhoneProb() == mPhoneProblemNo.isChecked();
        boolean isShareLocation = privacySettings.isShareLocation() == mShareLocationNo.isChecked();
        boolean isAllowRemoteMenuConfig = privacySettings.isAllowRemoteMenuConfiguration() == mAllowConfigurationNo.isChecked();

        return isAlertPhoneProblem || isShareLocation || isAllowRemoteMenuConfig;
    }

    private void savePrivacySettings() {
        if (hasPrivacyChanged()) {
            // Even if "yes" is still checked, location sharing is stored as false while GPS is
            // off.
            if (isShareLocationLocked())
                privacySettings.setShareLocation(false);
            else
                privacySettings.setShareLocation(mShareLocationYes.isChecked());

            // These two answers come from their "yes" buttons, so an unchecked "yes" stores false.
            privacySettings.setAlertPhoneProb(mPhoneProblemYes.isChecked());
            privacySettings.setAllowRemoteMenuConfiguration(mAllowConfigurationYes.isChecked());
            // All three values are stored together, even if only one changed.
            privacySettings.saveAsync();
        }

    }

    private void applyCallCenterVisibility(boolean useCallCenter) {
        // Hides the radio group, its label and the divider above it; a false value leaves them as
        // laid out.
        if (useCallCenter) {
            mRgSendAlertPhoneProblem.setVisibility(View.GONE);
            findViewById(R.id.sendAlertPhoneProblemText).setVisibility(View.GONE);
            findViewById(R.id.first_divider).setVisibility(View.GONE);
        }
    }

    /**
     * Shared by all three groups. Only the share-location group can have share_location_yes
     * checked, so only that group is affected by the lock check below.
     */
    private final RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {

            if (radioGroup.equals(mRgShareLocation)) {
                radioGroup.getCheckedRadioButtonId();
            } else if (radioGroup.equals(mRgRemoteMenuConfiguration)) {
                radioGroup.getCheckedRadioButtonId();
            } else if (radioGroup.equals(mRgSendAlertPhoneProblem)) {
                radioGroup.getCheckedRadioButtonId();
            }

            // Checking "no" from inside this callback fires it again with the "no" id, which skips
            // this block, so the warning opens only once.
            if (radioGroup.getCheckedRadioButtonId() == R.id.share_location_yes) {
                if (isShareLocationLocked()) {
                    radioGroup.check(R.id.share_location_no);
                    openGpsOffWarning();
                }
            }
        }
    };

    /**
     * Takes a View so it can serve as a click handler; it follows the same path as the system back
     * key.
     */
    public void onBackButtonClick(View view) {
        handleBackNavigation();
    }

    /**
     * Unsaved changes open the save dialog, whose answer returns through onActivityResult;
     * otherwise the screen closes.
     */
    private void handleBackNavigation() {
        if (hasPrivacyChanged()) {
            SaveChangesDialog.startSaveChangesDialog(this);
        } else {
            finish();
        }
    }



    /**
     * Checks exactly one button per group from storage. Inside a RadioGroup that unchecks its
     * partner and fires checkedChangeListener.
     */
    private void loadPrivacyState() {
        if (privacySettings.isShareLocation()){
            mShareLocationYes.setChecked(true);
        }else{
            mShareLocationNo.setChecked(true);
        }

        if (privacySettings.isAllowRemoteMenuConfiguration()){
            mAllowConfigurationYes.setChecked(true);
        }else{
            mAllowConfigurationNo.setChecked(true);
        }

        if (privacySettings.isAlertPhoneProb()){
            mPhoneProblemYes.setChecked(true);
        }else{
            mPhoneProblemNo.setChecked(true);
        }
    }

    /**
     * Reports that it is never loading. Each loading change is posted to the UI thread to refill
     * the radio buttons from storage, which replaces any answers the user has not saved yet.
     */
    private DatabaseObserver settingsObserver = new DatabaseObserver() {
        @Override
        public boolean isLoading() {
            return false;
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadPrivacyState();
                }
            });
        }
    };
}
