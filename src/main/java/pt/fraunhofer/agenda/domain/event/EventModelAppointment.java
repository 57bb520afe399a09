/*
 * Holds an appointment whose text and reminder are stored either in the standard calendar fields
 * or, when the agenda facade reports that standard fields are not used, inside the description
 * through an EventDescriptionSc. Every accessor that depends on the layout checks
 * usesStandardFields at call time. The description-backed paths re-parse the description before
 * reading or writing, so changes made directly to mDescription are seen. The start and end setters
 * record the first original times and refresh the duration string for recurring events. compareTo
 * orders events by begin time, and equalsWithoutSync compares the fields a user sees.
 */
package pt.fraunhofer.agenda.domain.event;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.domain.pojo.Contact;
import pt.fraunhofer.agenda.domain.utils.GeneralUtils;

public class EventModelAppointment extends EventModel implements Comparable {
    // Keeps custom fields (name, reminder time) encoded in the event description.
    private final EventDescriptionSc mEventDescriptionSc = new EventDescriptionSc(this);
    // whether this object was modified
    private boolean mWasChanged = false;

    /**
     * In the description layout the appointment's name lives in the description, so the title is
     * set to a fixed label.
     */
    public EventModelAppointment() {
        super();
        if (!AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            mTitle = "Agenda";
        }
    }

