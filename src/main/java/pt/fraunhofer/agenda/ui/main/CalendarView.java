/*
 * Screen operations the presenter calls: adapter access, weekday labels, width, scrolling to
 * today, and opening day, week, month or new-appointment screens.
 */
package pt.fraunhofer.agenda.ui.main;

import java.util.Calendar;

public interface CalendarView {
    CalendarWeekAdapter getWeekAdapter();

    void scrollToToday();

    String getWeekdayLabel(int dayOfWeek);

    int getViewWidth();

    void openNewAppointment(long millis);

    void showDay(Calendar cal);

    void showWeek(Calendar cal);

    void showMonth(Calendar cal);
}
