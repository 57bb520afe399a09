/*
 * ButterKnife binding for SafezoneMapView. The constructor looks up the subtitle and save button
 * in the given root view, assigns them to the activity's fields and wires their clicks to
 * onRadiusClick and onSaveClick through debouncing listeners. unbind reverses all of it and may be
 * called only once.
 */
package pt.fraunhofer.guide_me.ui.safezone_map.mvp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public class SafezoneMapView_ViewBinding implements Unbinder {
  private SafezoneMapView target;

  private View viewSafezoneName;

  private View viewButton;

  /**
   * findRequiredView throws if either id is missing from source, and the description string names
   * the field and method in the error.
   */
  public SafezoneMapView_ViewBinding(final SafezoneMapView target, View source) {
    this.target = target;

    View view;
    view =  Utils.findRequiredView(source, R.id.safezone_name, "field 'mSubtitle' and method 'onRadiusClick'");
    target.mSubtitle = Utils.castView(view, R.id.safezone_name, "field 'mSubtitle'", TextView.class);
    viewSafezoneName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadiusClick();
      }
    });
    view =  Utils.findRequiredView(source, R.id.button, "field 'mBtn' and method 'onSaveClick'");
    target.mBtn = Utils.castView(view, R.id.button, "field 'mBtn'", FlatButton.class);
    viewButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
  }

  @Override
  public void unbind() {
    SafezoneMapView target = this.target;
    // A second unbind throws IllegalStateException because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubtitle = null;
    target.mBtn = null;

    // Clearing the listeners drops the anonymous classes' references to the activity.
    viewSafezoneName.setOnClickListener(null);
    viewSafezoneName = null;
    viewButton.setOnClickListener(null);
    viewButton = null;
  }
}
