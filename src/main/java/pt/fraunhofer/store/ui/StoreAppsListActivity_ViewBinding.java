/*
 * Wires the list activity's bound fields and item click handler. The constructor finds the apps
 * list and loading spinner in the source view, stores them in the target, and forwards item clicks
 * with their raw position to onAppClick. unbind clears the fields and the click listener, and
 * throws if called after the bindings were already cleared.
 */
package pt.fraunhofer.store.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.spinners.LoadingSpinner;

public class StoreAppsListActivity_ViewBinding implements Unbinder {
  private StoreAppsListActivity target;

  private View appsListView;

  public StoreAppsListActivity_ViewBinding(final StoreAppsListActivity target, View source) {
    this.target = target;

    View view;
    // The list is found once and kept in appsListView, both to set the field and so unbind can
    // later remove its click listener.
    view = Utils.findRequiredView(source, R.id.apps_list, "field 'mAvailableAppsList' and method 'onAppClick'");
    target.mAvailableAppsList = Utils.castView(view, R.id.apps_list, "field 'mAvailableAppsList'", ListView.class);
    appsListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The raw list position is passed on, section title rows included; onAppClick converts it
        // to an index within a group.
        target.onAppClick(position);
      }
    });
    // The spinner is required too, and a missing loading_spinner view fails the binding.
    target.mLoadingSpinner = Utils.findRequiredViewAsType(source, R.id.loading_spinner, "field 'mLoadingSpinner'", LoadingSpinner.class);
  }

  @Override
  public void unbind() {
    StoreAppsListActivity target = this.target;
    // The target is cleared first, so calling unbind a second time throws instead of nulling
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvailableAppsList = null;
    target.mLoadingSpinner = null;

    ((AdapterView<?>) appsListView).setOnItemClickListener(null);
    // The listener is removed before the view reference is dropped, leaving nothing here that
    // points at the activity.
    appsListView = null;
  }
}
