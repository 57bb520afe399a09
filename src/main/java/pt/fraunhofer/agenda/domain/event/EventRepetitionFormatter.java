package pt.fraunhofer.agenda.domain.event;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pt.fraunhofer.agenda.R;
import pt.fraunhofer.agenda.domain.utils.GeneralUtils;

/**
 * The repetition texts: one label per option of a list, and the label of an event's own rule.
 * Monthly labels name the day as RecurrenceActivity.buildRepetitionOptions does, so an event's text
 * is found among those options.
 */
public final class EventRepetitionFormatter {

    private EventRepetitionFormatter() {
    }

    /** The repetition text of the event, with the day taken from its start when the rule has none. */
    public static String format(Context context, EventModel event) {
        RecurrenceModel model = new RecurrenceModel(RecurrenceModel.NONE);
        if (event.hasRepetition()) {
            EventRecurrence recurrence = new EventRecurrence();
            recurrence.parse(event.mRrule);
            RecurrenceModel.fromEventRecurrence(recurrence, model);
        }
        return label(context, event.getEventTime(), model, true);
    }

    /** One label per model, for a series starting at startMillis. */
    public static List<String> getRecurrenceLabels(Context context, long startMillis, RecurrenceModel[] models) {
        ArrayList<String> labels = new ArrayList<>();
        for (RecurrenceModel model : models) {
            labels.add(label(context, startMillis, model, false));
        }
        return labels;
    }

    /**
     * @param dayFromStart whether a monthly rule without a day of its own is named with the start's
     *                     day ("every month on the 15th") rather than plainly ("every month")
     */
    private static String label(Context context, long startMillis, RecurrenceModel model, boolean dayFromStart) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startMillis);
        int day = model.dayOfMonth > 0 ? model.dayOfMonth : start.get(Calendar.DAY_OF_MONTH);
        String dayText = String.format(Locale.getDefault(), "%2d", day) + GeneralUtils.getOrdinalSuffix(context, day);
        switch (model.type) {
            case RecurrenceModel.DAILY:
                return context.getString(R.string.repeat_daily);
            case RecurrenceModel.WEEKLY:
                return context.getString(model.interval == 3 ? R.string.repeat_tri_weekly
                        : model.interval == 2 ? R.string.repeat_bi_weekly : R.string.repeat_weekly);
            case RecurrenceModel.WEEKDAYS:
                return context.getString(R.string.repeat_weekdays);
            case RecurrenceModel.MONTHLY:
                if (model.interval == 12) {
                    String month = new SimpleDateFormat("MMMM", Locale.getDefault()).format(start.getTime());
                    return context.getString(R.string.repeat_yearly_day, dayText, month);
                } else if (model.interval == 3) {
                    return context.getString(R.string.repeat_quarter_day, dayText);
                } else if (model.dayOfMonth > 0 || dayFromStart) {
                    return context.getString(R.string.repeat_monthly_day, dayText);
                }
                return context.getString(R.string.repeat_monthly);
            case RecurrenceModel.YEARLY:
                return context.getString(R.string.repeat_yearly);
            default:
                return context.getString(R.string.repeat_never);
        }
    }
}
