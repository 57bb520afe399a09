/*
 * Connects the agenda screen's loading spinner and calendar list to the activity's fields. It
 * routes save and back clicks to saveChanges and backAction through debounced listeners. unbind
 * may run only once; it clears both fields and removes both listeners.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.spinners.LoadingSpinner;

public class ActivityAdvancedSettingsAgenda_ViewBinding implements Unbinder {
  private ActivityAdvancedSettingsAgenda target;

  /**
   * Both button views are kept only so that unbind can remove their listeners.
   */
  private View saveButton;

  private View backButton;

  public ActivityAdvancedSettingsAgenda_ViewBinding(final ActivityAdvancedSettingsAgenda target,
      View source) {
    this.target = target;

    View view;
    target.mLoadingSpinner = Utils.findRequiredViewAsType(source, R.id.loading_spinner, "field 'mLoadingSpinner'", LoadingSpinner.class);
    target.mCalendarListView = Utils.findRequiredViewAsType(source, R.id.calendar_list_view, "field 'mCalendarListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.save_btn, "method 'saveChanges'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveChanges();
      }
    });
    // The back view goes through backAction, so it gets the same unsaved-changes check as the
    // system back key.
    view = Utils.findRequiredView(source, R.id.back, "method 'backAction'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backAction();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityAdvancedSettingsAgenda target = this.target;
    // A repeated unbind throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingSpinner = null;
    target.mCalendarListView = null;

    saveButton.setOnClickListener(null);
    saveButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
  }
}
