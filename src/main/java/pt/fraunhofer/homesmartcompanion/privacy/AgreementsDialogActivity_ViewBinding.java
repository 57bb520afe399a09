/*
 * Fills the three view fields of AgreementsDialogActivity from a root view and clears them again
 * on unbind. Each lookup requires the view to exist with the stated type and throws otherwise.
 * unbind works only once: a second call finds target null and throws IllegalStateException.
 */
package pt.fraunhofer.homesmartcompanion.privacy;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.camera.SwipeControlViewPager;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public class AgreementsDialogActivity_ViewBinding implements Unbinder {
  private AgreementsDialogActivity target;

  public AgreementsDialogActivity_ViewBinding(AgreementsDialogActivity target, View source) {
    this.target = target;

    target.mLayoutAcceptDecline = Utils.findRequiredViewAsType(source, R.id.layoutAcceptDecline, "field 'mLayoutAcceptDecline'", LinearLayout.class);
    target.mActionButtonPrevNext = Utils.findRequiredViewAsType(source, R.id.actionButtonPreviousNext, "field 'mActionButtonPrevNext'", FlatButton.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", SwipeControlViewPager.class);
  }

  @Override
  public void unbind() {
    AgreementsDialogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated unbind fail.
    this.target = null;

    target.mLayoutAcceptDecline = null;
    target.mActionButtonPrevNext = null;
    target.mViewPager = null;
  }
}
