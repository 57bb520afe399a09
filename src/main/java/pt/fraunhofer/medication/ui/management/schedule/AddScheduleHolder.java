/*
 * Row for adding a schedule, built on the shared add-field row. reset() fills the inherited icon
 * and text views with a tinted large add icon and the add-schedules label.
 */
package pt.fraunhofer.medication.ui.management.schedule;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

import pt.fraunhofer.medication.R;
import pt.fraunhofer.smartcompanion.lib.views.recycler.AddFieldHolder;

public class AddScheduleHolder extends AddFieldHolder {

    public AddScheduleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void reset() {
        final Context context = itemView.getContext();

        // The drawable is wrapped so the DrawableCompat tint calls also work on older platform
        // versions. SRC_IN keeps the icon's shape and replaces its colors with the state list, so
        // it follows the row's pressed state.
        Drawable add = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_add_schedule_large));
        DrawableCompat.setTintList(add, ContextCompat.getColorStateList(context, R.color.details_add_image_text_selector));
        DrawableCompat.setTintMode(add, PorterDuff.Mode.SRC_IN);

        this.icon.setImageDrawable(add);
        this.text.setText(R.string.medication_add_schedules);
    }
}
