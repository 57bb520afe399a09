/*
 * Connects the country list screen to its layout. The confirm button is stored on the target and
 * its debounced clicks call onButtonClick; item clicks on the list are forwarded unchanged to
 * onItemClick. unbind clears the button field and both listeners, and throws if it is called
 * twice.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.view.View;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public class ActivityAdvancedSettingsCountryList_ViewBinding implements Unbinder {
  private ActivityAdvancedSettingsCountryList target;

  private View actionButtonView;

  private View listView;

  public ActivityAdvancedSettingsCountryList_ViewBinding(final ActivityAdvancedSettingsCountryList target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.action_button_1, "field 'actionButton' and method 'onButtonClick'");
    target.actionButton = Utils.castView(view, R.id.action_button_1, "field 'actionButton'", FlatButton.class);
    actionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClick();
      }
    });
    // The list is not stored on the target; only its method is bound. The view is cast to
    // AdapterView because item clicks need setOnItemClickListener.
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
    ActivityAdvancedSettingsCountryList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionButton = null;

    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
