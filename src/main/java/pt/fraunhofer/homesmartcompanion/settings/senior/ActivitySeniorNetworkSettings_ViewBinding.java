/*
 * Connects ActivitySeniorNetworkSettings to its layout for ButterKnife. The constructor finds each
 * required view under the source view, casts it, stores it in the activity's package-private
 * fields and attaches click listeners that call the activity's handler methods. It also keeps the
 * clickable views so that unbind can remove their listeners and clear every field it set.
 * Unbinding works once; a second call throws.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivitySeniorNetworkSettings_ViewBinding implements Unbinder {
  /**
   * Activity being bound; it is set to null by unbind, which also marks the binding as cleared.
   */
  private ActivitySeniorNetworkSettings target;

  /**
   * These view fields exist only so unbind can detach their click listeners later.
   */
  private View viewWifiSettings;

  private View viewNetworkPreKitkat;

  private View viewNetworkPostKitkat;

  private View viewSaveButton;

  private View viewBack;

  private View viewWifiNetworks;

  public ActivitySeniorNetworkSettings_ViewBinding(final ActivitySeniorNetworkSettings target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.wifi_settings, "field 'mWifiOptionElement' and method 'onWifiClick'");
    target.mWifiOptionElement = Utils.castView(view, R.id.wifi_settings, "field 'mWifiOptionElement'", FlatOptionListElement.class);
    viewWifiSettings = view;
    // ButterKnife's debouncing listener drops quick repeat taps, so one tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWifiClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.network_settings_pre_kitkat, "field 'mNetworkOptionElementPreKitkat' and method 'switchNetworkSettings'");
    target.mNetworkOptionElementPreKitkat = Utils.castView(view, R.id.network_settings_pre_kitkat, "field 'mNetworkOptionElementPreKitkat'", FlatOptionListElement.class);
    viewNetworkPreKitkat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchNetworkSettings();
      }
    });
    // The post-KitKat entry is bound and clickable even while updateOptionVisibility keeps it
    // hidden; a hidden view receives no taps.
    view = Utils.findRequiredView(source, R.id.network_settings_post_kitkat, "field 'mNetworkOptionElementPostKitkat' and method 'goToAndroidSettings'");
    target.mNetworkOptionElementPostKitkat = Utils.castView(view, R.id.network_settings_post_kitkat, "field 'mNetworkOptionElementPostKitkat'", FlatOptionListElement.class);
    viewNetworkPostKitkat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToAndroidSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'mSaveButton' and method 'saveClick'");
    target.mSaveButton = Utils.castView(view, R.id.save_btn, "field 'mSaveButton'", FlatButton.class);
    viewSaveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClick();
      }
    });
    // Separators and the removable layout are looked up but get no listeners, so unbind only has
    // to null them.
    target.mWifiSeparator = Utils.findRequiredView(source, R.id.wifi_separator, "field 'mWifiSeparator'");
    target.mNetworkSeparator = Utils.findRequiredView(source, R.id.network_separator, "field 'mNetworkSeparator'");
    target.mAndroidSettingsSeparator = Utils.findRequiredView(source, R.id.android_settings_separator, "field 'mAndroidSettingsSeparator'");
    // findRequiredViewAsType combines the lookup and the cast to LinearLayout in one step.
    target.mRemovableLayout = Utils.findRequiredViewAsType(source, R.id.call_center_layout, "field 'mRemovableLayout'", LinearLayout.class);
    // The back and wifi_networks views are not stored in the activity, only here, because they
    // exist only to carry click handlers.
    view = Utils.findRequiredView(source, R.id.back, "method 'backAction'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.wifi_networks, "method 'goToWifiSettings'");
    viewWifiNetworks = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToWifiSettings();
      }
    });
  }

  @Override
  public void unbind() {
    ActivitySeniorNetworkSettings target = this.target;
    // Clearing target before anything else makes a second unbind fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWifiOptionElement = null;
    target.mNetworkOptionElementPreKitkat = null;
    target.mNetworkOptionElementPostKitkat = null;
    target.mSaveButton = null;
    target.mWifiSeparator = null;
    target.mNetworkSeparator = null;
    target.mAndroidSettingsSeparator = null;
    target.mRemovableLayout = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the activity.
    viewWifiSettings.setOnClickListener(null);
    viewWifiSettings = null;
    viewNetworkPreKitkat.setOnClickListener(null);
    viewNetworkPreKitkat = null;
    viewNetworkPostKitkat.setOnClickListener(null);
    viewNetworkPostKitkat = null;
    viewSaveButton.setOnClickListener(null);
    viewSaveButton = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewWifiNetworks.setOnClickListener(null);
    viewWifiNetworks = null;
  }
}
