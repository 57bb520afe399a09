/*
 * Shows a network settings screen where the user turns Wi-Fi on or off and, if the device has a
 * SIM, either toggles mobile data here or jumps to the system data-usage screen. The screen state
 * and the shared INetworkSettings object work together: onResume loads the settings, records a
 * baseline, fills the views and subscribes to changes, and onPause unsubscribes. Saving compares
 * the checkboxes with that baseline and writes only when something differs. Leaving with unsaved
 * changes opens a save dialog, whose result comes back through onActivityResult.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.SaveChangesDialog;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.INetworkSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.WifiScanSettingsActivity;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.Animations;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivitySeniorNetworkSettings extends SettingsWrapper {

    private static final String TAG = ActivitySeniorNetworkSettings.class.getSimpleName();

    //----- BUTTONS AND SEPARATES -----//
    @BindView(R.id.wifi_settings)
    FlatOptionListElement mWifiOptionElement;
    @BindView(R.id.network_settings_pre_kitkat)
    FlatOptionListElement mNetworkOptionElementPreKitkat;
    @BindView(R.id.network_settings_post_kitkat)
    FlatOptionListElement mNetworkOptionElementPostKitkat;
    @BindView(R.id.save_btn)
    FlatButton mSaveButton;
    @BindView(R.id.wifi_separator)
    View mWifiSeparator;
    @BindView(R.id.network_separator)
    View mNetworkSeparator;
    @BindView(R.id.android_settings_separator)
    View mAndroidSettingsSeparator;
    //----- EXTRAS -----//
    @BindView(R.id.call_center_layout)
    LinearLayout mRemovableLayout;

    //----- VARS -----//
    private boolean initialWifiEnabled;
    /**
     * Together with initialWifiEnabled, this holds the baseline that hasSettingsChanged compares
     * the checkboxes against. It is refreshed on resume, after each database notification and
     * after each save.
     */
    private boolean initialMobileDataEnabled;
    /**
     * Shared settings object from the repository; it is null until loadNetworkSettings runs in
     * onResume.
     */
    private INetworkSettings networkSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seniorsettings_fragment_seniornetworksettings);
        ButterKnife.bind(this);
        // The SIM and API checks run once here, so a SIM inserted or removed while this screen
        // exists does not change which mobile data entry is shown.
        updateOptionVisibility();
    }

    @OnClick(R.id.save_btn)
    void saveClick() {
        // Writes only if hasSettingsChanged is true; the screen closes either way.
        saveNetworkSettings();
        finish();
    }

    @OnClick(R.id.back)
    void backAction() {
        onBackPressed();
    }

    @OnClick(R.id.wifi_settings)
    void onWifiClick() {
        // The checkbox is flipped first so the branch below reads its new value and animates the
        // Wi-Fi sub-layout to match.
        mWifiOptionElement.getCheckBox().toggle();
        if (mWifiOptionElement.getCheckBox().isChecked()) {
            expandRemovableLayout();
        } else {
            collapseRemovableLayout();
        }
    }

    @OnClick(R.id.wifi_networks)
    void goToWifiSettings() {
        Intent intent = new Intent(this, WifiScanSettingsActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.network_settings_post_kitkat)
    void goToAndroidSettings() {
        Intent intent = new Intent();
        // Opens the system Settings app's data usage activity directly by package and class name.
        // This screen keeps no mobile data toggle of its own on newer devices.
        ComponentName cn = new ComponentName("com.android.settings",
                "com.android.settings.Settings$DataUsageSummaryActivity");
        intent.setComponent(cn);
        startActivity(intent);
    }

    @OnClick(R.id.network_settings_pre_kitkat)
    void switchNetworkSettings() {
        // On pre-KitKat devices mobile data is a local checkbox; it is stored only when the user
        // saves.
        mNetworkOptionElementPreKitkat.toggleCheck();
    }

    /**
     * Needs networkSettings to be set, so it must run after loadNetworkSettings.
     */
    private void rememberInitialState() {
        initialWifiEnabled = networkSettings.isWifiEnabled();
        initialMobileDataEnabled = networkSettings.isMobileDataEnabled();
    }

    private void loadNetworkSettings() {
        // Takes the repository's object and then refreshes it from the current Android system
        // state, so the baseline reflects the real radios.
        networkSettings = SettingsManager.getInstance().getRepository().getNetworkSettings();
        networkSettings.loadSettingsFromAndroidSystem();
    }

    /**
     * Reports that it is never loading. Each loading change is posted to the UI thread, where the
     * checkboxes are refilled from storage and the baseline is taken again, replacing any unsaved
     * toggles.
     */
    private final DatabaseObserver settingsObserver = new DatabaseObserver() {
        @Override
        public boolean isLoading() {
            return false;
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Views are updated before the baseline is re-read, so both reflect the same
                    // stored values.
                    updateViews();
                    rememberInitialState();
                }
            });
        }
    };

    private void registerSettingsObserver() {
        SettingsManager.getInstance().getRepository().getNetworkSettings().registerObserver(settingsObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unsubscribes while paused; onResume subscribes again after reloading, so notifications
        // never reach a hidden screen.
        SettingsManager.getInstance().getRepository().getNetworkSettings().removeObserver(settingsObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order matters: load sets networkSettings, the baseline and the views read from it,
        // and only then does the observer start.
        loadNetworkSettings();
        rememberInitialState();
        updateViews();
        registerSettingsObserver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A request code of 1 with RESULT_OK saves first; any result, including cancel, still
        // closes the screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            saveNetworkSettings();
        }
        finish();
    }

    private void updateOptionVisibility() {
        // With a SIM, API levels above KitKat (20 and up) get the link to system settings, while
        // KitKat itself (19) and older get the local toggle. Without a SIM, both entries and their
        // separators are hidden.
        if (isSimDeviceAndPresent() && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mNetworkOptionElementPostKitkat.setVisibility(View.VISIBLE);
            mAndroidSettingsSeparator.setVisibility(View.VISIBLE);
            mNetworkOptionElementPreKitkat.setVisibility(View.GONE);
            mNetworkSeparator.setVisibility(View.GONE);
        } else if(isSimDeviceAndPresent()){
            mNetworkOptionElementPostKitkat.setVisibility(View.GONE);
            mAndroidSettingsSeparator.setVisibility(View.GONE);
            mNetworkOptionElementPreKitkat.setVisibility(View.VISIBLE);
            mNetworkSeparator.setVisibility(View.VISIBLE);
        }else{
            mNetworkOptionElementPostKitkat.setVisibility(View.GONE);
            mAndroidSettingsSeparator.setVisibility(View.GONE);
            mNetworkOptionElementPreKitkat.setVisibility(View.GONE);
            mNetworkSeparator.setVisibility(View.GONE);
        }
    }

    private boolean isSimDeviceAndPresent(){
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A SIM counts as usable only when the device has a phone radio and the SIM state is
        // neither ABSENT nor UNKNOWN; any other state, such as a locked SIM, returns true.
        boolean simPresent = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE && telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT && telephonyManager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN;
        Log.d(TAG, "isSimDeviceAndPresent: " + telephonyManager.getSimState() + " -> " + simPresent );
        return simPresent;
    }

    private void updateViews() {
        boolean wifiEnabledInDb = networkSettings.isWifiEnabled();
        // The mobile data checkbox is filled even when it is hidden, which keeps it equal to the
        // baseline so hasSettingsChanged ignores it on newer devices.
        mWifiOptionElement.getCheckBox().setChecked(wifiEnabledInDb);

        boolean mobiledataEnabledInDb = networkSettings.isMobileDataEnabled();
        mNetworkOptionElementPreKitkat.getCheckBox().setChecked(mobiledataEnabledInDb);

        // Sets visibility without animation, as opposed to the animated expand and collapse used
        // for user clicks.
        if (wifiEnabledInDb) {
            mRemovableLayout.setVisibility(View.VISIBLE);
        } else {
            mRemovableLayout.setVisibility(View.GONE);
        }
    }

    private void saveNetworkSettings() {
        if (hasSettingsChanged()) {
            networkSettings.setWifiEnabled(mWifiOptionElement.getCheckBox().isChecked());
            // Mobile data is written only where the local toggle is shown; otherwise the stored
            // value is left untouched.
            if(mNetworkOptionElementPreKitkat.getVisibility() == View.VISIBLE) {
                networkSettings.setMobileDataEnabled(mNetworkOptionElementPreKitkat.getCheckBox().isChecked());
            }
            networkSettings.saveAsync();
            // Re-reads the baseline right after the save is queued.
            rememberInitialState();
        }
    }

    private boolean hasSettingsChanged() {
        boolean isWifiEnabled = mWifiOptionElement.getCheckBox().isChecked();
        boolean isMobileDataEnabled = mNetworkOptionElementPreKitkat.getCheckBox().isChecked();

        // For example, baseline Wi-Fi on and checkbox off gives true; if both checkboxes match
        // their baselines the result is false.
        boolean settingsChanged = (isWifiEnabled != initialWifiEnabled) ||
                (isMobileDataEnabled != initialMobileDataEnabled);
        Log.d(TAG, "settingsChanged: " + settingsChanged);
        return settingsChanged;
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes open the save dialog, whose answer comes back in onActivityResult;
        // otherwise the screen closes at once.
        if (hasSettingsChanged()) {
            SaveChangesDialog.startSaveChangesDialog(this);
        } else {
            finish();
        }
    }

    private void expandRemovableLayout() {
        Animations.ExpandCollapseAnimation anim
                = new Animations.ExpandCollapseAnimation(mRemovableLayout, 300, 0);
        // Expansion starts from the height of the Wi-Fi row rather than from zero.
        anim.setStartHeight(mWifiOptionElement.getHeight());
        mRemovableLayout.startAnimation(anim);
    }

    private void collapseRemovableLayout() {
        Animations.ExpandCollapseAnimation anim
                = new Animations.ExpandCollapseAnimation(mRemovableLayout, 300, 1);
        mRemovableLayout.startAnimation(anim);
    }
}
