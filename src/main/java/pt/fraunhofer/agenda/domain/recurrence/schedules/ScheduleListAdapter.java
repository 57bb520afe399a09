/*
 * Shows a list of Schedule entries between a header row and an add row, and keeps that list sorted
 * as times are added. Adapter positions map as follows: 0 is the header, 1..n are schedules at
 * list index position - 1, and n + 1 is the add row, so getItemCount, getItemViewType,
 * onBindViewHolder and removeSchedule all shift by one. The add row asks the activity for a time;
 * the activity passes the result to addSchedule, which inserts it in order or reports a duplicate
 * back through the activity. The list passed in is edited in place and returned as is by
 * getSchedules.
 */
package pt.fraunhofer.agenda.domain.recurrence.schedules;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pt.fraunhofer.agenda.R;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.FlatRoundButton;

public class ScheduleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "a";

    /**
     * Shared with the activity, not copied; every add and remove here changes what save returns.
     */
    private final ArrayList<Schedule> schedules;
    private final RecurrenceScheduleActivity activity;

    public ScheduleListAdapter(final ArrayList<Schedule> schedules, final RecurrenceScheduleActivity activity) {
        this.schedules = schedules;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View inflate;
        // View types match getItemViewType: 0 is the header, 1 a schedule, 2 the add row.
        switch (viewType){
            case 0:
                inflate = inflater.inflate(R.layout.enhanced_list_section_header, parent, false);
                return new HeaderHolder(inflate);
            case 1:
                inflate = inflater.inflate(R.layout.details_detail_item, parent, false);
                return new ScheduleItemHolder(inflate);
            case 2:
                inflate = inflater.inflate(R.layout.details_add_item, parent, false);
                return new AddFieldHolder(inflate);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // With two schedules, position 0 binds the header, 3 the add row, and 1 and 2 bind list
        // indices 0 and 1.
        if(position == 0){
            ((HeaderHolder) holder).bindHeader();
        }else if(position == schedules.size()+1){
            ((AddFieldHolder) holder).bind(activity);
        } else {
            ((ScheduleItemHolder)holder).bind(activity.getBaseContext(), schedules.get(position - 1), this);
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows, header and add row, so an empty list still shows 2 items.
        return schedules.size() + 2;
    }

    @Override
    public int getItemViewType(final int position) {
        if (position == 0) {
            return 0;
        } else if (position > 0 && position<=schedules.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        public HeaderHolder(final View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

        public void bindHeader() {
            textView.setText(R.string.intake_schedules);
        }
    }

    public static class ScheduleItemHolder extends RecyclerView.ViewHolder {
        private final TextView fieldName;
        private final View fieldValue;
        private final View action1;
        private final FlatRoundButton action2;

        public ScheduleItemHolder(final View itemView) {
            super(itemView);
            fieldName = (TextView) itemView.findViewById(R.id.field_name);
            fieldValue = itemView.findViewById(R.id.field_value);
            action1 = itemView.findViewById(R.id.action1);
            action2 = (FlatRoundButton) itemView.findViewById(R.id.action2);
        }

        /**
         * Hides the secondary action and the value, leaving the formatted time and a delete
         * button.
         */
        public void bind(final Context context, final Schedule schedule, final ScheduleListAdapter adapter) {
            action1.setVisibility(View.GONE);
            fieldValue.setVisibility(View.GONE);
            action2.setIconResource(context, R.drawable.ic_delete);
            fieldName.setText(schedule.formatTime(context));
            action2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Reads the position at click time rather than at bind time, so the row
                    // deletes the right entry after earlier rows were removed; NO_POSITION means
                    // the row is being removed or not yet laid out.
                    final int adapterPosition = getAdapterPosition();
                    if(adapterPosition != RecyclerView.NO_POSITION) {
                        adapter.removeSchedule(adapterPosition);
                    }
                }
            });
        }
    }

    public static class AddFieldHolder extends RecyclerView.ViewHolder {

        private final View container;
        private final ImageView icon;
        private final TextView text;

        public AddFieldHolder(final View v) {
            super(v);

            container = v.findViewById(R.id.add_field_container);
            icon = (ImageView) v.findViewById(R.id.add_field_icon);
            text = (TextView) v.findViewById(R.id.add_field_text);
        }

        public void bind(final RecurrenceScheduleActivity activity) {

            // Wraps the drawable so tinting goes through DrawableCompat; SRC_IN paints the icon's
            // shape in the color the selector picks.
            final Drawable mutated = DrawableCompat.wrap(ContextCompat.getDrawable(activity, R.drawable.ic_add_schedule_large));
            DrawableCompat.setTintList(mutated, ContextCompat.getColorStateList(activity, R.color.details_add_image_text_selector));
            DrawableCompat.setTintMode(mutated, PorterDuff.Mode.SRC_IN);
            icon.setImageDrawable(mutated);
            text.setText(R.string.add_schedules);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    activity.showHourDialog();
                }
            });
        }
    }

    private void removeSchedule(final int adapterPosition) {
        // Position minus one skips the header row; only the removed row is animated out.
        schedules.remove(adapterPosition - 1);
        notifyItemRemoved(adapterPosition);
    }

    /**
     * Assumes the list is ascending. It walks while entries are smaller, counting them; the first
     * larger entry stops the walk; an equal entry sets index to -1, and the walk then stops or
     * sets -1 again. Example: with 08:00 and 12:00, adding 10:00 gives index 1, inserted between
     * them at adapter position 2; adding 12:00 ends at -1 and the duplicate dialog opens instead.
     */
    public void addSchedule(Schedule schedule) {
        AppLog.logDebugWithTag(TAG, "addSchedule() called with: schedule = [" + schedule + "]");
        int index=0;
        for (final Schedule arraySchedule : schedules) {
            final int comparison = arraySchedule.compareToSchedule(schedule);
            if(comparison == 1) break;
            index = comparison == -1? index + 1 : -1;
        }
        if(index != -1) {
            schedules.add(index, schedule);
            // Plus one for the header row.
            notifyItemInserted(index + 1);
        } else {
            activity.showRepeatedScheduleInfo();
        }
    }

    public ArrayList<Schedule> getSchedules() {
        return schedules;
    }
}
