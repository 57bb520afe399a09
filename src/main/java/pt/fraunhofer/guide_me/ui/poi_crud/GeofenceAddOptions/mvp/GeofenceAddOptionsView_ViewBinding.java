/*
 * Wires GeofenceAddOptionsView to its layout. The constructor finds each required view by id,
 * stores it in the activity's field and, for the three option buttons, attaches a debouncing click
 * listener that calls the matching click method. unbind reverses all of this, and only one unbind
 * is allowed.
 */
package pt.fraunhofer.guide_me.ui.poi_crud.GeofenceAddOptions.mvp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public class GeofenceAddOptionsView_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound; unbind sets it to null to mark the bindings as cleared.
   */
  private GeofenceAddOptionsView target;

  /**
   * Kept only so unbind can detach this button's click listener.
   */
  private View viewFirstOption;

  private View viewSecondOption;

  private View viewThirdOption;

  public GeofenceAddOptionsView_ViewBinding(final GeofenceAddOptionsView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the message names the field
    // and method that needed it.
    view = Utils.findRequiredView(source, R.id.container_first_option, "field 'mBtnUserCurrentLocation' and method 'useCurrenLocationClick'");
    target.mBtnUserCurrentLocation = Utils.castView(view, R.id.container_first_option, "field 'mBtnUserCurrentLocation'", FlatButton.class);
    viewFirstOption = view;
    // A debouncing listener drops repeated clicks that arrive in quick succession, so a double tap
    // does not start the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.useCurrenLocationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.container_second_option, "field 'mBtnSpecifyAddress' and method 'specifyAddressClick'");
    target.mBtnSpecifyAddress = Utils.castView(view, R.id.container_second_option, "field 'mBtnSpecifyAddress'", FlatButton.class);
    viewSecondOption = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.specifyAddressClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.container_third_option, "field 'mBtnSetOnMap' and method 'setLocationOnMapClick'");
    target.mBtnSetOnMap = Utils.castView(view, R.id.container_third_option, "field 'mBtnSetOnMap'", FlatButton.class);
    viewThirdOption = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLocationOnMapClick();
      }
    });
    // The title is only a field and has no click handler, so no view reference is kept for unbind.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    GeofenceAddOptionsView target = this.target;
    // A second unbind throws instead of clearing the bindings again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnUserCurrentLocation = null;
    target.mBtnSpecifyAddress = null;
    target.mBtnSetOnMap = null;
    target.mTitle = null;

    // Removing the listener stops the view from reaching the activity through the listener after
    // unbind.
    viewFirstOption.setOnClickListener(null);
    viewFirstOption = null;
    viewSecondOption.setOnClickListener(null);
    viewSecondOption = null;
    viewThirdOption.setOnClickListener(null);
    viewThirdOption = null;
  }
}
