/*
 * Connects the address and geofence-type text views to the activity fields, and links the confirm
 * button to onConfirmationBtnClick. The confirm button's view is kept so unbind can remove its
 * listener and clear the fields.
 */
package pt.fraunhofer.guide_me.ui.poi_crud.GeofenceMap.mvp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

public class GeofenceMapView_ViewBinding implements Unbinder {
  private GeofenceMapView target;

  private View confirmButtonView;

  public GeofenceMapView_ViewBinding(final GeofenceMapView target, View source) {
    this.target = target;

    target.mMainText = Utils.findRequiredViewAsType(source, R.id.address, "field 'mMainText'", TextView.class);
    target.mGeofenceType = Utils.findRequiredViewAsType(source, R.id.geofence_type, "field 'mGeofenceType'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.confirmButton, "method 'onConfirmationBtnClick'");
    confirmButtonView = view;
    // A debouncing listener drops taps that arrive in quick succession, so a double tap sends a
    // single confirm.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmationBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    GeofenceMapView target = this.target;
    // Calling unbind a second time throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainText = null;
    target.mGeofenceType = null;

    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
  }
}
