package pt.fraunhofer.agenda.domain.event;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import pt.fraunhofer.agenda.domain.utils.GeneralUtils;

/**
 * One calendar provider event, or one instance of it when mBeginInstance is set. The subclasses
 * give the fields their meaning for appointments, medication, reminders and records. Times are
 * milliseconds; -1 means unset. A repeating event has no end (mEnd -1) but a duration string.
 */
public class EventModel implements Serializable {

    /** The event's URI, ".../events/<id>". */
    public String mUri;
    public long mId = -1;
    public long mCalendarId = -1;
    public String mSyncId;
    public String mOwnerAccount;

    public String mTitle;
    public String mLocation;
    public String mDescription;
    public String mRrule;
    public String mDuration;

    public long mStart = -1;
    public long mEnd = -1;
    public long mBeginInstance = -1;
    public long mOriginalStart = -1;
    public long mOriginalEnd = -1;

    public boolean mAllDay;
    public boolean mHasAlarm;
    public boolean mIsFirstEventInSeries;
    public boolean mHasAttendeeData;

    public ArrayList<ReminderEntry> mReminders = new ArrayList<>();
    public LinkedHashMap<String, Attendee> mAttendeesList = new LinkedHashMap<>();

    /** The instance begin when this model is an instance, else the event start. */
    public long getEventTime() {
        return mBeginInstance > -1 ? mBeginInstance : mStart;
    }

    public boolean hasRepetition() {
        return !TextUtils.isEmpty(mRrule);
    }

    public void updateDurationString() {
        mDuration = GeneralUtils.formatDuration(mEnd - mStart);
    }

    /** Copies every field of the other event; the lists are copied, not shared. */
    public void copyFrom(EventModel other) {
        mUri = other.mUri;
        mId = other.mId;
        mCalendarId = other.mCalendarId;
        mSyncId = other.mSyncId;
        mOwnerAccount = other.mOwnerAccount;
        mTitle = other.mTitle;
        mLocation = other.mLocation;
        mDescription = other.mDescription;
        mRrule = other.mRrule;
        mDuration = other.mDuration;
        mStart = other.mStart;
        mEnd = other.mEnd;
        mBeginInstance = other.mBeginInstance;
        mOriginalStart = other.mOriginalStart;
        mOriginalEnd = other.mOriginalEnd;
        mAllDay = other.mAllDay;
        mHasAlarm = other.mHasAlarm;
        mIsFirstEventInSeries = other.mIsFirstEventInSeries;
        mHasAttendeeData = other.mHasAttendeeData;
        mReminders = new ArrayList<>(other.mReminders);
        mAttendeesList = new LinkedHashMap<>(other.mAttendeesList);
    }

    /** Drops repeated reminder times, and every reminder when the event has no alarm. */
    public void normalizeReminders() {
        ArrayList<ReminderEntry> unique = new ArrayList<>();
        for (ReminderEntry reminder : mReminders) {
            if (mHasAlarm && !unique.contains(reminder)) {
                unique.add(reminder);
            }
        }
        mReminders = unique;
    }

    public void addAttendee(Attendee attendee) {
        mAttendeesList.put(attendee.mEmail, attendee);
        mHasAttendeeData = true;
    }

    /**
     * The first occurrence of this series after the given time, or -1 when the event does not
     * repeat or its rule has ended by then.
     */
    public long getNextRepetitionDate(long after) {
        if (!hasRepetition()) {
            return -1;
        }
        EventRecurrence recurrence = new EventRecurrence();
        recurrence.parse(mRrule);
        return recurrence.nextOccurrence(mStart, after);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{uri=" + mUri + ", title=" + mTitle + ", description=" + mDescription
                + ", location=" + mLocation + ", start=" + mStart + ", end=" + mEnd + ", begin=" + mBeginInstance
                + ", rrule=" + mRrule + ", duration=" + mDuration + ", alarm=" + mHasAlarm + "}";
    }

    /** A reminder some minutes before the event. */
    public static class ReminderEntry implements Serializable {
        private final int mMinutes;

        private ReminderEntry(int minutes) {
            mMinutes = minutes;
        }

        public static ReminderEntry valueOf(int minutes) {
            return new ReminderEntry(minutes);
        }

        public int getMinutes() {
            return mMinutes;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof ReminderEntry && ((ReminderEntry) other).mMinutes == mMinutes;
        }

        @Override
        public int hashCode() {
            return mMinutes;
        }
    }

    /** A person invited to the event. */
    public static class Attendee implements Serializable {
        public String mName;
        public String mEmail;

        public Attendee(String name, String email) {
            mName = name;
            mEmail = email;
        }

        /** The name, or the email when there is no name. */
        public String getDisplayName() {
            return TextUtils.isEmpty(mName) ? mEmail : mName;
        }
    }
}
