/*
 * Turns the agenda's reminder requests into the concrete reminder classes of the medication, Omron
 * weight, Omron blood pressure and questionnaire modules. Every method passes the event id,
 * instance id, event start in milliseconds and reminder times straight to the constructor. Each
 * returns the result typed as ScReminder, so callers never handle those module types.
 */
package pt.fraunhofer.agenda;

import java.util.List;

import pt.fraunhofer.agenda.domain.service.ReminderFactory;
import pt.fraunhofer.agenda.domain.service.pojo.ScReminder;
import pt.fraunhofer.agenda.domain.service.pojo.ScReminderTime;
import pt.fraunhofer.medication.domain.notification.ScMedicationReminder;
import pt.fraunhofer.omron.domain.notification.ScBpOmronReminder;
import pt.fraunhofer.omron.domain.notification.ScWeightOmronReminder;
import pt.fraunhofer.questionnaires.domain.notification.ScQuestionnaireReminder;

public class AgendaReminderFactory implements ReminderFactory {

    /**
     * Only medication reminders carry both a title and indications; questionnaire reminders take
     * indications alone and the two Omron kinds take neither.
     */
    @Override
    public ScReminder createMedicationReminder(long eventId, long instanceId, long eventStartMs, String title, String indications, List<ScReminderTime> reminderTimes) {
        return new ScMedicationReminder(eventId, instanceId, eventStartMs, title, indications, reminderTimes);
    }

    @Override
    public ScReminder createOmronWeightReminder(long eventId, long instanceId, long eventStartMs, List<ScReminderTime> reminderTimes) {
        return new ScWeightOmronReminder(eventId, instanceId, eventStartMs, reminderTimes);
    }

    @Override
    public ScReminder createOmronBloodPressureReminder(long eventId, long instanceId, long eventStartMs, List<ScReminderTime> reminderTimes) {
        return new ScBpOmronReminder(eventId, instanceId, eventStartMs, reminderTimes);
    }

    @Override
    public ScReminder createQuestionnaireReminder(long eventId, long instanceId, long eventStartMs, String indications, List<ScReminderTime> reminderTimes) {
        return new ScQuestionnaireReminder(eventId, instanceId, eventStartMs, indications, reminderTimes);
    }
}
