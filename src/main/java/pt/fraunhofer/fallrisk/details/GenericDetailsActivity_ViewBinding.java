/*
 * Connects the view fields of GenericDetailsActivity to the views of its inflated layout, and
 * later releases them. The constructor looks up each id under the given root view and assigns the
 * view to the matching field. unbind then sets every one of those fields back to null.
 * ButterKnife.bind in the activity finds this class through the _ViewBinding suffix added to the
 * activity's class name.
 */
package pt.fraunhofer.fallrisk.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatMeter;

public class GenericDetailsActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. unbind sets it to null, which is how a second unbind
     * call is detected.
     */
    private GenericDetailsActivity activity;

    public GenericDetailsActivity_ViewBinding(GenericDetailsActivity activity, View source) {
        this.activity = activity;

        // findRequiredViewAsType throws when an id is missing from the layout or its view has a
        // different type, and the quoted field name goes into that error message. Every field is
        // required, so a layout lacking any of these ids fails during binding rather than later.
        activity.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mHeaderTitle'", TextView.class);
        activity.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
        activity.mFlatMeter = Utils.findRequiredViewAsType(source, R.id.meter_element, "field 'mFlatMeter'", FlatMeter.class);
        activity.mMainDetailsValue = Utils.findRequiredViewAsType(source, R.id.main_details_value, "field 'mMainDetailsValue'", TextView.class);
        activity.mMainDetailsObjective = Utils.findRequiredViewAsType(source, R.id.main_details_objective, "field 'mMainDetailsObjective'", TextView.class);
        activity.mSecondaryDetails = Utils.findRequiredViewAsType(source, R.id.secondary_details, "field 'mSecondaryDetails'", LinearLayout.class);
        activity.mFirstRowLabel = Utils.findRequiredViewAsType(source, R.id.row_one_label, "field 'mFirstRowLabel'", TextView.class);
        activity.mFirstRowValue = Utils.findRequiredViewAsType(source, R.id.row_one_time, "field 'mFirstRowValue'", TextView.class);
        activity.mSecondRowLabel = Utils.findRequiredViewAsType(source, R.id.row_two_label, "field 'mSecondRowLabel'", TextView.class);
        activity.mSecondRowValue = Utils.findRequiredViewAsType(source, R.id.row_two_time, "field 'mSecondRowValue'", TextView.class);
        activity.mThirdRow = Utils.findRequiredViewAsType(source, R.id.row_three, "field 'mThirdRow'", RelativeLayout.class);
        activity.mThirdRowLabel = Utils.findRequiredViewAsType(source, R.id.row_three_label, "field 'mThirdRowLabel'", TextView.class);
        activity.mThirdRowValue = Utils.findRequiredViewAsType(source, R.id.row_three_time, "field 'mThirdRowValue'", TextView.class);
        activity.mGoalRow = Utils.findRequiredViewAsType(source, R.id.goal_row, "field 'mGoalRow'", RelativeLayout.class);
        activity.mGoalValue = Utils.findRequiredViewAsType(source, R.id.goal_value, "field 'mGoalValue'", TextView.class);
    }

    @Override
    public void unbind() {
        // The reference is read and cleared before the fields are nulled, so a repeat call throws
        // IllegalStateException instead of clearing a second time.
        GenericDetailsActivity target = activity;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        activity = null;

        // After this every view field on the activity is null, so no show method may run once the
        // bindings are cleared.
        target.mHeaderTitle = null;
        target.mImage = null;
        target.mFlatMeter = null;
        target.mMainDetailsValue = null;
        target.mMainDetailsObjective = null;
        target.mSecondaryDetails = null;
        target.mFirstRowLabel = null;
        target.mFirstRowValue = null;
        target.mSecondRowLabel = null;
        target.mSecondRowValue = null;
        target.mThirdRow = null;
        target.mThirdRowLabel = null;
        target.mThirdRowValue = null;
        target.mGoalRow = null;
        target.mGoalValue = null;
    }
}
