package pt.fraunhofer.agenda.domain.utils;

import pt.fraunhofer.agenda.domain.event.RecurrenceModel;

/**
 * The medication repetition choices, in the order of their labels. They are objects of their own,
 * apart from EventProjections, because the editor sets the day of the month on MONTHLY.
 */
public final class RecurrencePresets {

    public static final RecurrenceModel NONE = new RecurrenceModel(RecurrenceModel.NONE);
    public static final RecurrenceModel SECOND_OPTION = new RecurrenceModel(RecurrenceModel.DAILY);
    public static final RecurrenceModel THIRD_OPTION = new RecurrenceModel(RecurrenceModel.WEEKLY);
    public static final RecurrenceModel FOURTH_OPTION = new RecurrenceModel(RecurrenceModel.WEEKLY, 2);
    public static final RecurrenceModel FIFTH_OPTION = new RecurrenceModel(RecurrenceModel.WEEKLY, 3);
    public static final RecurrenceModel MONTHLY = new RecurrenceModel(RecurrenceModel.MONTHLY);

    private RecurrencePresets() {
    }
}
