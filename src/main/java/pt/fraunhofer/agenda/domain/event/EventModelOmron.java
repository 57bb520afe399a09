/*
 * Builds a one-hour reminder event for a measurement whose type string is stored as the
 * description. All setters here are private, so createInstance is the way to set type, recurrence
 * and start time. It starts from a constructor that adds a reminder entry of 0 with the alarm on,
 * then clears the reminders when none is wanted. compareTo orders events by begin time, like the
 * other event types.
 */
package pt.fraunhofer.agenda.domain.event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.agenda.domain.utils.EventProjections;
import pt.fraunhofer.agenda.domain.utils.GeneralUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class EventModelOmron extends EventModel implements Comparable {
    public static final String OMRON_BP = "OmronBloodPressureType";
    public static final String OMRON_WEIGHT = "OmronWeightType";
    private static final String TAG = EventModelOmron.class.getSimpleName();
    /**
     * 3,600,000 ms, the fixed length of each event.
     */
    private static final long HOUR_MS = TimeUnit.HOURS.toMillis(1);

    public EventModelOmron() {
        super();
        mTitle = "Omron Reminder";
        addDefaultReminder();
    }

    /**
     * Replaces the reminder list with a single entry of 0 and turns the alarm on.
     */
    private void addDefaultReminder() {
        mReminders = new ArrayList<>();
        mReminders.add(EventModel.ReminderEntry.valueOf(0));
        mHasAlarm = true;
    }

    private void clearReminders() {
        mReminders = new ArrayList<>();
        mHasAlarm = false;
    }

    private void setDescription(String type) {
        mDescription = type;
    }

    /**
     * The duration string comes from mStart and mEnd as they are at call time. In createInstance
     * that is before setStartTime sets them.
     */
    private void setRecurrence(String recurrence) {
        mRrule = recurrence;
        mDuration = GeneralUtils.formatDuration(mEnd - mStart);
    }

    private void setStartTime(long event_time_in_millis) {
        mStart = event_time_in_millis;
        mBeginInstance = event_time_in_millis;
        // The end is always one hour after the start. Recurring events then get their duration
        // string rebuilt.
        mEnd = event_time_in_millis + HOUR_MS;
        if (hasRepetition()) {
            updateDurationString();
        }
    }

    @Override
    public int compareTo(Object what) {
        if (!(what instanceof EventModel)) {
            return 0;
        }
        EventModel eventObj = (EventModel) what;
        long reference;
        long compare = 0;
        if (mBeginInstance > -1) {
            reference = mBeginInstance;
            compare = eventObj.mBeginInstance;
        } else {
            reference = mStart;
            compare = eventObj.mStart;
        }
        if (reference == compare) {
            return 0;
        } else if (reference <= compare) {
            return -1;
        } else {
            return 1;
        }
    }

    public static EventModelOmron createInstance(String type, RecurrenceModel recurrenceModel, int year, int month, int day, int hour, int minute, boolean reminder) {
        AppLog.logDebugWithTag(TAG, "createInstance() called with: type = [" + type + "], selectedOption = [" + recurrenceModel.toString() + "], year = [" + year + "], month = [" + month + "], day = [" + day + "], hour = [" + hour + "], minute = [" + minute + "], hasReminder = [" + reminder + "]");

        EventModelOmron omron = new EventModelOmron();
        omron.setDescription(type);
        // Compared by identity, so only the shared NO_RECURRENCE instance leads to an empty
        // recurrence.
        if (recurrenceModel != EventProjections.NO_RECURRENCE) {
            EventRecurrence recurrence = new EventRecurrence();
            RecurrenceModel.toEventRecurrence(recurrenceModel, recurrence);
            omron.setRecurrence(recurrence.toString());
        } else {
            omron.setRecurrence("");
        }

        // Starts from the current time. Seconds and milliseconds are zeroed so the start falls
        // exactly on the given minute.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        cal.set(Calendar.YEAR, year);
        // The month uses Calendar's zero-based numbering, so 0 is January.
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        omron.setStartTime(cal.getTimeInMillis());

        // Drops the reminder entry the constructor added and turns the alarm off.
        if (!reminder) {
            omron.clearReminders();
        }

        return omron;
    }
}
