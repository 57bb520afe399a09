/*
 * Shows appointments in a RecyclerView, one row each with the description, a time line and an
 * optional reminder icon. The list, the view type code, the context and the formats are replaced
 * together by setAppointments, and every bind reads them, so rows render in the style of the
 * latest call; until that call the list is empty.
 */
package pt.fraunhofer.agenda.ui.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.fraunhofer.agenda.R;
import pt.fraunhofer.agenda.domain.event.EventModelAppointment;
import pt.fraunhofer.agenda.ui.appointment.AppointmentActivity;
import pt.fraunhofer.smartcompanion.lib.views.FlatRoundButton;

public class AppointmentsAdapter extends RecyclerView.Adapter<AppointmentsAdapter.AppointmentViewHolder> {
    private List<EventModelAppointment> appointments;
    /**
     * View type code passed on to each bind, where it picks between the start-and-end time line
     * and the day-plus-start-time line.
     */
    private int dateMode;
    /**
     * Built only for the week and month view types; the day layout in bind never reads it.
     */
    private SimpleDateFormat dayFormat;
    private DateFormat timeFormat;
    private Context context;

    @Override
    public AppointmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_detail_item, parent, false);
        return new AppointmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppointmentViewHolder holder, int position) {
        if (appointments != null) holder.bind(appointments.get(position), dayFormat, timeFormat, context, dateMode);
    }

    @Override
    public int getItemCount() {
        return appointments != null ? appointments.size() : 0;
    }

    public void setAppointments(List<EventModelAppointment> appointments, int viewType, Context context) {
        this.appointments = appointments;
        this.dateMode = viewType;
        this.context = context;
        // Month (657) and week (707) views also show the day of each appointment
        if (dateMode == 657 || dateMode == 707) {
            this.dayFormat = new SimpleDateFormat("EEE, dd", Locale.getDefault());
        }
        // Follows the device's 12- or 24-hour setting, so the same start can read 14:30 or 2:30
        // PM.
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    public static class AppointmentViewHolder extends RecyclerView.ViewHolder {
        private final View content;
        private final TextView nameView;
        private final TextView valueView;
        private final View secondaryAction;
        private final FlatRoundButton reminderButton;

        public AppointmentViewHolder(View itemView) {
            super(itemView);

            content = itemView.findViewById(R.id.element_content);

            nameView = (TextView) itemView.findViewById(R.id.field_name);
            nameView.setTypeface(null, Typeface.BOLD);

            valueView = (TextView) itemView.findViewById(R.id.field_value);
            valueView.setTypeface(null, Typeface.NORMAL);

            secondaryAction = itemView.findViewById(R.id.action1);

            reminderButton = (FlatRoundButton) itemView.findViewById(R.id.action2);
        }

        /**
         * Rows are recycled, so each bind sets every view state it touches, including both
         * reminder visibilities and a fresh click listener for this appointment. Example for week
         * view: a start on Wednesday the 10th at 14:30 reads as Wed, 10 - 14:30 under the pattern
         * EEE, dd, with the day name taken from the default locale.
         */
        public void bind(final EventModelAppointment appointment, SimpleDateFormat dayFormat, DateFormat timeFormat, final Context context, int viewType) {
            secondaryAction.setVisibility(View.GONE);
            nameView.setText(appointment.getAppointmentDescription());
            Date start = new Date(appointment.getEventTime());
            Date end = new Date(appointment.getEventEndTime());
            String dateAsString;
            // Day view (353) shows start and end time
            if (viewType == 353) dateAsString = timeFormat.format(start) + " - " + timeFormat.format(end);
            else dateAsString = dayFormat.format(start) + " - " + timeFormat.format(start);
            valueView.setText(dateAsString);
            // -1 marks an appointment without a reminder; any other value shows the reminder icon
            // with the button's background cleared.
            final long reminder = appointment.getAppointmentReminder();
            if (reminder != -1) {
                reminderButton.setVisibility(View.VISIBLE);
                reminderButton.setImageResource(R.drawable.ic_reminder);
                reminderButton.setBackground(null);
            } else {
                reminderButton.setVisibility(View.GONE);
            }

            // Uses the context given to setAppointments to open the detail screen for this row's
            // appointment.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = AppointmentActivity.createIntent(context, appointment);
                    context.startActivity(intent);
                }
            });
        }
    }
}
