/*
 * Binds the activity's views. It looks up the list, save button and spinner in the given root
 * view, stores them in the target's fields and routes save-button clicks to confirm(). unbind()
 * clears those fields and the click listener and may run once.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.spinners.LoadingSpinner;

public class LauncherSettingsManagerView_ViewBinding implements Unbinder {
  private LauncherSettingsManagerView target;

  private View saveBtnView;

  public LauncherSettingsManagerView_ViewBinding(final LauncherSettingsManagerView target,
      View source) {
    this.target = target;

    View view;
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
    // The save button is looked up once as a plain View and kept in saveBtnView, so unbind can
    // detach its listener.
    view = Utils.findRequiredView(source, R.id.container_first_option, "field 'mSaveBtn' and method 'confirm'");
    target.mSaveBtn = Utils.castView(view, R.id.container_first_option, "field 'mSaveBtn'", FlatButton.class);
    saveBtnView = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that follow each other too quickly, so
    // a double tap does not run confirm twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'mSpinner'", LoadingSpinner.class);
  }

  @Override
  public void unbind() {
    LauncherSettingsManagerView target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mSaveBtn = null;
    target.mSpinner = null;

    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
  }
}
