/*
 * ButterKnife binding that looks up the overview's views in a source view, stores them in the
 * activity's fields and wires its three click handlers through debouncing listeners. unbind
 * reverses this once, clearing the fields and listeners; a second call throws.
 */
package pt.fraunhofer.guide_me.ui.poi_overview.mvp;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class PoiOverviewView_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which makes any later unbind call fail.
   */
  private PoiOverviewView target;

  private View walkingElementView;

  private View cyclingElementView;

  private View optionsView;

  /**
   * findRequiredView and findRequiredViewAsType throw when an id is missing and use the
   * description strings in the error message, so every listed view must exist in the layout passed
   * in.
   */
  public PoiOverviewView_ViewBinding(final PoiOverviewView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.walking_element, "field 'mWalkingElement' and method 'onWalkingClick'");
    target.mWalkingElement = Utils.castView(view, R.id.walking_element, "field 'mWalkingElement'", FlatOptionListElement.class);
    walkingElementView = view;
    // The debouncing listener drops a quick repeat click, so a double tap does not start
    // navigation twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWalkingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.biking_element, "field 'mCyclingElement' and method 'onCyclingClick'");
    target.mCyclingElement = Utils.castView(view, R.id.biking_element, "field 'mCyclingElement'", FlatOptionListElement.class);
    cyclingElementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCyclingClick();
      }
    });
    target.mPoiImage = Utils.findRequiredViewAsType(source, R.id.poi_image, "field 'mPoiImage'", ImageView.class);
    target.mDestinationAddressTextView = Utils.findRequiredViewAsType(source, R.id.destination_address, "field 'mDestinationAddressTextView'", TextView.class);
    target.mLoadingElement = Utils.findRequiredViewAsType(source, R.id.loading_container, "field 'mLoadingElement'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'mScrollView'", ScrollView.class);
    target.mUnableToCalculate = Utils.findRequiredViewAsType(source, R.id.unable_to_calculate, "field 'mUnableToCalculate'", TextView.class);
    // The options button gets only a listener; it has no field in the activity.
    view = Utils.findRequiredView(source, R.id.options, "method 'onOptionsClick'");
    optionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOptionsClick();
      }
    });
  }

  @Override
  public void unbind() {
    PoiOverviewView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its references to the views.
    target.mWalkingElement = null;
    target.mCyclingElement = null;
    target.mPoiImage = null;
    target.mDestinationAddressTextView = null;
    target.mLoadingElement = null;
    target.mScrollView = null;
    target.mUnableToCalculate = null;

    // Removing the listeners breaks the link from each view back to the activity through the
    // anonymous classes.
    walkingElementView.setOnClickListener(null);
    walkingElementView = null;
    cyclingElementView.setOnClickListener(null);
    cyclingElementView = null;
    optionsView.setOnClickListener(null);
    optionsView = null;
  }
}
