/*
 * Shows a settings screen where the user picks metric or imperial units with two mutually
 * exclusive radio buttons and stores the choice in the unit-system settings from SettingsManager's
 * repository. onCreate binds the views, loads the settings object, sets the buttons from the
 * stored state and registers an observer that refreshes them. onDestroy removes that observer. An
 * active unit system means imperial and a suspended one means metric. Leaving with unsaved changes
 * opens SaveChangesDialog, whose answer comes back through onActivityResult with request code 1.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IUnitSystemSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.SettingsWrapper;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.smartcompanion.lib.views.FlatRadioButton;

public class ActivityAdvancedSettingsUnits extends SettingsWrapper {
    private static final String TAG = ActivityAdvancedSettingsUnits.class.getSimpleName();

    @BindView(R.id.unit_system_label)
    TextView mTextSummaryUnitSystem;

    @BindView(R.id.metric_system_radio_button)
    FlatRadioButton mMetricRadioBtn;

    @BindView(R.id.imperial_system_radio_button)
    FlatRadioButton mImperialRadioBtn;

    /**
     * Settings
     */
    private IUnitSystemSettings unitSystemSettings;

    /**
     * Observers
     */
    private final DatabaseObserver settingsObserver = new DatabaseObserver() {
        // The refresh is posted with runOnUiThread so the views are changed on the UI thread
        // whatever thread delivers the callback; the isLoading value passed in is ignored.
        @Override
        public void onLoadingChanged(boolean isLoading) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Resets both buttons from the stored value, which replaces any selection the
                    // user has not saved yet.
                    updateRadioButtons();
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
        setContentView(R.layout.settings_fragment_advancedsettingsunits);
        // Binding must happen before updateRadioButtons, which writes to the bound radio buttons.
        ButterKnife.bind(this);

        // loadUnitSystem must run before updateRadioButtons, because that method reads
        // unitSystemSettings.
        loadUnitSystem();
        updateRadioButtons();
        registerSettingsObserver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same observer instance registered in onCreate, so the repository stops
        // calling back into this destroyed activity.
        SettingsManager.getInstance().getRepository().getUnitSystemSettings().removeObserver(settingsObserver);
    }

    @OnClick(R.id.metric_system_radio_button)
    void onMetricSystemClick(){
        // A click on the button that is already checked does nothing; otherwise both flags are set
        // so exactly one button stays checked.
        if (!mMetricRadioBtn.isChecked()) {
            mMetricRadioBtn.setChecked(true);
            mImperialRadioBtn.setChecked(false);
        }
    }

    @OnClick(R.id.imperial_system_radio_button)
    void onImperialSystemClick(){
        if (!mImperialRadioBtn.isChecked()) {
            mMetricRadioBtn.setChecked(false);
            mImperialRadioBtn.setChecked(true);
        }
    }

    @OnClick(R.id.save_btn)
    void saveChanges() {
        boolean metric = mMetricRadioBtn.isChecked();
        // A suspended unit system counts as the stored metric state, so saving suspends it for
        // metric and activates it for imperial.
        boolean savedMetric = unitSystemSettings.getUnitSystem().isSuspended();

        // Only a real change is written. For example, if metric is checked and the stored system
        // is suspended (both true), both branches are skipped and the screen just closes.
        if (metric && !savedMetric){
            unitSystemSettings.getUnitSystem().suspend();
            unitSystemSettings.saveAsync();
        } else if (!metric && savedMetric) {
            unitSystemSettings.getUnitSystem().activate();
            unitSystemSettings.saveAsync();
        }

        finish();
    }

    @OnClick(R.id.back)
    void backAction() {
        onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the code SaveChangesDialog uses. An OK result saves the selection, and
        // any other result closes the screen without saving.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                saveChanges();
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // A pending selection that differs from the stored one prompts the user instead of
        // closing.
        if (isUnitChanged()) {
            SaveChangesDialog.startSaveChangesDialog(this);
        } else {
            finish();
        }
    }

    private void loadUnitSystem(){
        unitSystemSettings= SettingsManager.getInstance().getRepository().getUnitSystemSettings();
        if (unitSystemSettings == null)
            Log.e(TAG, "UnitSystemSettings not initialized");
    }

    private void updateRadioButtons(){
        boolean isImperial = unitSystemSettings.getUnitSystem().isActive();
        mMetricRadioBtn.setChecked(!isImperial);
        mImperialRadioBtn.setChecked(isImperial);
    }

    private boolean isUnitChanged() {
        // True when the imperial button disagrees with the stored active flag, e.g. stored active
        // (imperial) while metric is now checked.
        return unitSystemSettings.getUnitSystem().isActive() != mImperialRadioBtn.isChecked();
    }

    private void registerSettingsObserver(){
        SettingsManager.getInstance().getRepository().getUnitSystemSettings().registerObserver(settingsObserver);
    }

}
