/*
 * Builds the reminder objects for the medication, questionnaire and Omron event kinds;
 * CalendarEventObserver gets an instance through AgendaDependencies and passes in the event and
 * instance ids, the start time and the reminder times.
 */
package pt.fraunhofer.agenda.domain.service;

import java.util.List;

import pt.fraunhofer.agenda.domain.service.pojo.ScReminder;
import pt.fraunhofer.agenda.domain.service.pojo.ScReminderTime;

public interface ReminderFactory {
    /**
     * CalendarEventObserver passes the dosage field of the event description in as description.
     */
    ScReminder createMedicationReminder(final long eventId, final long instanceId, final long startTimeMillis, String medicationName, String description, List<ScReminderTime> reminderTimes);
    ScReminder createQuestionnaireReminder(final long eventId, final long instanceId, final long startTimeMillis, final String description, final List<ScReminderTime> reminderTimes);
    ScReminder createOmronWeightReminder(final long eventId, final long instanceId, final long startTimeMillis, final List<ScReminderTime> reminderTimes);
    ScReminder createOmronBloodPressureReminder(final long eventId, final long instanceId, final long startTimeMillis, final List<ScReminderTime> reminderTimes);
}
