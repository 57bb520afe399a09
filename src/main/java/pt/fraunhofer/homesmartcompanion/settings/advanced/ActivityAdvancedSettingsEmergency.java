/*
 * Settings screen for the emergency number. It reads the emergency settings from the
 * SettingsManager repository, shows the stored number, and refreshes it whenever the registered
 * observer reports a loading change, until onDestroy removes the observer. Tapping the number
 * opens InsertNumberActivity with an EmergencyNumberValidator. An accepted number only updates the
 * label; it reaches storage when saved through the save button or the save-changes dialog.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.contacts.details.InsertNumberActivity;
import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICaregiversInformationSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IEmergencySettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.validation.EmergencyNumberValidator;
import pt.fraunhofer.homesmartcompanion.settings.senior.SettingsWrapper;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.LauncherUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivityAdvancedSettingsEmergency extends SettingsWrapper {

  private static final String TAG = ActivityAdvancedSettingsEmergency.class.getSimpleName();

  @BindView(R.id.save_btn)
  FlatButton mSaveButton;

  @BindView(R.id.second_label)
  TextView mCurrentEmergencyNumber;

  @BindView(R.id.emergency_number_element)
  FlatOptionListElement mEmergencyNumberLayout;

  private IEmergencySettings emergencySettings;
  private ICaregiversInformationSettings caregiversSettings;

  /**
   * Observer that redraws the number. The refresh is posted with runOnUiThread because it writes
   * to a view, which Android allows only on the UI thread; the loading flag itself is ignored.
   */
  private DatabaseObserver settingsObserver = new DatabaseObserver() {
    @Override
    public void onLoadingChanged(boolean loading) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          refreshEmergencyNumber();
        }
      });
    }

    @Override
    public boolean isLoading() {
      return false;
    }
  };

  private boolean changed = false;

  private int requestCode = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings_fragment_advancedsettingsemergency);
    ButterKnife.bind(this);

    // Order matters here: views must be bound before refreshEmergencyNumber writes to the label,
    // and emergencySettings must be loaded before it is read or observed.
    loadSettings();
    refreshEmergencyNumber();
    registerSettingsObserver();

    changed = false;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    emergencySettings.removeObserver(settingsObserver);
  }

  @OnClick(R.id.emergency_number_element)
  void onEmergencyNrClick() {
    Intent intent = new Intent(this, InsertNumberActivity.class);
    // Spaces shown in the label are removed before the number is handed to the editor.
    intent.putExtra("pt.fraunhofer.contacts.CONTACT_NUMBER",
            mCurrentEmergencyNumber.getText().toString().replace(" ", ""));
    intent.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA",
            new EmergencyNumberValidator());
    // 3745 identifies this request in onActivityResult.
    startActivityForResult(intent, 3745);
  }

  @OnClick(R.id.save_btn)
  void saveClick() {
    saveEmergencyNumber();
    finish();
  }

  @OnClick(R.id.back)
  void backAction() {
    onBackPressed();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1 is the save-changes answer: RESULT_OK saves first, and the screen finishes
    // whatever the result.
    if (requestCode == 1) {
      // Saving changes
      if (resultCode == Activity.RESULT_OK) {
        saveEmergencyNumber();
      }
      finish();
    } else if (requestCode == 3745) {
      if (resultCode == Activity.RESULT_OK) {
        // Only the label changes here; the new number is stored later by saveEmergencyNumber.
        mCurrentEmergencyNumber.setText(data.getStringExtra("pt.fraunhofer.contacts.CONTACT_NUMBER"));
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Unsaved changes are detected by comparing the stored number with the label text, so a number
    // picked but not yet saved leads to the save-changes dialog.
    if (hasUnsavedChanges()) {
      SaveChangesDialog.startSaveChangesDialog(this);
    } else {
      finish();
    }
  }

  /**
   * Load user settings
   */
  private void loadSettings() {
    this.emergencySettings = SettingsManager.getInstance().getRepository().getEmergencySettings();
    this.caregiversSettings = SettingsManager.getInstance().getRepository().getCaregiversInformationSettings();
    if (this.emergencySettings == null) {
      AppLog.logErrorWithTag(TAG, getClass().getSimpleName() + " not initialized");
    }
  }

  /**
   * Listen for changes of the emergency settings
   */
  private void registerSettingsObserver() {
    emergencySettings.registerObserver(settingsObserver);
  }

  /**
   * Refresh the screen
   */
  private void refreshEmergencyNumber() {
    mCurrentEmergencyNumber.setText(emergencySettings.getEmergencyNumber());
  }

  /**
   * Update the launcher's special app visibility
   */
  private void notifySettingsChanged() {
    LauncherUtils.setSpecialAppVisible(LauncherUtils.isAppInLauncher());
  }

  /**
   * Check if there are changes that are not saved
   */
  private boolean hasUnsavedChanges() {
    return !emergencySettings.getEmergencyNumber().equals(mCurrentEmergencyNumber.getText());
  }

  /**
   * Update the database
   */
  private void saveEmergencyNumber() {
    emergencySettings.setEmergencyNumber(mCurrentEmergencyNumber.getText().toString());
    // The setter updates the settings object first, then saveAsync persists it. The launcher
    // visibility update runs as soon as saveAsync returns.
    emergencySettings.saveAsync();
    notifySettingsChanged();
  }

  /**
   * Maps each phone entry to its type label
   */
  public static ArrayList<String> phoneDataToStrings(Context context, List<ContactsProviderUtils.PhoneData> phones) {
    // The output keeps the input order and size, one type label per phone; an empty input gives an
    // empty list.
    ArrayList<String> strings = new ArrayList<>(phones.size());
    for (int i = 0; i < phones.size(); i++) {
      strings.add(phones.get(i).getTypeLabel(context));
    }
    return strings;
  }
}