    public String getAppointmentDescription() {
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            return mTitle;
        } else {
            // Re-parses first, because the helper caches the values it parsed at construction and
            // mDescription may have changed since then.
            mEventDescriptionSc.fetchInfoFromDescriptionText();
            return mEventDescriptionSc.getName();
        }
    }

    public void setWasChanged(boolean wasChanged) {
        mWasChanged = wasChanged;
    }

    public boolean getWasChanged() {
        return mWasChanged;
    }

    public void setAppointmentDescription(String description) {
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            mTitle = description;
        } else {
            // Fetching before setName makes the reminder, dosage and picture that setName writes
            // back come from the current description.
            mEventDescriptionSc.fetchInfoFromDescriptionText();
            mEventDescriptionSc.setName(description);
        }
    }

    /**
     * A null location is returned as "", so equalsWithoutSync can call equals on it.
     */
    public String getAppointmentLocation() {
        if (mLocation == null) {
            return "";
        } else {
            return mLocation;
        }
    }

    public void setAppointmentLocation(String location) {
        mLocation = location;
    }

    public void setAppointmentRecurrence(String recurrence) {
        mRrule = recurrence;
        updateDurationString();
    }

    public String getAppointmentRecurrence() {
        if (mRrule == null) {
            return "";
        } else {
            return mRrule;
        }
    }

    /**
     * A negative mOriginalStart means no original start was recorded, so the current event time is
     * used.
     */
    public long getEventOriginalTime() {
        if (mOriginalStart < 0) {
            return getEventTime();
        } else {
            return mOriginalStart;
        }
    }

    /**
     * With an explicit end the duration is end minus start, e.g. 10:00 to 11:00 gives 3,600,000
     * ms. Otherwise the stored duration string is parsed.
     */
    public long getDurationMS() {
        if (mEnd != -1) {
            return mEnd - mStart;
        } else {
            return GeneralUtils.parseDuration(mDuration);
        }
    }

    public void setDurationMS(long milliseconds) {
        mDuration = GeneralUtils.formatDuration(milliseconds);
    }

    @Override
    public void updateDurationString() {
        setDurationMS(mEnd - mStart);
    }

    /**
     * The original start is taken from getEventTime only while it is still -1, so later moves keep
     * the first value.
     */
    public void setStart(long event_time_in_millis) {
        if (mOriginalStart == -1) {
            mOriginalStart = getEventTime();
        }
        mStart = event_time_in_millis;
        mBeginInstance = event_time_in_millis;
        // Recurring events keep the duration string in step with the new start.
        if (hasRepetition()) {
            updateDurationString();
        }
    }

    /**
     * An end of 0 or below falls back to the event time plus the parsed duration string.
     */
    public long getEventEndTime() {
        if (mEnd > 0) {
            return mEnd;
        } else {
            return getEventTime() + GeneralUtils.parseDuration(mDuration);
        }
    }

    /**
     * As in setStart, the original end is captured only once, before the first change.
     */
    public void setEnd(long endTime) {
        if (mOriginalEnd == -1) {
            mOriginalEnd = getEventEndTime();
        }
        mEnd = endTime;
        if (hasRepetition()) {
            updateDurationString();
        }
    }

    /**
     * @param reminderTimeInMins If -1 no reminder will be saved.
     */
    public void setAppointmentReminder(int reminderTimeInMins) {
        // The standard layout replaces the reminder list with at most one entry. Any negative
        // minute value counts as no reminder.
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            mReminders.clear();
            if (reminderTimeInMins >= 0) {//if chosen option is "no reminder", then not save database register
                mHasAlarm = true;
                EventModel.ReminderEntry reminder = EventModel.ReminderEntry.valueOf(reminderTimeInMins);
                mReminders.add(reminder);
            } else {
                mHasAlarm = false;
            }
        } else {
            mEventDescriptionSc.fetchInfoFromDescriptionText();
            // The description stores milliseconds, e.g. 15 minutes becomes 900,000, while -1 is
            // kept as -1. The reminder list is replaced here by a new one-entry list.
            mEventDescriptionSc.setRemindBefore(reminderTimeInMins == -1 ? reminderTimeInMins : reminderTimeInMins * 60L * 1000);
            if (reminderTimeInMins != -1) {
                mHasAlarm = true;
                mReminders = new ArrayList<>();
                mReminders.add(EventModel.ReminderEntry.valueOf(reminderTimeInMins));
            } else {
                mHasAlarm = false;
            }
        }
    }

    public int getAppointmentReminder() {
        // Only the first reminder entry is reported. The description path turns milliseconds back
        // into whole minutes, e.g. 900,000 / 60,000 = 15, cutting off any remainder.
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            if (mReminders.size() > 0) {
                return mReminders.get(0).getMinutes();
            } else {
                return -1;
            }
        } else {
            mEventDescriptionSc.fetchInfoFromDescriptionText();
            if (mEventDescriptionSc.getRemindBefore() == -1) {
                return -1;
            } else {
                return (int) (mEventDescriptionSc.getRemindBefore() / (60 * 1000));
            }
        }
    }

    public void setAppointmentInvitedContacts(List<Contact> toInvite) {
        // Existing attendees are dropped first. A null or empty list therefore leaves the
        // appointment with no attendees.
        mAttendeesList.clear();
        if (toInvite != null && !toInvite.isEmpty()) {
            for (Contact contact : toInvite) {
                addAttendee(new Attendee(contact.getName(), contact.getEmail()));
            }
        }
    }

    public List<Attendee> getAppointmentAttendees() {
        if (mAttendeesList == null) {
            return null;
        }
        // Returns a new list, so changing it does not touch the stored attendees.
        return new ArrayList<>(mAttendeesList.values());
    }

    /**
     * The field to compare is chosen by this object's state. If its mBeginInstance is set (above
     * -1), both begin instances are compared, otherwise both starts are compared. For example 1000
     * against 2000 gives -1, and any object that is not an EventModel ties at 0.
     */
    @Override
    public int compareTo(Object what) {
        if (what instanceof EventModel) {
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
        } else {
            return 0;
        }
    }

    /*
    * compares without the sync related fields.
    */
    public boolean equalsWithoutSync(EventModelAppointment eventModelAppointment) {
        // Checks description, location, start, end, recurrence and reminder in that order and
        // stops at the first difference. The description and reminder getters re-parse the
        // description in the non-standard layout.
        if (!this.getAppointmentDescription().equals(eventModelAppointment.getAppointmentDescription())) {
            return false;
        }
        if (!this.getAppointmentLocation().equals(eventModelAppointment.getAppointmentLocation())) {
            return false;
        }
        if (this.getEventTime() != eventModelAppointment.getEventTime()) {
            return false;
        }
        if (this.getEventEndTime() != eventModelAppointment.getEventEndTime()) {
            return false;
        }
        if (!this.getAppointmentRecurrence().equals(eventModelAppointment.getAppointmentRecurrence())) {
            return false;
        }
        if (this.getAppointmentReminder() != eventModelAppointment.getAppointmentReminder()) {
            return false;
        }
        int sizeList = this.getAppointmentAttendees().size();
        if (sizeList != eventModelAppointment.getAppointmentAttendees().size()) {
            return false;
        }
        // Attendees are matched position by position on display name only, so the same people in a
        // different order count as different.
        for (int i = 0; i < sizeList; i++) {
            if (!this.getAppointmentAttendees().get(i).getDisplayName().equals(eventModelAppointment.getAppointmentAttendees().get(i).getDisplayName())) {
                return false;
            }
        }

        return true;
    }
}
