package pt.fraunhofer.agenda.domain.recurrence;

import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModel;

/**
 * Reads and writes reminder events. RecurrencePresenter calls these from background tasks, not the
 * main thread.
 */
public interface EventDataSource {
    /**
     * Loads all questionnaire reminders
     *
     * @param id - The questionnaire id
     */
    List<EventModel> loadQuestionnaireEvents(String id);

    /**
     * Loads all Omron reminders
     *
     * @param mode 1 for blood pressure, otherwise weight
     */
    List<EventModel> loadOmronEvents(int mode);

    /**
     * Add a event
     */
    void addEvent(EventModel model);

    /**
     * Updates an existing event
     */
    void updateEvent(EventModel model);
}
