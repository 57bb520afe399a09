/*
 * Connects the back-card fragment's annotated fields and click handler to views in its inflated
 * layout, and undoes that on unbind. The constructor looks up each required view by id and assigns
 * it to the matching fragment field, then installs a debounced click listener on the back button.
 * unbind clears those fields and that listener. The instance holds the fragment as target until
 * unbind, and any later unbind throws.
 */
package pt.fraunhofer.activitylevel.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

public class ActivityLevelCardBackFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind sets it to null, which marks the binding as
   * cleared.
   */
  private ActivityLevelCardBackFragment target;

  /**
   * Kept so that unbind can remove the click listener installed on it.
   */
  private View backButton;

  public ActivityLevelCardBackFragment_ViewBinding(final ActivityLevelCardBackFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is not in the inflated layout, and the quoted text names
    // the field in that error. The typed variant below also checks the view's class.
    target.mMetric1Container = Utils.findRequiredView(source, R.id.metric1_container, "field 'mMetric1Container'");
    target.mMetric1Icon = Utils.findRequiredViewAsType(source, R.id.metric1_icon, "field 'mMetric1Icon'", ImageView.class);
    target.mMetric1ValueView = Utils.findRequiredViewAsType(source, R.id.metric1_value, "field 'mMetric1ValueView'", TextView.class);
    target.mMetric1UnitsView = Utils.findRequiredViewAsType(source, R.id.metric1_units, "field 'mMetric1UnitsView'", TextView.class);
    target.mMetric2Container = Utils.findRequiredView(source, R.id.metric2_container, "field 'mMetric2Container'");
    target.mMetric2Icon = Utils.findRequiredViewAsType(source, R.id.metric2_icon, "field 'mMetric2Icon'", ImageView.class);
    target.mMetric2ValueView = Utils.findRequiredViewAsType(source, R.id.metric2_value, "field 'mMetric2ValueView'", TextView.class);
    target.mMetric2UnitsView = Utils.findRequiredViewAsType(source, R.id.metric2_units, "field 'mMetric2UnitsView'", TextView.class);
    target.mMetric3Container = Utils.findRequiredView(source, R.id.metric3_container, "field 'mMetric3Container'");
    target.mMetric3Icon = Utils.findRequiredViewAsType(source, R.id.metric3_icon, "field 'mMetric3Icon'", ImageView.class);
    target.mMetric3ValueView = Utils.findRequiredViewAsType(source, R.id.metric3_value, "field 'mMetric3ValueView'", TextView.class);
    target.mMetric3UnitsView = Utils.findRequiredViewAsType(source, R.id.metric3_units, "field 'mMetric3UnitsView'", TextView.class);
    target.mMetric4Container = Utils.findRequiredView(source, R.id.metric4_container, "field 'mMetric4Container'");
    target.mMetric4Icon = Utils.findRequiredViewAsType(source, R.id.metric4_icon, "field 'mMetric4Icon'", ImageView.class);
    target.mMetric4ValueView = Utils.findRequiredViewAsType(source, R.id.metric4_value, "field 'mMetric4ValueView'", TextView.class);
    target.mMetric4UnitsView = Utils.findRequiredViewAsType(source, R.id.metric4_units, "field 'mMetric4UnitsView'", TextView.class);
    // In slot 5 the icon is looked up before the container; each lookup is independent of the
    // others, so the order has no effect.
    target.mMetric5Icon = Utils.findRequiredViewAsType(source, R.id.metric5_icon, "field 'mMetric5Icon'", ImageView.class);
    target.mMetric5Container = Utils.findRequiredView(source, R.id.metric5_container, "field 'mMetric5Container'");
    target.mMetric5ValueView = Utils.findRequiredViewAsType(source, R.id.metric5_value, "field 'mMetric5ValueView'", TextView.class);
    target.mMetric5UnitsView = Utils.findRequiredViewAsType(source, R.id.metric5_units, "field 'mMetric5UnitsView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    backButton = view;
    // DebouncingOnClickListener ignores clicks that arrive right after one it has just dispatched,
    // so a quick double tap calls onBackClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityLevelCardBackFragment target = this.target;
    // Guards against a second unbind; the fragment avoids that by nulling its unbinder after the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so any later unbind hits the check above.
    this.target = null;

    target.mMetric1Container = null;
    target.mMetric1Icon = null;
    target.mMetric1ValueView = null;
    target.mMetric1UnitsView = null;
    target.mMetric2Container = null;
    target.mMetric2Icon = null;
    target.mMetric2ValueView = null;
    target.mMetric2UnitsView = null;
    target.mMetric3Container = null;
    target.mMetric3Icon = null;
    target.mMetric3ValueView = null;
    target.mMetric3UnitsView = null;
    target.mMetric4Container = null;
    target.mMetric4Icon = null;
    target.mMetric4ValueView = null;
    target.mMetric4UnitsView = null;
    target.mMetric5Icon = null;
    target.mMetric5Container = null;
    target.mMetric5ValueView = null;
    target.mMetric5UnitsView = null;

    // Removing the listener drops the view's reference to the fragment, which the anonymous
    // listener captured.
    backButton.setOnClickListener(null);
    backButton = null;
  }
}
