/*
 * Shows and edits the settings for a paired wearable: monitoring, LED, alert display and where the
 * phone is carried, plus changing the device and refreshing its firmware. onCreate binds the views
 * with ButterKnife and builds a SettingsPresenter from the LiveWearManager's manager and the
 * stored settings, and the presenter is asked to refresh the screen on every start. The presenter
 * drives the screen through the PhoneUsageView setters, which keep the four state fields below in
 * step with the widgets. Saving and back navigation hand those fields back to the presenter, and
 * the screen is left through openDeviceList, goHome or finish.
 */
package pt.fraunhofer.golivewear.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pt.fraunhofer.golivewear.LiveWearManager;
import pt.fraunhofer.golivewear.ui.callbacks.PhoneUsageView;
import pt.fraunhofer.golivewear.ui.presenter.SettingsPresenter;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherActivity;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsRepository;
import pt.fraunhofer.homesmartcompanion.settings.advanced.SaveChangesDialog;
import pt.fraunhofer.homesmartcompanion.util.Animations;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.mover.system.MoverConstants.PhoneUsage;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.BaseButton;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class GlwSettingsActivity extends SubscriptionDependantActivity
    implements RadioGroup.OnCheckedChangeListener, PhoneUsageView {

  private static final String TAG = "GlwSettingsActivity";

  @BindView(R.id.glw_enable)
  FlatOptionListElement mEnableIv;
  @BindView(R.id.led_enable)
  FlatOptionListElement mLedIv;
  @BindView(R.id.show_alerts)
  FlatOptionListElement mShowAlertIv;
  @BindView(R.id.change_device)
  FlatOptionListElement mChangeDevice;
  @BindView(R.id.placement_radio_group)
  RadioGroup mPlacementRadioGroup;
  @BindView(R.id.option_chest)
  RadioButton mChestBtn;
  @BindView(R.id.option_pocket)
  RadioButton mPocketBtn;
  @BindView(R.id.option_belt)
  RadioButton mBeltBtn;
  @BindView(R.id.save_btn)
  BaseButton mSaveBtn;
  @BindView(R.id.removable_layout)
  ViewGroup mRemovableLayout;

  private SettingsPresenter presenter;

  /**
   * These fields are the working copy of the on-screen choices; placement stays null until
   * setPhoneUsage or a radio change sets it.
   */
  private PhoneUsage placement;
  private boolean monitoringEnabled;
  private boolean ledEnabled;
  private boolean showAlerts;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.golivewear_fragment_settings);
    ButterKnife.bind(this);

    SettingsManager settingsManager = SettingsManager.getInstance();
    SettingsRepository settingsRepository = settingsManager.getRepository();

    // The presenter is built after bind, so every view field is already set before any call from
    // the presenter back into this view.
    presenter = new SettingsPresenter(this, LiveWearManager.getInstance()
        .getManager(), settingsRepository.getGoLiveWearSettings());
  }

  @Override
  protected void onStart() {
    super.onStart();
    // This runs on every start, not only after creation, so returning to the screen asks the
    // presenter to refresh again.
    presenter.refreshView();
  }

  @OnClick(R.id.glw_enable)
  void onMonitoringClick() {
    // setMonitoringEnabled runs first, so monitoringEnabled already holds the toggled value when it is passed
    // on.
    setMonitoringEnabled(!monitoringEnabled);
    presenter.showGlwToggle(monitoringEnabled);
  }

  @OnClick(R.id.led_enable)
  void onNotificationsClick() {
    setLedEnabled(!ledEnabled);
  }

  @OnClick(R.id.show_alerts)
  void onShowAlertsClick() {
    setShowAlerts(!showAlerts);
  }

  @OnClick(R.id.change_device)
  void onChangeDeviceClick() {
    presenter.unpairDevice();
  }

  @OnClick(R.id.update_firmware)
  void onFirmwareUpdate() {
    // The firmware refresh goes straight to the manager instead of through the presenter.
    LiveWearManager.getInstance().getManager().refreshDevice(true);
  }

  @Override
  public void onCheckedChanged(RadioGroup radioGroup, int id) {
    // A check on an id not listed here leaves placement unchanged and only logs a warning.
    switch (id) {
      case R.id.option_chest:
        placement = PhoneUsage.CHEST;
        break;
      case R.id.option_pocket:
        placement = PhoneUsage.POCKET;
        break;
      case R.id.option_belt:
        placement = PhoneUsage.BELT;
        break;
      default:
        AppLog.logWarnWithTag(TAG, "onCheckedChange unexpected option");
        break;
    }
  }

  @Override
  public AppFacade getAppFacade() {
    return SmartCompanionApplication.getAppsHolder().getApp(AppIds.GO_LIVE_WEAR);
  }

  public void onActionButtonClick(View view) {
    AppLog.logDebugWithTag(TAG, "onActionButtonClick");
    // Only the save button id triggers a save; any other view routed here just logs a warning.
    switch (view.getId()) {
      case R.id.save_btn:
        presenter.saveSettings(monitoringEnabled, ledEnabled, showAlerts, placement);
        break;
      default:
        AppLog.logWarnWithTag(TAG, "onClick unexpected id");
        break;
    }
  }

  public void onBackButtonClick(View view) {
    presenter.checkSettingsChanged(monitoringEnabled, placement);
  }

  @Override
  public void onBackPressed() {
    presenter.checkSettingsChanged(monitoringEnabled, placement);
  }

  @Override
  public void showChangeDevice() {
    mChangeDevice.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideChangeDevice() {
    mChangeDevice.setVisibility(View.GONE);
  }

  @Override
  public void setMonitoringEnabled(boolean enabled) {
    monitoringEnabled = enabled;
    mEnableIv.getCheckBox()
        .setChecked(enabled);
  }

  @Override
  public void setLedEnabled(boolean visible) {
    ledEnabled = visible;
    mLedIv.getCheckBox()
        .setChecked(visible);
  }

  @Override
  public void setShowAlerts(boolean enabled) {
    showAlerts = enabled;
    mShowAlertIv.getCheckBox()
        .setChecked(enabled);
  }

  @Override
  public void setPhoneUsage(PhoneUsage placement) {
    this.placement = placement;
    switch (placement) {
      case CHEST:
        mChestBtn.setChecked(true);
        break;
      case POCKET:
        mPocketBtn.setChecked(true);
        break;
      case BELT:
        mBeltBtn.setChecked(true);
        break;
      default:
        AppLog.logWarnWithTag(TAG, "radio group unexpected placement");
        break;
    }
    // The listener is attached after the button is checked, so the first programmatic check does
    // not reach onCheckedChanged; on later calls it does, but it only reassigns the same
    // placement.
    mPlacementRadioGroup.setOnCheckedChangeListener(this);
  }

  @Override
  public void openDeviceList(boolean skipped) {
    AppLog.logDebugWithTag(TAG, "Go to glw devices list, skip: " + skipped);
    Intent loadingIntent = new Intent(this, GlwMainActivity.class);
    // The extra is added only when skipped is true; in both cases this activity finishes, so it is
    // not left under the device list.
    if (skipped) {
      loadingIntent.putExtra(GlwMainActivity.DEVICE_CHANGED_ACTION, true);
    }
    startActivity(loadingIntent);
    finish();
  }

  @Override
  public void setDeviceChangedResult() {
    // The value 1 equals Activity.RESULT_FIRST_USER, the first result code free for app-defined
    // results.
    setResult(1);
  }

  @Override
  public void goHome() {
    Intent homeIntent = new Intent(this, LauncherActivity.class).addFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // The launcher is started only in this case, but the activity finishes in both; CLEAR_TOP
    // drops any activities above an existing launcher instance.
    if (LauncherHelper.isGlpLauncher()) {
      startActivity(homeIntent);
    }
    finish();
  }

  @Override
  public void showExitDialog() {
    AppLog.logDebugWithTag(TAG, "showExitDialog");
    SaveChangesDialog.startSaveChangesDialog(this);
  }

  @Override
  public void hideOptions(boolean checked) {
    if (checked) {
      Animations.ExpandCollapseAnimation animation = new Animations.ExpandCollapseAnimation(
          mRemovableLayout, 300, 1);
      mRemovableLayout.startAnimation(animation);
    } else {
      // Setting GONE is posted to the view's message queue, so it takes effect after the current
      // work on the UI thread rather than at once.
      mRemovableLayout.post(new Runnable() {
        @Override
        public void run() {
          mRemovableLayout.setVisibility(View.GONE);
        }
      });
    }
  }

  @Override
  public void showOptions(boolean selected) {
    if (selected) {
      Animations.ExpandCollapseAnimation animation = new Animations.ExpandCollapseAnimation(
          mRemovableLayout, 300, 0);
      // The animation starts from three and a half times the enable row's height, truncated to an
      // int; for example, a 100 px row gives a start height of 350 px.
      animation.setStartHeight((int) ((double) mEnableIv.getHeight() * 3.5));
      mRemovableLayout.startAnimation(animation);
    } else {
      mRemovableLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 1 with RESULT_OK saves; request 1 with RESULT_CANCELED, or any other
    // request code, closes the activity without saving.
    if (requestCode == 1 && resultCode == RESULT_OK) {
      presenter.saveSettings(monitoringEnabled, ledEnabled, showAlerts, placement);
    } else {
      finish();
    }
  }
}
