package pt.fraunhofer.agenda.domain.event;

import java.io.Serializable;

/**
 * One repetition choice of the option lists: a kind, an interval and, for monthly rules, a day of
 * the month (0 = the day of the event start). The presets live in EventProjections and
 * RecurrencePresets; the converters turn a model into an RRULE and back.
 */
public class RecurrenceModel implements Serializable {

    public static final int NONE = 0;
    public static final int DAILY = 1;
    /** Every interval months, on dayOfMonth (BYMONTHDAY) or on the start's day. */
    public static final int MONTHLY = 2;
    public static final int WEEKLY = 3;
    /** Monday to Friday. */
    public static final int WEEKDAYS = 4;
    public static final int YEARLY = 5;

    private static final String WORKING_DAYS = "MO,TU,WE,TH,FR";

    public int type;
    public int interval = 1;
    public int dayOfMonth;

    public RecurrenceModel(int type) {
        this.type = type;
    }

    public RecurrenceModel(int type, int interval) {
        this.type = type;
        this.interval = interval;
    }

    /**
     * Reads a parsed rule into the model. A rule that no kind describes (hourly, or with other
     * parts) leaves the model as it was, so it matches no preset.
     */
    public static void fromEventRecurrence(EventRecurrence recurrence, RecurrenceModel model) {
        String freq = recurrence.get("FREQ");
        String byDay = recurrence.get("BYDAY");
        String byMonthDay = recurrence.get("BYMONTHDAY");
        int type;
        if (EventRecurrence.DAILY.equals(freq) && byDay == null) {
            type = DAILY;
        } else if (EventRecurrence.WEEKLY.equals(freq) && byDay == null) {
            type = WEEKLY;
        } else if (EventRecurrence.WEEKLY.equals(freq) && WORKING_DAYS.equals(byDay)) {
            type = WEEKDAYS;
        } else if (EventRecurrence.MONTHLY.equals(freq) && byDay == null
                && (byMonthDay == null || byMonthDay.matches("\\d+"))) {
            type = MONTHLY;
        } else if (EventRecurrence.YEARLY.equals(freq) && byDay == null && byMonthDay == null) {
            type = YEARLY;
        } else {
            return;
        }
        model.type = type;
        model.interval = recurrence.getInt("INTERVAL", 1);
        model.dayOfMonth = type == MONTHLY && byMonthDay != null ? Integer.parseInt(byMonthDay) : 0;
    }

    /** Writes the model's rule into the given recurrence; NONE writes nothing. */
    public static void toEventRecurrence(RecurrenceModel model, EventRecurrence recurrence) {
        String[] frequencies = {null, EventRecurrence.DAILY, EventRecurrence.MONTHLY, EventRecurrence.WEEKLY,
                EventRecurrence.WEEKLY, EventRecurrence.YEARLY};
        recurrence.set("FREQ", frequencies[model.type]);
        recurrence.set("INTERVAL", model.type != NONE && model.interval > 1 ? model.interval : null);
        recurrence.set("BYDAY", model.type == WEEKDAYS ? WORKING_DAYS : null);
        recurrence.set("BYMONTHDAY", model.type == MONTHLY && model.dayOfMonth > 0 ? model.dayOfMonth : null);
    }

    /** The day of the month counts only for monthly rules. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RecurrenceModel)) {
            return false;
        }
        RecurrenceModel model = (RecurrenceModel) other;
        return model.type == type && (type == NONE || model.interval == interval)
                && (type != MONTHLY || model.dayOfMonth == dayOfMonth);
    }

    @Override
    public int hashCode() {
        return type * 31 + interval;
    }

    @Override
    public String toString() {
        return "RecurrenceModel{type=" + type + ", interval=" + interval + ", dayOfMonth=" + dayOfMonth + "}";
    }
}
