/*
 * Shows the advanced settings menu: onCreate inflates the layout and binds its rows, and each
 * resume or subscription change works out again which rows are visible. Visibility is settled in
 * two passes. The first uses app availability and subscription state. The second hides the gallery
 * and Android-related rows when LauncherHelper.isGlpLauncher() is false. Most rows start a
 * settings activity directly. The Android-environment row first opens a leave-app dialog for
 * result, and launches the home launcher only once that dialog returns RESULT_OK under request
 * code 1.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.AppRegistry;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.helper.SubscriptionHelper;
import pt.fraunhofer.homesmartcompanion.custom_activities.AbstractSubscriptionListenerActivity;
import pt.fraunhofer.homesmartcompanion.settings.ActivityDialogLeaveApp;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivityAdvancedSettingsMenu extends AbstractSubscriptionListenerActivity {


    private static final String TAG = ActivityAdvancedSettingsMenu.class.getSimpleName();

    @BindView(R.id.system_header)
    TextView mSystemHeader;

    @BindView(R.id.personal_information_settings)
    FlatOptionListElement mPersonalElement;

    @BindView(R.id.caregivers_settings)
    FlatOptionListElement mCaregiverElement;

    @BindView(R.id.unit_settings)
    FlatOptionListElement mMetricUnitElement;

    @BindView(R.id.agenda_settings)
    FlatOptionListElement mAgendaElement;

    @BindView(R.id.emergency_settings)
    FlatOptionListElement mEmergencyElement;

    @BindView(R.id.gallery_settings)
    FlatOptionListElement mGalleryElement;

    @BindView(R.id.goto_android_environment)
    FlatOptionListElement mGoToAndroidEnvElement;

    @BindView(R.id.goto_android_settings)
    FlatOptionListElement mGoToAndroidSettingsElement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_fragment_advancedsettingsmenu);
        // Binding must follow setContentView, since it looks the row views up in the inflated
        // layout; the fields stay null until it runs.
        ButterKnife.bind(this);

    }

    /**
     * Hides the gallery, Android-environment, Android-settings and system-header rows when
     * LauncherHelper.isGlpLauncher() is false.
     */
    private void hideRowsUnlessGlpLauncher() {
        // Only ever sets GONE, never VISIBLE, so it can override what updateRowVisibility decided
        // but cannot reveal a row it hid.
        if(!LauncherHelper.isGlpLauncher()){
            mGalleryElement.setVisibility(View.GONE);
            mGoToAndroidEnvElement.setVisibility(View.GONE);
            mGoToAndroidSettingsElement.setVisibility(View.GONE);
            mSystemHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: updateRowVisibility can make the gallery row visible, and the launcher check
        // after it must run last so it can hide that row again.
        updateRowVisibility();
        hideRowsUnlessGlpLauncher();
    }

    private void updateRowVisibility() {

        // Personal information and caregivers rows follow isAvailable(), emergency and gallery
        // follow isActive(), and the units row follows subscription state instead of the app
        // registry.
        AppRegistry appReg = SmartCompanionApplication.getAppsHolder();
        boolean isPersonalSettings = appReg.getApp(AppIds.PERSONAL_INFORMATION).isAvailable();
        boolean isCarers = appReg.getApp(AppIds.CAREGIVERS).isAvailable();
        boolean isEmergency = appReg.getApp(AppIds.EMERGENCY).isActive();
        boolean isGallery = appReg.getApp(AppIds.GALLERY).isActive();
        boolean isMetric = SubscriptionHelper.isUnitSettingsAvailable();

        // Every row is set explicitly on each call, so a row shown earlier is hidden again once
        // its condition turns false; the agenda row is hidden unconditionally.
        mAgendaElement.setVisibility(View.GONE);
        mPersonalElement.setVisibility(isPersonalSettings ? View.VISIBLE : View.GONE);
        mCaregiverElement.setVisibility(isCarers ? View.VISIBLE : View.GONE);
        mEmergencyElement.setVisibility(isEmergency ? View.VISIBLE : View.GONE);
        mGalleryElement.setVisibility(isGallery ? View.VISIBLE : View.GONE);
        mMetricUnitElement.setVisibility(isMetric ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.personal_information_settings)
    void personalSettingsClick() {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity forward and
        // closes anything above it, instead of stacking a second copy.
        startActivity(new Intent(getBaseContext(), ActivityAdvancedSettingsPersonalInformation.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @OnClick(R.id.caregivers_settings)
    void caregiversClick() {
        startActivity(new Intent(getBaseContext(), ActivityAdvancedSettingsCaregivers.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @OnClick(R.id.unit_settings)
    void metricUnitClick() {
        startActivity(new Intent(getBaseContext(), ActivityAdvancedSettingsUnits.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @OnClick(R.id.agenda_settings)
    void agendaClick() {
        startActivity(new Intent(getBaseContext(), ActivityAdvancedSettingsAgenda.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @OnClick(R.id.emergency_settings)
    void emergencyClick() {
        startActivity(new Intent(getBaseContext(), ActivityAdvancedSettingsEmergency.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @OnClick(R.id.gallery_settings)
    void galleryClick() {
        // Started without CLEAR_TOP, so each click starts a new instance of the gallery settings
        // screen.
        startActivity(new Intent(getBaseContext(), ActivityAdvancedSettingsGallery.class));
    }

    @OnClick(R.id.keyboard_settings)
    void keyboardClick() {
        // The keyboard row has no field in this class, so neither visibility pass ever hides it.
        startActivity(new Intent(getBaseContext(), ActivityAdvancedSettingsKeyboard.class));
    }

    @OnClick(R.id.goto_android_settings)
    void androidSettingsClick() {
        // Request code 0 is not matched in onActivityResult, so returning from system settings has
        // no further effect here.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivityForResult(intent, 0);
    }

    @OnClick(R.id.goto_android_environment)
    void androidEnvClick() {
        openLeaveAppDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the leave-app confirmation dialog
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                openAndroidEnvironment();
            }
        }
    }

    private void openLeaveAppDialog() {
        // Request code 1 must stay in step with the check in onActivityResult, otherwise
        // confirming the dialog would not open the launcher.
        startActivityForResult(new Intent(this, ActivityDialogLeaveApp.class), 1);

    }

    private void openAndroidEnvironment() {
        // When the returned intent is null nothing is started, so a confirmed dialog simply
        // returns to this menu.
        Intent intent = DeviceInfo.getHomeLauncherIntent(getApplicationContext());

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onSubscriptionChanged() {
        // Same two passes as onResume, in the same order, so the launcher check still has the last
        // word on the gallery row.
        updateRowVisibility();
        hideRowsUnlessGlpLauncher();
    }
}
