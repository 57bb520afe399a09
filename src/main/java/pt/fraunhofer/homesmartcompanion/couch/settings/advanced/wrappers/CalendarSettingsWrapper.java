/*
 * Adapts a stored CalendarSettings document to ICalendarSettings, forwarding the appointment and
 * medication calendar id arrays to the wrapped document.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers;

import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CalendarSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICalendarSettings;

public class CalendarSettingsWrapper extends DocumentInstanceWrapper<CalendarSettings> implements ICalendarSettings {

    public CalendarSettingsWrapper(CalendarSettings document) {
        super(document);
    }

    @Override
    public long[] getAppointmentCalendarIds(){
        // The array is passed through as is; this wrapper makes no defensive copy in either
        // direction, so whether callers share storage with the document depends on the document.
        return mCurrentDocument.getAppointmentCalendarIds();
    }

    @Override
    public void setAppointmentCalendarIds(long[] calendarIds){
        mCurrentDocument.setAppointmentCalendarIds(calendarIds);
    }

    @Override
    public long[] getMedicationCalendarIds(){
        return mCurrentDocument.getMedicationCalendarIds();
    }

    @Override
    public void setMedicationCalendarIds(long[] calendarIds){
        mCurrentDocument.setMedicationCalendarIds(calendarIds);
    }
}
