/*
 * Declares the appointment operations the agenda relies on: marking which days in a range have
 * appointments, listing or matching appointments in a time window, deleting one or every instance,
 * creating, and updating one instance, the following instances or the whole series.
 */
package pt.fraunhofer.agenda.domain;

import android.util.SparseBooleanArray;

import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelAppointment;

public interface AppointmentStore {

    SparseBooleanArray getEventDays(long startDay, long endDay);

    EventModelAppointment findMatchingAppointment(EventModelAppointment appointment);

    List<EventModelAppointment> getAppointments(long eventTime, long eventEndTime);

    void deleteAppointment(EventModelAppointment appointment);

    void deleteAllInstances(EventModelAppointment appointment);

    boolean createAppointment(EventModelAppointment appointment);

    boolean updateSeries(EventModelAppointment appointment);

    boolean updateSingleInstance(EventModelAppointment appointment);

    boolean updateFollowingInstances(EventModelAppointment appointment);
}
