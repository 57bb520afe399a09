/*
 * Styles a calendar day cell, meaning its container view and the day's number TextView, from the
 * Day's flags. applyDayState picks one of seven styles: selected first, then today, then outside
 * the month, then a normal day. Each of the last three is split by whether the day has
 * appointments. It needs day.getDayView() to be set, as populateDayViews does before its first
 * call. applySelectionToAll applies the same selected or normal state to a group of containers
 * tagged with their Day.
 */
package pt.fraunhofer.agenda.ui.main;

import android.support.v4.content.ContextCompat;
import android.view.View;

import pt.fraunhofer.agenda.R;
import pt.fraunhofer.agenda.domain.pojo.Day;

public class DayViewStyler {

    /**
     * Each container's tag must be a Day. With isSelected false, each cell returns to its own
     * normal style rather than one shared look.
     */
    public static void applySelectionToAll(Iterable<View> containers, boolean isSelected) {
        for (final View container : containers) {
            final Day day = (Day) container.getTag();
            DayViewStyler.applyDayState(container, day, isSelected);
        }
    }

    /**
     * Main entry point. Based on a {@link Day}, apply a normal
     * state, selected state.
     */
    public static void applyDayState(View container, Day day, boolean isSelected) {

        // Selection overrides every other flag, so a selected today looks the same as any other
        // selected day.
        if (isSelected) {
            applySelectedDayStyle(container, day);
        } else {

            /*
               * Normal state, need to apply style according to what type of
               * day it is.
               */

            if (day.isToday()) {
                // Today is checked before isOutsideMonth, so a today that falls outside the month
                // still gets the current-day style.
                if (day.hasAppointments()) {
                    applyCurrentDayAppointmentStyle(container, day);
                } else {
                    applyCurrentDayStyle(container, day);
                }
            } else if (day.isOutsideMonth()) {
                if (day.hasAppointments()) {
                    applyMediumAppointmentDayStyle(container, day);
                } else {
                    applyMediumPlainDayStyle(container, day);
                }
            } else {
                if (day.hasAppointments()) {
                    applyAppointmentDayStyle(container, day);
                } else {
                    applyPlainDayStyle(container, day);
                }
            }
        }
    }

    /**
     * Both current-day styles put the agenda_calendar_current_day_normal drawable on the
     * container; they differ only in the number's background and text colour.
     */
    private static void applyCurrentDayStyle(View container, Day day) {
        container.setBackgroundResource(R.drawable.agenda_calendar_current_day_normal);
        day.getDayView().setBackgroundResource(R.color.background_color);
        day.getDayView().setTextColor(ContextCompat.getColor(container.getContext(), R.color.text_color));
    }

    private static void applyCurrentDayAppointmentStyle(View container, Day day) {
        container.setBackgroundResource(R.drawable.agenda_calendar_current_day_normal);
        day.getDayView().setBackgroundResource(R.drawable.agenda_calendar_appointment);
        day.getDayView().setTextColor(ContextCompat.getColor(container.getContext(), android.R.color.white));
    }

    /**
     * Plain and appointment days keep the regular background on the container; only the number's
     * background and text colour change.
     */
    private static void applyPlainDayStyle(View container, Day day) {
        applyDayColors(container, day, R.color.background_color, R.color.background_color, R.color.text_color);
    }

    private static void applyAppointmentDayStyle(View container, Day day) {
        applyDayColors(container, day, R.color.background_color, R.drawable.agenda_calendar_appointment, android.R.color.white);
    }

    /**
     * setBackgroundResource accepts a colour or a drawable id, so dayBackgroundColor may be
     * either. dayTextColor must be a colour id because it goes through ContextCompat.getColor.
     */
    private static void applyDayColors(View container, Day day, int containerBackgroundColor, int dayBackgroundColor, int dayTextColor) {
        container.setBackgroundResource(containerBackgroundColor);
        day.getDayView().setBackgroundResource(dayBackgroundColor);
        day.getDayView().setTextColor(ContextCompat.getColor(container.getContext(), dayTextColor));
    }

    /**
     * Outside-month days use the medium background with grey text or a grey appointment marker,
     * which mutes them against days inside the month.
     */
    private static void applyMediumPlainDayStyle(View container, Day day) {
        container.setBackgroundResource(R.color.medium_background_color);
        day.getDayView().setBackgroundResource(R.color.medium_background_color);
        day.getDayView().setTextColor(ContextCompat.getColor(container.getContext(), R.color.secondary_grey));
    }

    private static void applyMediumAppointmentDayStyle(View container, Day day) {
        container.setBackgroundResource(R.color.medium_background_color);
        day.getDayView().setBackgroundResource(R.drawable.agenda_calendar_appointment_grey);
        day.getDayView().setTextColor(ContextCompat.getColor(container.getContext(), android.R.color.white));
    }

    /**
     * Container and number share the selection colour, so the whole cell reads as one highlighted
     * block.
     */
    private static void applySelectedDayStyle(View container, Day day) {
        container.setBackgroundResource(R.color.calendar_selection);
        day.getDayView().setBackgroundResource(R.color.calendar_selection);
        day.getDayView().setTextColor(ContextCompat.getColor(container.getContext(), R.color.button_text_selected_color));
    }

}
