/*
 * Fills the view fields of a GlwDeviceActivity from a root view and clears them again. The
 * constructor looks up each id in source and casts the view to the field's type, using the quoted
 * field name in the error when a view is missing or has the wrong type. unbind nulls the same
 * fields and drops the target, so a second unbind throws.
 */
package pt.fraunhofer.golivewear.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.BaseButton;

public class GlwDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses null to detect a repeated call.
   */
  private GlwDeviceActivity target;

  public GlwDeviceActivity_ViewBinding(GlwDeviceActivity target, View source) {
    this.target = target;

    // Every lookup is required, so a layout missing any of these ids fails here rather than when
    // the field is first used.
    target.mDisconnectedLayout = Utils.findRequiredViewAsType(source, R.id.disconnected_view, "field 'mDisconnectedLayout'", RelativeLayout.class);
    target.mDisconnectedTitle = Utils.findRequiredViewAsType(source, R.id.disconnected_title, "field 'mDisconnectedTitle'", TextView.class);
    target.mOutOfRangeLayout = Utils.findRequiredViewAsType(source, R.id.out_of_range, "field 'mOutOfRangeLayout'", LinearLayout.class);
    target.mNotAvailableLayout = Utils.findRequiredViewAsType(source, R.id.not_available, "field 'mNotAvailableLayout'", LinearLayout.class);
    target.mUpdatingFirmware = Utils.findRequiredViewAsType(source, R.id.updating_firmware_view, "field 'mUpdatingFirmware'", RelativeLayout.class);
    target.mPressIndication = Utils.findRequiredViewAsType(source, R.id.press_indication, "field 'mPressIndication'", TextView.class);
    target.mCloserIndication = Utils.findRequiredViewAsType(source, R.id.closer_indication, "field 'mCloserIndication'", TextView.class);
    target.mConnectedLayout = Utils.findRequiredViewAsType(source, R.id.connected_view, "field 'mConnectedLayout'", ViewGroup.class);
    target.mGlwConnectedImage = Utils.findRequiredViewAsType(source, R.id.connected_image, "field 'mGlwConnectedImage'", ImageView.class);
    target.mBatteryTv = Utils.findRequiredViewAsType(source, R.id.glw_battery_level, "field 'mBatteryTv'", TextView.class);
    target.mDeviceNameTv = Utils.findRequiredViewAsType(source, R.id.glw_device_name, "field 'mDeviceNameTv'", TextView.class);
    target.mPlacementTv = Utils.findRequiredViewAsType(source, R.id.glw_placement, "field 'mPlacementTv'", TextView.class);
    target.mConnectedDeviceContainer = Utils.findRequiredViewAsType(source, R.id.connected_device_container, "field 'mConnectedDeviceContainer'", LinearLayout.class);
    target.mSettingsBtn = Utils.findRequiredViewAsType(source, R.id.glw_settings_btn, "field 'mSettingsBtn'", BaseButton.class);
  }

  @Override
  public void unbind() {
    GlwDeviceActivity target = this.target;
    // A second unbind fails at once instead of writing nulls into an activity it no longer holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so the activity no longer holds
    // references to these views.
    target.mDisconnectedLayout = null;
    target.mDisconnectedTitle = null;
    target.mOutOfRangeLayout = null;
    target.mNotAvailableLayout = null;
    target.mUpdatingFirmware = null;
    target.mPressIndication = null;
    target.mCloserIndication = null;
    target.mConnectedLayout = null;
    target.mGlwConnectedImage = null;
    target.mBatteryTv = null;
    target.mDeviceNameTv = null;
    target.mPlacementTv = null;
    target.mConnectedDeviceContainer = null;
    target.mSettingsBtn = null;
  }
}
