/*
 * Binds GlwSettingsActivity's fields to views in its layout and connects five clickable views to
 * its handler methods. The constructor finds each required view under the source and casts it into
 * the matching field. For the clickable views it installs a DebouncingOnClickListener that calls
 * the handler. The placement group, radio buttons, save button and removable layout are bound as
 * fields only. Each clickable view is also kept in a private field, so unbind can remove its
 * listener after clearing the activity's fields; unbind works once and throws on a second call.
 */
package pt.fraunhofer.golivewear.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.BaseButton;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class GlwSettingsActivity_ViewBinding implements Unbinder {
  private GlwSettingsActivity target;

  /**
   * There is one reference per clickable view, held apart from the activity's fields, which unbind
   * nulls before it detaches the listeners.
   */
  private View viewGlwEnable;

  private View viewLedEnable;

  private View viewShowAlerts;

  private View viewChangeDevice;

  private View viewUpdateFirmware;

  public GlwSettingsActivity_ViewBinding(final GlwSettingsActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.glw_enable, "field 'mEnableIv' and method 'onMonitoringClick'");
    target.mEnableIv = Utils.castView(view, R.id.glw_enable, "field 'mEnableIv'", FlatOptionListElement.class);
    viewGlwEnable = view;
    // DebouncingOnClickListener ignores another click that arrives before the previous click has
    // been reset, so a quick double tap does not toggle the setting twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMonitoringClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.led_enable, "field 'mLedIv' and method 'onNotificationsClick'");
    target.mLedIv = Utils.castView(view, R.id.led_enable, "field 'mLedIv'", FlatOptionListElement.class);
    viewLedEnable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNotificationsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_alerts, "field 'mShowAlertIv' and method 'onShowAlertsClick'");
    target.mShowAlertIv = Utils.castView(view, R.id.show_alerts, "field 'mShowAlertIv'", FlatOptionListElement.class);
    viewShowAlerts = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShowAlertsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_device, "field 'mChangeDevice' and method 'onChangeDeviceClick'");
    target.mChangeDevice = Utils.castView(view, R.id.change_device, "field 'mChangeDevice'", FlatOptionListElement.class);
    viewChangeDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onChangeDeviceClick();
      }
    });
    target.mPlacementRadioGroup = Utils.findRequiredViewAsType(source, R.id.placement_radio_group, "field 'mPlacementRadioGroup'", RadioGroup.class);
    target.mChestBtn = Utils.findRequiredViewAsType(source, R.id.option_chest, "field 'mChestBtn'", RadioButton.class);
    target.mPocketBtn = Utils.findRequiredViewAsType(source, R.id.option_pocket, "field 'mPocketBtn'", RadioButton.class);
    target.mBeltBtn = Utils.findRequiredViewAsType(source, R.id.option_belt, "field 'mBeltBtn'", RadioButton.class);
    // No click listener is set on the save button in this binding; it is bound only as a field.
    target.mSaveBtn = Utils.findRequiredViewAsType(source, R.id.save_btn, "field 'mSaveBtn'", BaseButton.class);
    target.mRemovableLayout = Utils.findRequiredViewAsType(source, R.id.removable_layout, "field 'mRemovableLayout'", ViewGroup.class);
    // This view is bound only for its click handler; the activity has no field for it, so the
    // description names the method alone.
    view = Utils.findRequiredView(source, R.id.update_firmware, "method 'onFirmwareUpdate'");
    viewUpdateFirmware = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFirmwareUpdate();
      }
    });
  }

  @Override
  public void unbind() {
    GlwSettingsActivity target = this.target;
    // Nulling target first makes any later unbind call fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEnableIv = null;
    target.mLedIv = null;
    target.mShowAlertIv = null;
    target.mChangeDevice = null;
    target.mPlacementRadioGroup = null;
    target.mChestBtn = null;
    target.mPocketBtn = null;
    target.mBeltBtn = null;
    target.mSaveBtn = null;
    target.mRemovableLayout = null;

    // The listeners are removed so these views no longer call into the activity once it is
    // unbound.
    viewGlwEnable.setOnClickListener(null);
    viewGlwEnable = null;
    viewLedEnable.setOnClickListener(null);
    viewLedEnable = null;
    viewShowAlerts.setOnClickListener(null);
    viewShowAlerts = null;
    viewChangeDevice.setOnClickListener(null);
    viewChangeDevice = null;
    viewUpdateFirmware.setOnClickListener(null);
    viewUpdateFirmware = null;
  }
}
