/*
 * Declares calendar settings that hold two sets of calendar ids, one for appointments and one for
 * medication, each stored as a long array.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface ICalendarSettings extends IDatabaseModel {

    public long[] getAppointmentCalendarIds();

    public long[] getMedicationCalendarIds();

    public void setAppointmentCalendarIds(long[] mAppointmentCalendarId);

    public void setMedicationCalendarIds(long[] mMedicationCalendarId);
}
