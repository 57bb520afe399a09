/*
 * Binds ActivitySeniorLauncherAppearanceSettings to its layout: fills the two option elements and
 * the two preview images, and routes clicks on the option elements, the save button and the back
 * control to their handler methods. Each clickable view is kept in a field so unbind can detach
 * its listener.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivitySeniorLauncherAppearanceSettings_ViewBinding implements Unbinder {
  private ActivitySeniorLauncherAppearanceSettings target;

  private View launcherSettingsView;

  private View launcherSettingsStateView;

  private View saveButtonView;

  private View backView;

  public ActivitySeniorLauncherAppearanceSettings_ViewBinding(
      final ActivitySeniorLauncherAppearanceSettings target, View source) {
    this.target = target;

    View view;
    // The launcher element is both a field and a click source, so it is looked up once and then
    // cast to FlatOptionListElement; a missing view or a wrong type throws, with the field and
    // method names in the message.
    view = Utils.findRequiredView(source, R.id.launcher_settings, "field 'mLauncherElement' and method 'onLauncherElementClick'");
    target.mLauncherElement = Utils.castView(view, R.id.launcher_settings, "field 'mLauncherElement'", FlatOptionListElement.class);
    launcherSettingsView = view;
    // Debouncing listeners drop further clicks that follow too closely, so a quick double tap runs
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLauncherElementClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.launcher_settings_state, "field 'mLauncherStateElement' and method 'onLauncherStateClick'");
    target.mLauncherStateElement = Utils.castView(view, R.id.launcher_settings_state, "field 'mLauncherStateElement'", FlatOptionListElement.class);
    launcherSettingsStateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLauncherStateClick();
      }
    });
    target.mLauncherImageBigIcons = Utils.findRequiredViewAsType(source, R.id.state_image_big, "field 'mLauncherImageBigIcons'", ImageView.class);
    target.mLauncherImageSmallIcons = Utils.findRequiredViewAsType(source, R.id.state_image_small, "field 'mLauncherImageSmallIcons'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.save_btn, "method 'saveClick'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'backAction'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backAction();
      }
    });
  }

  @Override
  public void unbind() {
    ActivitySeniorLauncherAppearanceSettings target = this.target;
    // unbind can run only once: the target is cleared first, then each bound field is nulled and
    // every listener removed so the views no longer reference the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLauncherElement = null;
    target.mLauncherStateElement = null;
    target.mLauncherImageBigIcons = null;
    target.mLauncherImageSmallIcons = null;

    launcherSettingsView.setOnClickListener(null);
    launcherSettingsView = null;
    launcherSettingsStateView.setOnClickListener(null);
    launcherSettingsStateView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
