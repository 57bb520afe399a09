/*
 * Shows and edits the inactivity-detection options: whether detection is on, how often alerts
 * repeat, the active daytime window, whether alerts are sent, and whether naps are detected and
 * when. onCreate copies the stored IActivityMonitoringSettings into working fields
 * (alertFrequency, dayTimeRange, napTimeRange) and into the toggle views, then refreshUi fills the
 * screen, and an observer refreshes it again when the stored settings report a loading change.
 * Clicks open HourDialog or InsertNumberActivity for a result, and onActivityResult writes the
 * answers only into the working copies and the sub-labels. Nothing is stored until saveChanges
 * copies the working state back, which it does only when hasChanges finds a difference; back with
 * pending changes hands over to SaveChangesDialog instead of closing.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Calendar;

import pt.fraunhofer.contacts.details.InsertNumberActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options.TimeRangeSettings;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IActivityMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.RangeChecker;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.IPrivacySettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.Animations;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;
import pt.fraunhofer.smartcompanion.lib.views.HourDialog;

public class ActivityAdvancedSettingsInactivityDetection extends SubscriptionDependantActivity {

  private static final String TAG = ActivityAdvancedSettingsInactivityDetection.class.getSimpleName();
  @BindView(R.id.inactivity_detection_settings_state) FlatOptionListElement mInactivityDetectionStateElement;
  @BindView(R.id.removable_content1) LinearLayout mRemovableLayout1;
  @BindView(R.id.alert_frequency_element) FlatOptionListElement mAlertFrequencyElement;
  @BindView(R.id.active_day_time_element) FlatOptionListElement mActiveDaytimeElement;
  @BindView(R.id.send_alerts_toggle) FlatOptionListElement mSendAlertsToggle;
  @BindView(R.id.naps_settings_state) FlatOptionListElement mNapDetectionState;
  @BindView(R.id.removable_content2) LinearLayout mRemovableLayout2;
  @BindView(R.id.nap_time_element) FlatOptionListElement mNapTimeElement;

  /**
   * Stored settings object; it is null when the repository has none, and then loadSettings
   * finishes the activity and no other setup runs.
   */
  private IActivityMonitoringSettings activityMonitoringSettings;

  /**
   * Working copy of the alert frequency, kept between 1 and 12 when entered through the number
   * screen, and written to the settings only on save.
   */
  private int alertFrequency;
  /**
   * Working copies of the daytime and nap windows; the four RangeChecker values are used as start
   * hour (getMinValue), start minute (getMaxValue), end hour (getCurrent) and end minute
   * (getStep), which is the order in which formatDayTime reads them.
   */
  private RangeChecker dayTimeRange;
  private RangeChecker napTimeRange;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings_fragment_advanced_inactivity_detection);
    ButterKnife.bind(this);

    loadSettings();
    // loadSettings has already called finish when nothing was found; returning here skips
    // refreshUi and the observer registration, which would dereference the null settings.
    if (activityMonitoringSettings == null) {
      return;
    }

    refreshUi();

    registerSettingsObserver();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // The observer is only registered when onCreate got past the null check, so its removal is
    // guarded by the same condition.
    if (activityMonitoringSettings != null) {
      SettingsManager.getInstance().getRepository().getActivityMonitoringSettings().removeObserver(
          databaseObserver);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {

      // Request code 1 is handled as a save confirmation: an OK result saves and closes, while
      // result code 10 below closes without saving.
      if (requestCode == 1) {

        saveChanges();
      } else if (requestCode == 311) {

        // Day start chosen, now ask for the day end
        final int hourDay = data.getIntExtra("hourDay", 0);
        final int minuteDay = data.getIntExtra("minuteDay", 0);
        // Replaces the start time and keeps the current end; for example a window of 8:00 to 22:00
        // with 9:30 picked becomes 9:30 to 22:00, and the end dialog then opens preset at 22:00.
        dayTimeRange.isWithinBounds(hourDay, minuteDay, dayTimeRange.getCurrent(), dayTimeRange.getStep());

        Intent intent = new Intent(this, HourDialog.class);
        intent.putExtra("hourDay", dayTimeRange.getCurrent());
        intent.putExtra("minuteDay", dayTimeRange.getStep());
        intent.putExtra("hourDayLabel", getResources().getString(R.string.daytime_end));
        // The result with code 310 completes the two-step pick; cancelling there leaves the new
        // start with the old end.
        startActivityForResult(intent, 310);
      } else if (requestCode == 310) {

        final int hourDay = data.getIntExtra("hourDay", 0);
        final int minuteDay = data.getIntExtra("minuteDay", 0);
        // Keeps the start just chosen and replaces the end; only the sub-label is refreshed, and
        // the stored settings stay untouched until save.
        dayTimeRange.isWithinBounds(dayTimeRange.getMinValue(), dayTimeRange.getMaxValue(), hourDay, minuteDay);
        mActiveDaytimeElement.setSubLabel(formatDayTime(dayTimeRange));
      } else if (requestCode == 309) {

        // Nap start chosen, now ask for the nap end
        final int hourDay = data.getIntExtra("hourDay", 0);
        final int minuteDay = data.getIntExtra("minuteDay", 0);
        // Same two-step pattern as the daytime window, applied to the nap window: the start is
        // replaced now and request 308 asks for the end.
        napTimeRange.isWithinBounds(hourDay, minuteDay, napTimeRange.getCurrent(), napTimeRange.getStep());

        Intent intent = new Intent(this, HourDialog.class);
        intent.putExtra("hourDay", napTimeRange.getCurrent());
        intent.putExtra("minuteDay", napTimeRange.getStep());
        intent.putExtra("hourDayLabel", getResources().getString(R.string.nap_end));
        startActivityForResult(intent, 308);
      } else if (requestCode == 308) {

        final int hourDay = data.getIntExtra("hourDay", 0);
        final int minuteDay = data.getIntExtra("minuteDay", 0);
        napTimeRange.isWithinBounds(napTimeRange.getMinValue(), napTimeRange.getMaxValue(), hourDay, minuteDay);
        mNapTimeElement.setSubLabel(formatDayTime(napTimeRange));
      } else if (requestCode == 312) {

        // The number screen answers with text; a missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException, and the previous frequency is kept.
        final String alertFrequencyStr = data.getStringExtra("pt.fraunhofer.contacts.OUTPUT_NUMBER");
        try {

          this.alertFrequency = Integer.parseInt(alertFrequencyStr);
          // Clamps the value into 1..12, so an entry of 0 becomes 1 and an entry of 20 becomes 12
          // before it is shown.
          if (this.alertFrequency > 12) {
            this.alertFrequency = 12;
          }

          if (this.alertFrequency < 1) {
            this.alertFrequency = 1;
          }

          final String subLabel = String.valueOf(
                  String.format(getString(R.string.inactivity_alert_time_summary),
                          Integer.toString(this.alertFrequency)));
          mAlertFrequencyElement.setSubLabel(subLabel);
        } catch (NumberFormatException e) {
          AppLog.logErrorWithTag(TAG, "Invalid inactivity hour value received: "
              + alertFrequencyStr);
        }
      } else {
        // Any other OK result closes the screen without saving.
        finish();
      }
    } else if (resultCode == 10) {
      if (requestCode == 1) {
        finish();
      }
    }
  }

  /**
   * Turning detection on re-expands the nap section only when nap detection is also checked;
   * turning it off collapses both sections but leaves the nap toggle's own check state unchanged.
   */
  @OnClick(R.id.inactivity_detection_settings_state) void onInactivityDetectionClick() {
    mInactivityDetectionStateElement.toggleCheck();
    if (mInactivityDetectionStateElement.isChecked()) {
      expandInactivityLayout();
      if (mNapDetectionState.isChecked()) {
        expandNapLayout();
      }
    } else {
      collapseInactivityLayout();
      collapseNapLayout();
    }
  }

  @OnClick(R.id.naps_settings_state) void onNapDetectionClick() {
    mNapDetectionState.toggleCheck();
    if (mNapDetectionState.isChecked()) {
      expandNapLayout();
    } else {
      collapseNapLayout();
    }
  }

  /**
   * Opens the number input prefilled with the stored frequency, not the unsaved working copy; the
   * answer comes back under request code 312.
   */
  @OnClick(R.id.alert_frequency_element) void onAlertFrequencyClick() {
    Intent intent = new Intent(this, InsertNumberActivity.class);
    intent.setAction("pt.fraunhofer.contacts.intent.action.EDIT_NUMBER");
    intent.putExtra(ScWriteTextActivity.TITLE_KEY,
        getString(R.string.inactivity_alert_time_input_title));
    // The number input opens full screen unless LauncherHelper.isGlpLauncher() returns true.
    intent.putExtra(ScWriteTextActivity.FULL_SCREEN_KEY, !LauncherHelper.isGlpLauncher());
    intent.putExtra("pt.fraunhofer.contacts.INPUT_NUMBER",
        String.valueOf(activityMonitoringSettings.getAlertFrequency()));
    startActivityForResult(intent, 312);
  }

  /**
   * Starts the two-step daytime pick, preset at the current start time; the answers arrive under
   * request codes 311 and then 310.
   */
  @OnClick(R.id.active_day_time_element) void onDaytimeClick() {
    Intent intent = new Intent(this, HourDialog.class);
    intent.putExtra("hourDay", dayTimeRange.getMinValue());
    intent.putExtra("minuteDay", dayTimeRange.getMaxValue());
    intent.putExtra("hourDayLabel", getResources().getString(R.string.daytime_start));
    startActivityForResult(intent, 311);
  }

  /**
   * Starts the two-step nap pick, preset at the current nap start; the answers arrive under
   * request codes 309 and then 308.
   */
  @OnClick(R.id.nap_time_element) void onNaptimeClick() {
    Intent intent = new Intent(this, HourDialog.class);
    intent.putExtra("hourDay", napTimeRange.getMinValue());
    intent.putExtra("minuteDay", napTimeRange.getMaxValue());
    intent.putExtra("hourDayLabel", getResources().getString(R.string.nap_start));
    startActivityForResult(intent, 309);
  }

  /**
   * Only the view's check state changes here; saveChanges and hasChanges read the value back from
   * the view.
   */
  @OnClick(R.id.send_alerts_toggle) void onSendAlertsClick() {
    mSendAlertsToggle.toggleCheck();
  }

  /**
   * Writes every working value back into the settings object in place, then saves asynchronously.
   * The privacy flag lives in a separate settings object and is saved only when it differs. The
   * screen closes whether or not anything changed.
   */
  @OnClick(R.id.save_btn) void saveChanges() {
    if (hasChanges()) {

      this.activityMonitoringSettings.setInactivity(mInactivityDetectionStateElement.isChecked());
      this.activityMonitoringSettings.setAlertFrequency(this.alertFrequency);
      // The daytime window is copied into the stored RangeChecker by passing all four working
      // values in start hour, start minute, end hour, end minute order.
      this.activityMonitoringSettings.getDayTime().isWithinBounds(dayTimeRange.getMinValue(),
              dayTimeRange.getMaxValue(),
              dayTimeRange.getCurrent(), dayTimeRange.getStep());
      this.activityMonitoringSettings.setNapEnabled(mNapDetectionState.isChecked());
      this.activityMonitoringSettings.getNapTime().isWithinBounds(napTimeRange.getMinValue(),
              napTimeRange.getMaxValue(),
              napTimeRange.getCurrent(), napTimeRange.getStep());
      this.activityMonitoringSettings.saveAsync();

      IPrivacySettings privacySettings = SettingsManager.getInstance().getRepository().getPrivacySettings();
      if (privacySettings.isAlertInactivity() != mSendAlertsToggle.isChecked()) {
        privacySettings.setAlertInactivity(mSendAlertsToggle.isChecked());
        privacySettings.saveAsync();
      }
    }
    finish();
  }

  @OnClick(R.id.back) void backAction() {
    onBackPressed();
  }

  @Override
  public void onBackPressed() {
    // With pending changes the decision is left to SaveChangesDialog instead of closing at once.
    if (hasChanges()) {
      SaveChangesDialog.startSaveChangesDialog(this);
    } else {
      finish();
    }
  }

  /**
   * Copies the stored windows into fresh TimeRangeSettings objects, so edits on this screen do not
   * reach the stored ones before save; hasChanges later compares the two with equals.
   */
  private void loadSettings() {
    this.activityMonitoringSettings = SettingsManager.getInstance().getRepository().getActivityMonitoringSettings();
    if (this.activityMonitoringSettings == null) {

      Log.e(TAG, "Activity monitoring settings not initialized");
      finish();
      return;
    }

    this.alertFrequency = this.activityMonitoringSettings.getAlertFrequency();

    dayTimeRange = new TimeRangeSettings();
    dayTimeRange.isWithinBounds(activityMonitoringSettings.getDayTime().getMinValue(),
            activityMonitoringSettings.getDayTime().getMaxValue(),
            activityMonitoringSettings.getDayTime().getCurrent(),
            activityMonitoringSettings.getDayTime().getStep());

    napTimeRange = new TimeRangeSettings();
    napTimeRange.isWithinBounds(activityMonitoringSettings.getNapTime().getMinValue(),
            activityMonitoringSettings.getNapTime().getMaxValue(),
            activityMonitoringSettings.getNapTime().getCurrent(),
            activityMonitoringSettings.getNapTime().getStep());

  }

  private void registerSettingsObserver() {
    SettingsManager.getInstance().getRepository().getActivityMonitoringSettings().registerObserver(
        databaseObserver);
  }

  /**
   * Refreshes the screen whenever the stored settings report a loading change; the refresh is
   * posted with runOnUiThread so view updates happen on the UI thread, whatever thread delivers
   * the callback.
   */
  private DatabaseObserver databaseObserver = new DatabaseObserver() {

    @Override
    public void onLoadingChanged(boolean isLoading) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          refreshUi();
        }
      });
    }

    @Override
    public boolean isLoading() {
      return false;
    }
  };

  /**
   * Toggle states are re-read from the stored settings, but the frequency and both windows come
   * from the working copies, so pending edits to those survive a refresh while unsaved toggle
   * changes are reset.
   */
  private void refreshUi() {
    mInactivityDetectionStateElement.setChecked(
        activityMonitoringSettings.isInactivityDetectionEnable());
    // The inactivity section is hidden with INVISIBLE and keeps its space, while the nap time row
    // below uses GONE.
    mRemovableLayout1.setVisibility(
        mInactivityDetectionStateElement.isChecked() ? View.VISIBLE : View.INVISIBLE);

    String alertTimeText = String.valueOf(
            String.format(getString(R.string.inactivity_alert_time_summary),
                    Integer.toString(alertFrequency)));
    mAlertFrequencyElement.setSubLabel(alertTimeText);
    mActiveDaytimeElement.setSubLabel(formatDayTime(dayTimeRange));
    mSendAlertsToggle.setChecked(SettingsManager.getInstance().getRepository().getPrivacySettings().isAlertInactivity());
    mNapDetectionState.setChecked(activityMonitoringSettings.isNapEnabled());

    if (mNapDetectionState.isChecked()) {
      mNapTimeElement.setVisibility(View.VISIBLE);
    } else {
      mNapTimeElement.setVisibility(View.GONE);
    }
    mNapTimeElement.setSubLabel(formatDayTime(napTimeRange));
  }

  @Override
  public AppFacade getAppFacade() {
    return SmartCompanionApplication.getAppsHolder().getApp(AppIds.INACTIVITY);
  }

  /**
   * Compares each working value and view state with what is stored, and any single difference
   * counts; the result decides both whether save writes anything and whether back asks first.
   */
  private boolean hasChanges() {
    final boolean inactivityChanged = mInactivityDetectionStateElement.isChecked()
            != activityMonitoringSettings.isInactivityDetectionEnable();
    final boolean inactivityAlertFrequencyChanged = alertFrequency
            != activityMonitoringSettings.getAlertFrequency();
    final boolean inactivityDayTimeChanged =
        !dayTimeRange.equals(activityMonitoringSettings.getDayTime());

    final boolean alertActivity = SettingsManager.getInstance().getRepository().getPrivacySettings().isAlertInactivity() != mSendAlertsToggle.isChecked();

    final boolean napChanged = activityMonitoringSettings.isNapEnabled() != mNapDetectionState.isChecked();
    final boolean napTimeChanged = !napTimeRange.equals(activityMonitoringSettings.getNapTime());
    return inactivityChanged || inactivityAlertFrequencyChanged
        || inactivityDayTimeChanged || alertActivity || napChanged || napTimeChanged;
  }

  /**
   * Formats a window as two localized times by setting the current date to each hour and minute in
   * turn; for 8, 0, 22, 0 a 12-hour locale gives 8:00 AM and 10:00 PM, which fill the two
   * placeholders of the summary string.
   */
  private String formatDayTime(RangeChecker time) {
    int hourS = time.getMinValue();
    int minuteS = time.getMaxValue();
    int hourE = time.getCurrent();
    int minuteE = time.getStep();
    Calendar cal = Calendar.getInstance();
    String day = null;
    String dayEnd = null;
    cal.set(Calendar.HOUR_OF_DAY, hourS);
    cal.set(Calendar.MINUTE, minuteS);
    day = DateUtils.formatDateTime(this, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
    cal.set(Calendar.HOUR_OF_DAY, hourE);
    cal.set(Calendar.MINUTE, minuteE);
    dayEnd = DateUtils.formatDateTime(this, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);

    // set the summary text
    return String.format(getString(R.string.inactivity_day_time_summary), day, dayEnd);
  }



  private void expandInactivityLayout() {
    Animations.ExpandCollapseAnimation expand = new Animations.ExpandCollapseAnimation(
        mRemovableLayout1, 300, 0);
    // Expansion starts from five times the measured height of the detection row.
    expand.setStartHeight(5 * mInactivityDetectionStateElement.getHeight());
    mRemovableLayout1.startAnimation(expand);
  }

  private void collapseInactivityLayout() {
    Animations.ExpandCollapseAnimation expand = new Animations.ExpandCollapseAnimation(
        mRemovableLayout1, 300, 1);
    mRemovableLayout1.startAnimation(expand);
  }

  private void expandNapLayout() {
    // The nap row is made visible first because refreshUi may have set it to GONE, which would
    // leave nothing to expand.
    mNapTimeElement.setVisibility(View.VISIBLE);
    Animations.ExpandCollapseAnimation expand = new Animations.ExpandCollapseAnimation(
        mRemovableLayout2, 300, 0);
    expand.setStartHeight(mInactivityDetectionStateElement.getHeight());
    mRemovableLayout2.startAnimation(expand);
  }

  private void collapseNapLayout() {
    Animations.ExpandCollapseAnimation expand = new Animations.ExpandCollapseAnimation(
        mRemovableLayout2, 300, 1);
    mRemovableLayout2.startAnimation(expand);
  }
}
