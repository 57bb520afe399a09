/*
 * Shows the senior settings menu and sends each tapped entry to its own screen. onCreate inflates
 * the layout and binds the views. It then checks whether the ADVANCED_OPTIONS app is active to
 * show either the advanced-options button or the Android-settings container, never both. Leaving
 * for the Android environment goes through ActivityDialogLeaveApp with request code 1, and
 * onActivityResult starts the home launcher only when that dialog returns RESULT_OK.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.settings.ActivityDialogLeaveApp;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsAbout;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsMenu;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivitySeniorSettings extends SettingsWrapper {
    private final static String TAG = ActivitySeniorSettings.class.getSimpleName();

    @BindView(R.id.network_settings)
    FlatOptionListElement mNetworkElement;

    @BindView(R.id.privacy_settings)
    FlatOptionListElement mPrivacyElement;

    @BindView(R.id.launcher_settings)
    FlatOptionListElement mLauncherElement;

    @BindView(R.id.adv_options_settings)
    FlatButton mAdvancedOptions;

    @BindView(R.id.android_settings_container)
    View mAndroidEnvContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seniorsettings_fragment_seniorsettings);
        // Binding has to follow setContentView, because the bound views are looked up in the
        // inflated layout; the visibility calls below would meet unbound fields otherwise.
        ButterKnife.bind(this);

        ((ActivityHeader) findViewById(R.id.activity_header)).setHeaderBackgroundColor(this, R.color.medium_background_color);

        // Example: with ADVANCED_OPTIONS active the advanced button is VISIBLE and the Android
        // container GONE; when it is inactive the two are reversed.
        boolean debug = SmartCompanionApplication.getAppsHolder().getApp(AppIds.ADVANCED_OPTIONS).isActive();
        mAdvancedOptions.setVisibility(debug ? View.VISIBLE : View.GONE);

        mAndroidEnvContainer.setVisibility(debug ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.network_settings)
    void pressNetworkAction() {
        startActivity(new Intent(this, ActivitySeniorNetworkSettings.class));
    }

    @OnClick(R.id.privacy_settings)
    void pressPrivacyAction() {
        startActivity(new Intent(this, ActivitySeniorPrivacySettings.class));
    }

    @OnClick(R.id.launcher_settings)
    void pressLauncherAction() {
        startActivity(new Intent(this, ActivitySeniorLauncherAppearanceSettings.class));
    }

    @OnClick(R.id.sound_settings)
    void pressSoundsAction() {
        startActivity(new Intent(this, ActivitySeniorSoundSettings.class));
    }

    @OnClick(R.id.adv_options_settings)
    void pressAdvancedAction() {
        openAdvancedMenu();
    }

    @OnClick(R.id.about_settings)
    void aboutClick() {
        // Started with FLAG_ACTIVITY_CLEAR_TOP, so an About screen already in the task is brought
        // forward with the activities above it closed, rather than stacked again.
        startActivity(new Intent(getBaseContext(), ActivityAdvancedSettingsAbout.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @OnClick(R.id.goto_android_settings)
    void androidSettingsClick() {
        // Request code 0 is not handled in onActivityResult, so whatever the system settings
        // screen returns is ignored.
        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
    }

    @OnClick(R.id.goto_android_environment)
    void androidEnvClick() {
        openLeaveAppDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the leave-app dialog, with RESULT_OK does anything; cancelling the
        // dialog leaves the user on this screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            launchExternalSettings();
        }
    }

    private void openAdvancedMenu() {
        startActivity(new Intent(this, ActivityAdvancedSettingsMenu.class));
    }

    private void openLeaveAppDialog() {
        startActivityForResult(new Intent(this, ActivityDialogLeaveApp.class), 1);
    }

    private void launchExternalSettings() {
        // The launcher intent can be null, in which case nothing starts and the user stays here.
        Intent targetAppIntent = DeviceInfo.getHomeLauncherIntent(getApplicationContext());
        if (targetAppIntent != null) {
            startActivity(targetAppIntent);
        }
    }
}
