/*
 * Connects the views of ActivityAdvancedSettingsGallery to its fields and click methods, and
 * undoes this on unbind. The constructor looks up each view by id in source, casts it to the
 * field's type and, for clickable views, keeps the view and installs a DebouncingOnClickListener
 * that calls the matching activity method. unbind clears the activity's view fields, removes each
 * listener and forgets the views; it may run only once.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;
import pt.fraunhofer.smartcompanion.lib.views.FlatRadioButton;

public class ActivityAdvancedSettingsGallery_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the bindings are already gone.
   */
  private ActivityAdvancedSettingsGallery target;

  /**
   * Views that get listeners are kept so that unbind can remove those listeners.
   */
  private View setupSyncView;

  private View neverRadioView;

  private View wifiOnlyRadioView;

  private View wifiAnd3GRadioView;

  private View forceSyncView;

  private View saveView;

  private View backView;

  public ActivityAdvancedSettingsGallery_ViewBinding(final ActivityAdvancedSettingsGallery target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.gallery_setup_google_drive, "field 'mSetupSyncElement' and method 'setupGoogleDriveClick'");
    // castView checks the view against the field's type and uses the same kind of descriptive
    // error on a mismatch.
    target.mSetupSyncElement = Utils.castView(view, R.id.gallery_setup_google_drive, "field 'mSetupSyncElement'", FlatOptionListElement.class);
    setupSyncView = view;
    // ButterKnife's debouncing listener ignores clicks that arrive in quick succession, so a
    // double tap does not call the method twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setupGoogleDriveClick();
      }
    });
    // The separator and the label have no click method, so only their fields are set.
    target.mSetupSeparator = Utils.findRequiredView(source, R.id.setup_separator, "field 'mSetupSeparator'");
    target.mFrequencyLabel = Utils.findRequiredViewAsType(source, R.id.frequency_label, "field 'mFrequencyLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.disabled_radio_btn, "field 'mFrequencyNeverRadioBtn' and method 'disableClick'");
    target.mFrequencyNeverRadioBtn = Utils.castView(view, R.id.disabled_radio_btn, "field 'mFrequencyNeverRadioBtn'", FlatRadioButton.class);
    neverRadioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.disableClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.wifi_only_radio_btn, "field 'mFrequencyWifiOnlyRadioBtn' and method 'wifiOnlyclick'");
    target.mFrequencyWifiOnlyRadioBtn = Utils.castView(view, R.id.wifi_only_radio_btn, "field 'mFrequencyWifiOnlyRadioBtn'", FlatRadioButton.class);
    wifiOnlyRadioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.wifiOnlyclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.wifi_and_3g_radio_btn, "field 'mFrequencyWifiAnd3GRadioBtn' and method 'allNetworkClick'");
    target.mFrequencyWifiAnd3GRadioBtn = Utils.castView(view, R.id.wifi_and_3g_radio_btn, "field 'mFrequencyWifiAnd3GRadioBtn'", FlatRadioButton.class);
    wifiAnd3GRadioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.allNetworkClick();
      }
    });
    target.mForceSyncUpperSep = Utils.findRequiredView(source, R.id.force_sync_upper_separator, "field 'mForceSyncUpperSep'");
    view = Utils.findRequiredView(source, R.id.gallery_setup_force_sync, "field 'mForceSyncElement' and method 'onForceSyncClick'");
    target.mForceSyncElement = Utils.castView(view, R.id.gallery_setup_force_sync, "field 'mForceSyncElement'", FlatOptionListElement.class);
    forceSyncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onForceSyncClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'mSaveBtn' and method 'saveChanges'");
    target.mSaveBtn = Utils.castView(view, R.id.save_btn, "field 'mSaveBtn'", FlatButton.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveChanges();
      }
    });
    target.mRemovableContainer = Utils.findRequiredViewAsType(source, R.id.force_sync_removable_container, "field 'mRemovableContainer'", LinearLayout.class);
    // The back view is bound only for its click, because the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.back, "method 'backAction'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backAction();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityAdvancedSettingsGallery target = this.target;
    // A second unbind throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is copied into a local and nulled first, so the check above catches any later call.
    this.target = null;

    target.mSetupSyncElement = null;
    target.mSetupSeparator = null;
    target.mFrequencyLabel = null;
    target.mFrequencyNeverRadioBtn = null;
    target.mFrequencyWifiOnlyRadioBtn = null;
    target.mFrequencyWifiAnd3GRadioBtn = null;
    target.mForceSyncUpperSep = null;
    target.mForceSyncElement = null;
    target.mSaveBtn = null;
    target.mRemovableContainer = null;

    // Removing the listeners stops these views from calling back into the activity.
    setupSyncView.setOnClickListener(null);
    setupSyncView = null;
    neverRadioView.setOnClickListener(null);
    neverRadioView = null;
    wifiOnlyRadioView.setOnClickListener(null);
    wifiOnlyRadioView = null;
    wifiAnd3GRadioView.setOnClickListener(null);
    wifiAnd3GRadioView = null;
    forceSyncView.setOnClickListener(null);
    forceSyncView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
