/*
 * Holds one process-wide set of agenda collaborators: the calendar settings, the host facade, the
 * appointment store and the reminder factory. getInstance creates the single object on first use
 * and setDependencies fills all four at once. The getters then hand them out, so setDependencies
 * has to run before any getter or the getter returns null.
 */
package pt.fraunhofer.agenda;

import pt.fraunhofer.agenda.domain.AgendaFacade;
import pt.fraunhofer.agenda.domain.AppointmentStore;
import pt.fraunhofer.agenda.domain.CalendarSettings;
import pt.fraunhofer.agenda.domain.service.ReminderFactory;

public final class AgendaDependencies {

    private CalendarSettings calendarSettings;
    private AgendaFacade agendaFacade;
    private AppointmentStore appointmentStore;
    private ReminderFactory reminderFactory;

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static AgendaDependencies instance;

    public static synchronized AgendaDependencies getInstance() {
        if (instance == null) {
            instance = new AgendaDependencies();
        }
        return instance;
    }


    private AgendaDependencies() {
    }

    /**
     * Replaces all four references together; a later call overwrites the earlier ones, and passing
     * null clears that dependency.
     */
    public void setDependencies(CalendarSettings calendarSettings,
                                AgendaFacade agendaFacade,
                                AppointmentStore appointmentStore,
                                ReminderFactory reminderFactory) {
        this.calendarSettings = calendarSettings;
        this.agendaFacade = agendaFacade;
        this.appointmentStore = appointmentStore;
        this.reminderFactory = reminderFactory;
    }


    public CalendarSettings getCalendarSettings() {
        return calendarSettings;
    }

    public AgendaFacade getAgendaFacade() {
        return agendaFacade;
    }

    public AppointmentStore getAppointmentStore() {
        return appointmentStore;
    }

    public ReminderFactory getReminderFactory() {
        return reminderFactory;
    }

}
