/*
 * Binds ActivitySoundSettingsList to its layout. It assigns the empty-list TextView field and
 * forwards item clicks of the list view to onItemClick. It keeps the list view so unbind can
 * remove that listener, and unbind throws if it is called a second time.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

public class ActivitySoundSettingsList_ViewBinding implements Unbinder {
  private ActivitySoundSettingsList target;

  private View listView;

  public ActivitySoundSettingsList_ViewBinding(ActivitySoundSettingsList target, View source) {
    this.target = target;

    View view;
    target.mEmptyTv = Utils.findRequiredViewAsType(source, R.id.no_items_view, "field 'mEmptyTv'", TextView.class);
    // The view with the list id is cast to AdapterView, so it has to be an AdapterView for item
    // clicks to be wired.
    view = Utils.findRequiredView(source, R.id.list, "method 'onItemClick'");
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(parent, itemView, position, id);
      }
    });
  }

  @Override
  public void unbind() {
    ActivitySoundSettingsList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's reference to the empty-list view before the list listener is removed.
    target.mEmptyTv = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
