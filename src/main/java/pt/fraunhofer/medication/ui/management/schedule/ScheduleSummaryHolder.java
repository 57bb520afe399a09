/*
 * Binds one schedule pair into a read-only summary row. bindPlain passes the pair to the inherited
 * bind with no listeners. bindItem sets a medium background, the formatted time in the primary
 * color, and the day label on the right.
 */
package pt.fraunhofer.medication.ui.management.schedule;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.view.View;

import pt.fraunhofer.agenda.domain.recurrence.schedules.Schedule;
import pt.fraunhofer.medication.R;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder;

/**
 * Read-only schedule row for MODE_SUMMARY: the time in the primary color and the day on
 * the right in bold.
 */
public class ScheduleSummaryHolder extends ListItemHolder<Pair<Schedule, String>> {

    public ScheduleSummaryHolder(View view) {
        super(view);
    }

    public void bindPlain(Pair<Schedule, String> schedule) {
        super.bind(schedule, null, null, null, null);
    }

    @Override
    public void bindItem(Pair<Schedule, String> schedule) {
        final Context context = itemView.getContext();
        // Colors and typeface are set on every bind so a recycled view does not keep another row's
        // styling.
        itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.medium_background_color));

        mainText.setText(schedule.first.formatTime(itemView.getContext()));

        mainText.setTextColor(ContextCompat.getColor(context, R.color.primary_color));

        // Unlike the editable row, an empty but non-null day still shows rightText. Only null
        // hides it.
        if (schedule.second != null) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(schedule.second);

            rightText.setTextColor(ContextCompat.getColor(context, R.color.text_color));
            rightText.setTypeface(null, Typeface.BOLD);
        } else {
            rightText.setVisibility(View.GONE);
        }

        // subText is hidden on every bind because this row puts the day in rightText.
        subText.setVisibility(View.GONE);
    }
}
