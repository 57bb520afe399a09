/*
 * Wires the add-list screen's views into its activity. The constructor finds the header and the
 * recycler view in the inflated layout and assigns them to the activity's fields. It also hooks
 * the save button so that a click calls onConfirmClick. unbind reverses all of this and may run
 * only once.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;

public class ActivityAdvancedSettingsAddList_ViewBinding implements Unbinder {
  private ActivityAdvancedSettingsAddList target;

  /**
   * Kept so that unbind can detach the click listener it installed.
   */
  private View saveButton;

  public ActivityAdvancedSettingsAddList_ViewBinding(final ActivityAdvancedSettingsAddList target,
      View source) {
    this.target = target;

    View view;
    target.mActivityHeader = Utils.findRequiredViewAsType(source, R.id.activity_header, "field 'mActivityHeader'", ActivityHeader.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.add_list_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.save_btn, "method 'onConfirmClick'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityAdvancedSettingsAddList target = this.target;
    // A second unbind call fails here, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActivityHeader = null;
    target.mRecyclerView = null;

    saveButton.setOnClickListener(null);
    saveButton = null;
  }
}
