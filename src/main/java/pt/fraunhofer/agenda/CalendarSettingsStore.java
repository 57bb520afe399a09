/*
 * Implements CalendarSettings by forwarding every read and write to the calendar settings object
 * in the host's SettingsManager repository, fetching it afresh on each call.
 */
package pt.fraunhofer.agenda;

import pt.fraunhofer.agenda.domain.CalendarSettings;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;

public class CalendarSettingsStore implements CalendarSettings {

    @Override
    public long[] getAppointmentCalendarIds() {
        return SettingsManager.getInstance().getRepository().getCalendarSettings().getAppointmentCalendarIds();
    }

    @Override
    public long[] getMedicationCalendarIds() {
        return SettingsManager.getInstance().getRepository().getCalendarSettings().getMedicationCalendarIds();
    }

    /**
     * The setters only change the in-memory settings; nothing is stored until save.
     */
    @Override
    public void setAppointmentCalendarIds(long[] ids) {
        SettingsManager.getInstance().getRepository().getCalendarSettings().setAppointmentCalendarIds(ids);
    }

    @Override
    public void setMedicationCalendarIds(long[] ids) {
        SettingsManager.getInstance().getRepository().getCalendarSettings().setMedicationCalendarIds(ids);
    }

    /**
     * Persists through saveAsync, so the write may still be pending when save returns.
     */
    @Override
    public void save() {
        SettingsManager.getInstance().getRepository().getCalendarSettings().saveAsync();
    }
}
