package pt.fraunhofer.agenda.domain.event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.agenda.domain.utils.EventProjections;
import pt.fraunhofer.agenda.domain.utils.GeneralUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * This class represents an event model used by our project
 */
public class EventModelQuestionnaire extends EventModel implements Comparable{
    private static final String TAG = "EventModelQuestionnaire";
    private static final long DEFAULT_DURATION_MILLIS = TimeUnit.HOURS.toMillis(1);

    public EventModelQuestionnaire() {
        mTitle = "Questionnaire Reminder";
        addDefaultReminder();
    }

    private void addDefaultReminder() {
        mReminders = new ArrayList<>();
        mReminders.add(ReminderEntry.valueOf(0));
        mHasAlarm = true;
    }

    private void clearReminders() {
        mReminders = new ArrayList<>();
        mHasAlarm = false;
    }

    private void setDescription(String description) {
        this.mDescription = description;
    }

    private void setRrule(String rRule) {
        this.mRrule = rRule;
        mDuration = GeneralUtils.formatDuration(mEnd-mStart);
    }

    private void setStart(long timeInMillis) {
        this.mStart = timeInMillis;
        this.mBeginInstance = timeInMillis;
        // Every event lasts one hour: a start of 0 gives an end of 3600000.
        this.mEnd = timeInMillis + DEFAULT_DURATION_MILLIS;
        if (hasRepetition()) {
            updateDurationString();
        }
    }

    @Override
    public int compareTo(Object other) {
        if (!(other instanceof EventModel)) {
            return 0;
        } else {
            EventModel em = (EventModel)other;
            boolean same;
            boolean earlier;
            // Whether to compare by begin instance or by start is chosen from this object's
            // mBeginInstance only; above -1 means it is set.
            if (this.mBeginInstance > -1L) {
                same = this.mBeginInstance == em.mBeginInstance;
                earlier = this.mBeginInstance <= em.mBeginInstance;
            } else {
                same = this.mStart == em.mStart;
                earlier = this.mStart <= em.mStart;
            }

            return same ? 0 : (earlier ? -1 : 1);
        }
    }

    /**
     * This method creates and returns an EventModelQuestionnaire instance with the parameters specified in the following order:
     * @param id - the id stored as the event description
     * @param recurrenceModel - the repetition type of the event
     * @param year - the event start time year
     * @param month - the event start time month
     * @param day - the event start time day
     * @param hour - the event start time hour
     * @param minute - the event start time minute
     * @param withAlarm - specifies if the event is to be created with a default alarm with the event
     * @return - the created EventModelQuestionnaire instance
     */
    public static EventModelQuestionnaire createInstance(String id, RecurrenceModel recurrenceModel,
                                                         int year, int month, int day, int hour, int minute, boolean withAlarm) {
        AppLog.logDebugWithTag(TAG, "createInstance() called with: id = [" + id + "], rm = [" + recurrenceModel + "], year = [" + year + "], month = [" + month + "], day = [" + day + "], hour = [" + hour + "], minute = [" + minute + "], hasReminder = [" + withAlarm + "]");

        EventModelQuestionnaire em = new EventModelQuestionnaire();

        em.setDescription(id);

        // A non-repeating event is stored with an empty rule string.
        if (recurrenceModel != EventProjections.NO_RECURRENCE) {
            EventRecurrence rec = new EventRecurrence();
            RecurrenceModel.toEventRecurrence(recurrenceModel, rec);
            // The rule is set before setStart, so the hasRepetition() check in setStart runs after
            // the rule is in place.
            em.setRrule(rec.toString());
        } else {
            em.setRrule("");
        }

        // The fields are overwritten on the current time. MONTH is zero-based, as Calendar uses.
        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, hour);
        startTime.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so the start lands on a whole minute.
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);
        startTime.set(Calendar.YEAR, year);
        startTime.set(Calendar.MONTH, month);
        startTime.set(Calendar.DATE, day);
        em.setStart(startTime.getTimeInMillis());

        // The constructor always adds one default reminder, so it is removed here when no alarm is
        // wanted.
        if (!withAlarm)
            em.clearReminders();

        return em;
    }
}
