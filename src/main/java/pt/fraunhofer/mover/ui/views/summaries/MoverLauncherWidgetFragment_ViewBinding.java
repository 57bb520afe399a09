/*
 * ButterKnife view binding for MoverLauncherWidgetFragment: the constructor fills its three
 * @BindView fields from the inflated view, and unbind clears them again.
 */
package pt.fraunhofer.mover.ui.views.summaries;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

public class MoverLauncherWidgetFragment_ViewBinding implements Unbinder {
    private MoverLauncherWidgetFragment target;

    public MoverLauncherWidgetFragment_ViewBinding(MoverLauncherWidgetFragment target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the id is missing or the view has a different
        // type.
        target.mGoalTypeIcon = Utils.findRequiredViewAsType(source, R.id.goal_type_icon, "field 'mGoalTypeIcon'", ImageView.class);
        target.mGoalProgressBar = Utils.findRequiredViewAsType(source, R.id.goal_progress_bar, "field 'mGoalProgressBar'", ProgressBar.class);
        target.mGoalLabel = Utils.findRequiredViewAsType(source, R.id.goal_label, "field 'mGoalLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        MoverLauncherWidgetFragment target = this.target;
        // Unbinding works once; the target is cleared first, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGoalTypeIcon = null;
        target.mGoalProgressBar = null;
        target.mGoalLabel = null;
    }
}
