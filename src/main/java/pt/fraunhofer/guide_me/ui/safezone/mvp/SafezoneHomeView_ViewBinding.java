/*
 * Connects `SafezoneHomeView` to its layout. It looks up the name text, the image and the three
 * option containers, stores them in the activity's fields, and attaches debounced click listeners
 * that call the matching activity methods. `unbind` clears the fields and removes the listeners,
 * and it may be called only once.
 */
package pt.fraunhofer.guide_me.ui.safezone.mvp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public class SafezoneHomeView_ViewBinding implements Unbinder {
  private SafezoneHomeView target;

  /**
   * The clickable views are kept here so `unbind` can remove their listeners later.
   */
  private View view2131296499;

  private View view2131296505;

  private View view2131296506;

  public SafezoneHomeView_ViewBinding(final SafezoneHomeView target, View source) {
    this.target = target;

    View view;
    target.mSafezoneName = Utils.findRequiredViewAsType(source, R.id.safezone_name, "field 'mSafezoneName'", TextView.class);
    target.mLocationImage = Utils.findRequiredViewAsType(source, R.id.homeStreetView, "field 'mLocationImage'", ImageView.class);
    // The second option is both stored in the `mChangeRadiusBtn` field and wired to
    // `changeSafetyRadius`, so it is looked up once and then cast to `FlatButton`.
    view = Utils.findRequiredView(source, R.id.container_second_option, "field 'mChangeRadiusBtn' and method 'changeSafetyRadius'");
    target.mChangeRadiusBtn = Utils.castView(view, R.id.container_second_option, "field 'mChangeRadiusBtn'", FlatButton.class);
    view2131296505 =view;
    // `DebouncingOnClickListener` ignores extra clicks that arrive before the first one has been
    // handled, so a quick double tap starts only one activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeSafetyRadius();
      }
    });
    view = Utils.findRequiredView(source, R.id.container_first_option, "method 'viewSafezoneClick'");
    view2131296499 =view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewSafezoneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.container_third_option, "method 'onChangeSafezoneLocation'");
    view2131296506 =view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeSafezoneLocation();
      }
    });
  }

  @Override
  public void unbind() {
    SafezoneHomeView target = this.target;
    // A second `unbind` throws, because `target` was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSafezoneName = null;
    target.mLocationImage = null;
    target.mChangeRadiusBtn = null;

    // Removing the listeners stops them from keeping the activity alive after it is unbound.
    view2131296505.setOnClickListener(null);
    view2131296505 = null;
    view2131296499.setOnClickListener(null);
    view2131296499 = null;
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
  }
}
