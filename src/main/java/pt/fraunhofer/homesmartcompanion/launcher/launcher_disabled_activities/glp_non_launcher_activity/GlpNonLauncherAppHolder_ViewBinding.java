/*
 * Fills the holder's three view fields from its item layout and clears them again on unbind.
 */
package pt.fraunhofer.homesmartcompanion.launcher.launcher_disabled_activities.glp_non_launcher_activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

public class GlpNonLauncherAppHolder_ViewBinding implements Unbinder {
  private GlpNonLauncherAppHolder target;

  public GlpNonLauncherAppHolder_ViewBinding(GlpNonLauncherAppHolder target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view is of another type, so the item
    // layout must provide label, notifications and icon.
    target.mLabel = Utils.findRequiredViewAsType(source, R.id.label, "field 'mLabel'", TextView.class);
    target.mNotifications = Utils.findRequiredViewAsType(source, R.id.notifications, "field 'mNotifications'", TextView.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    GlpNonLauncherAppHolder target = this.target;
    // target is nulled on the first call, so a second unbind is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLabel = null;
    target.mNotifications = null;
    target.mIcon = null;
  }
}
