/*
 * Connects GuideMeHomeView's view fields to views found by id inside the given source view.
 * findRequiredViewAsType fails when a view is missing or has the wrong type, and the quoted field
 * or method name appears in that error message. The container_first_option view gets a debouncing
 * click listener that calls the activity's addPoi. unbind sets those fields to null, removes the
 * listener and marks the binding cleared.
 */
package pt.fraunhofer.guide_me.ui.home.mvp;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.FlatRoundButton;

public class GuideMeHomeView_ViewBinding implements Unbinder {
  private GuideMeHomeView target;

  /**
   * This reference is kept so that unbind can remove the click listener it installed.
   */
  private View addPoiButton;

  public GuideMeHomeView_ViewBinding(GuideMeHomeView target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.scrolling_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mNoPoisText = Utils.findRequiredViewAsType(source, R.id.no_poi_textview, "field 'mNoPoisText'", TextView.class);
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.activity_header, "field 'mHeader'", ActivityHeader.class);
    target.mActionButton = Utils.findRequiredViewAsType(source, R.id.action, "field 'mActionButton'", FlatRoundButton.class);
    addPoiButton = Utils.findRequiredView(source, R.id.container_first_option, "method 'addPoi'");
    // DebouncingOnClickListener drops clicks that arrive too close together, so a rapid double tap
    // starts only one add screen.
    addPoiButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addPoi();
      }
    });
  }

  @Override
  public void unbind() {
    GuideMeHomeView target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mNoPoisText = null;
    target.mHeader = null;
    target.mActionButton = null;

    addPoiButton.setOnClickListener(null);
    addPoiButton = null;
  }
}
