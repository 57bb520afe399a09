/*
 * Binds the views of the senior sound settings screen to its activity. The constructor finds ten
 * views by id in the source view and stores eight of them in the activity's FlatOptionListElement
 * fields. It gives all ten a debounced click listener that calls the matching activity method.
 * Each view is also kept in a field here so that unbind can later remove its listener. unbind can
 * run only once: the first call clears target, and any later call throws.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivitySeniorSoundSettings_ViewBinding implements Unbinder {
  /**
   * The activity that receives the views and handles the clicks. unbind sets it to null, which is
   * how a second unbind is detected.
   */
  private ActivitySeniorSoundSettings target;

  /**
   * This field and the ones below keep the bound views for one purpose: letting unbind remove
   * their click listeners.
   */
  private View toggleVibrationView;

  private View settingAlertsView;

  private View settingFallAlertView;

  private View settingGuideMeView;

  private View settingRemindersView;

  private View settingTextToneView;

  private View settingRingtoneView;

  private View settingGlwView;

  /**
   * The save and back buttons have no field in the activity, so these two references are the only
   * handles for detaching their listeners.
   */
  private View saveButtonView;

  private View backView;

  public ActivitySeniorSoundSettings_ViewBinding(ActivitySeniorSoundSettings target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method being bound, so the error raised when the
    // id is missing from source says which binding failed.
    view = Utils.findRequiredView(source, R.id.toggle_vibration, "field 'mToggleVibration' and method 'onVibrationToggleClick'");
    // castView checks that the found view is a FlatOptionListElement before it is stored in the
    // activity field.
    target.mToggleVibration = Utils.castView(view, R.id.toggle_vibration, "field 'mToggleVibration'", FlatOptionListElement.class);
    toggleVibrationView = view;
    // The debouncing listener drops a click that arrives while an earlier debounced click is still
    // pending, so a quick double tap calls onVibrationToggleClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onVibrationToggleClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_alerts, "field 'mSettingAlerts' and method 'onSettingsAlertClick'");
    target.mSettingAlerts = Utils.castView(view, R.id.setting_alerts, "field 'mSettingAlerts'", FlatOptionListElement.class);
    settingAlertsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSettingsAlertClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_fall_alert, "field 'mSettingFallAlert' and method 'onSettingsFallClick'");
    target.mSettingFallAlert = Utils.castView(view, R.id.setting_fall_alert, "field 'mSettingFallAlert'", FlatOptionListElement.class);
    settingFallAlertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSettingsFallClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_guide_me_out_zone, "field 'mSettingGuideMe' and method 'onSettingsGuideMeClick'");
    target.mSettingGuideMe = Utils.castView(view, R.id.setting_guide_me_out_zone, "field 'mSettingGuideMe'", FlatOptionListElement.class);
    settingGuideMeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSettingsGuideMeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_reminders, "field 'mSettingReminders' and method 'onSettingsRemindersClick'");
    target.mSettingReminders = Utils.castView(view, R.id.setting_reminders, "field 'mSettingReminders'", FlatOptionListElement.class);
    settingRemindersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSettingsRemindersClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_text_tone, "field 'mSettingTextTone' and method 'onSettingsTextClick'");
    target.mSettingTextTone = Utils.castView(view, R.id.setting_text_tone, "field 'mSettingTextTone'", FlatOptionListElement.class);
    settingTextToneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSettingsTextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_ringtone, "field 'mSettingRingtone' and method 'onSettingsRingtoneClick'");
    target.mSettingRingtone = Utils.castView(view, R.id.setting_ringtone, "field 'mSettingRingtone'", FlatOptionListElement.class);
    settingRingtoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSettingsRingtoneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_glw, "field 'mSettingGlw' and method 'onSettingsGlwClick'");
    target.mSettingGlw = Utils.castView(view, R.id.setting_glw, "field 'mSettingGlw'", FlatOptionListElement.class);
    settingGlwView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSettingsGlwClick();
      }
    });
    // The save button is bound only for its click, so no activity field is assigned for it.
    view = Utils.findRequiredView(source, R.id.save_btn, "method 'saveChanges'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.saveChanges();
      }
    });
    // The back view is also bound only for its click and calls backAction.
    view = Utils.findRequiredView(source, R.id.back, "method 'backAction'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.backAction();
      }
    });
  }

  @Override
  public void unbind() {
    // target is copied to a local and the field is cleared before any other work, so a repeated
    // call throws even if this one later fails.
    ActivitySeniorSoundSettings target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the activity's references to the views. Activity code that reads
    // them after unbind gets null.
    target.mToggleVibration = null;
    target.mSettingAlerts = null;
    target.mSettingFallAlert = null;
    target.mSettingGuideMe = null;
    target.mSettingReminders = null;
    target.mSettingTextTone = null;
    target.mSettingRingtone = null;
    target.mSettingGlw = null;

    // Each listener captures the activity, so removing the listeners also removes the views'
    // references to the activity.
    toggleVibrationView.setOnClickListener(null);
    toggleVibrationView = null;
    settingAlertsView.setOnClickListener(null);
    settingAlertsView = null;
    settingFallAlertView.setOnClickListener(null);
    settingFallAlertView = null;
    settingGuideMeView.setOnClickListener(null);
    settingGuideMeView = null;
    settingRemindersView.setOnClickListener(null);
    settingRemindersView = null;
    settingTextToneView.setOnClickListener(null);
    settingTextToneView = null;
    settingRingtoneView.setOnClickListener(null);
    settingRingtoneView = null;
    settingGlwView.setOnClickListener(null);
    settingGlwView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
