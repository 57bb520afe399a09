/*
 * Wires the details activity's bound fields and list click handler. The constructor looks up the
 * header and list in the given source view, stores them in the target, and forwards list item
 * clicks with their raw position to onIncludedAppClick. unbind clears those fields and the click
 * listener, and fails if the bindings were already cleared.
 */
package pt.fraunhofer.store.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;

public class StoreAppDetailsActivity_ViewBinding implements Unbinder {
  private StoreAppDetailsActivity target;

  private View appsListView;

  public StoreAppDetailsActivity_ViewBinding(final StoreAppDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.activity_header, "field 'mHeader'", ActivityHeader.class);
    // The list view is found once and used both for the field and for the click listener. It is
    // kept in appsListView so unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.apps_list, "field 'mAppsList' and method 'onIncludedAppClick'");
    target.mAppsList = Utils.castView(view, R.id.apps_list, "field 'mAppsList'", ListView.class);
    appsListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The raw adapter position is passed on, including the header row at 0.
        target.onIncludedAppClick(position);
      }
    });
  }

  @Override
  public void unbind() {
    StoreAppDetailsActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeader = null;
    target.mAppsList = null;

    ((AdapterView<?>) appsListView).setOnItemClickListener(null);
    // Dropping the view reference together with its listener leaves nothing here pointing at the
    // activity's views.
    appsListView = null;
  }
}
