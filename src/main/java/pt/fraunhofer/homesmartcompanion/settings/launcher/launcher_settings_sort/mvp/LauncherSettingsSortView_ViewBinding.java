/*
 * Connects LauncherSettingsSortView to its layout: fills the list and header fields from the
 * source view and routes clicks on the first option container to manageAppsClick through a
 * debouncing listener. unbind reverses this once.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort.mvp;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mobeta.android.dslv.DragSortListView;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;

public class LauncherSettingsSortView_ViewBinding implements Unbinder {
  private LauncherSettingsSortView target;

  private View containerFirstOptionView;

  public LauncherSettingsSortView_ViewBinding(final LauncherSettingsSortView target, View source) {
    this.target = target;

    View view;
    // The required-view lookups throw if an id is missing or has the wrong type, so a layout
    // without these views fails at bind time.
    target.mDragSortListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mDragSortListView'", DragSortListView.class);
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.activity_header, "field 'mHeader'", ActivityHeader.class);
    view = Utils.findRequiredView(source, R.id.container_first_option, "method 'manageAppsClick'");
    containerFirstOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manageAppsClick();
      }
    });
  }

  @Override
  public void unbind() {
    LauncherSettingsSortView target = this.target;
    // A second unbind throws, since target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDragSortListView = null;
    target.mHeader = null;

    containerFirstOptionView.setOnClickListener(null);
    containerFirstOptionView = null;
  }
}
