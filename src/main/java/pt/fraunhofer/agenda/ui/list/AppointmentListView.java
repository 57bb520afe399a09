/*
 * Callbacks that AppointmentsPresenter drives: it pushes the shown date to the navigator, switches
 * between loading, list and empty states, sets the title and hands over the loaded appointments.
 */
package pt.fraunhofer.agenda.ui.list;

import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelAppointment;

public interface AppointmentListView {
    void setDayDate(int year, int month, int day);
    void setWeekDate(int year, int month, int day);
    void setMonthDate(int year, int month, int day);
    void showLoading();
    void showList();
    void showEmpty();
    void openNewAppointment(long eventTime);
    void showDayTitle();
    void showWeekTitle();
    void showMonthTitle();
    void showAppointments(List<EventModelAppointment> events, int viewType);
}
