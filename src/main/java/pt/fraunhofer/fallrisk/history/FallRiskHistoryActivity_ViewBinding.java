/*
 * Binds the activity's title TextView from the view tree and clears it again on unbind. The
 * constructor throws if no TextView with the id title exists, and unbind may run only once, since
 * a second call throws IllegalStateException.
 */
package pt.fraunhofer.fallrisk.history;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

public class FallRiskHistoryActivity_ViewBinding implements Unbinder {
  private FallRiskHistoryActivity target;

  public FallRiskHistoryActivity_ViewBinding(FallRiskHistoryActivity target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    FallRiskHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
  }
}
