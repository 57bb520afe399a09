/*
 * Editable schedule row that shows the schedule's formatted time, a delete icon on the first
 * action button, and the day label below when there is one. bindWithListener passes the pair to
 * the inherited bind, with the listener in the Action1 slot. bindItem casts the item back to the
 * pair and fills the views.
 */
package pt.fraunhofer.medication.ui.management.schedule;

import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import pt.fraunhofer.agenda.domain.recurrence.schedules.Schedule;
import pt.fraunhofer.medication.R;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder;

public class ScheduleHolder extends ListItemHolder {
    public ScheduleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(final Object item) {
        // Unchecked cast. The raw base type delivers Object, and a non-Pair item fails here.
        bindSchedule((Pair<Schedule, String>) item);
    }

    public void bindWithListener(final Pair<Schedule, String> schedule, final Action1Listener<Pair<Schedule, String>> listener) {
        super.bind(schedule, null, null, listener, null);
    }

    public void bindSchedule(final Pair<Schedule, String> schedule) {
        actionButton1.setVisibility(View.VISIBLE);
        actionButton1.setImageResource(R.drawable.ic_delete);

        mainText.setVisibility(View.VISIBLE);
        mainText.setText(schedule.first.formatTime(itemView.getContext()));
        // Long formatted times are cut with an ellipsis at the end.
        mainText.setEllipsize(TextUtils.TruncateAt.END);

        // The day shows only when non-null and non-empty. Otherwise subText is hidden.
        if (schedule.second != null && !schedule.second.isEmpty()) {
            subText.setVisibility(View.VISIBLE);
            subText.setText(schedule.second);
        } else {
            subText.setVisibility(View.GONE);
        }

        // rightText is hidden because this row shows the day in subText.
        rightText.setVisibility(View.GONE);
    }
}
