/*
 * Models a medication reminder event in one of two layouts chosen by usesStandardFields. In the
 * standard layout the title holds the medication name and the description holds the dosage.
 * Otherwise the title is a fixed label, the name is also copied into the location, and the
 * description carries name, reminder offset, dosage and a Base64 photo through EventDescriptionSc.
 * Both constructor paths add a reminder entry of 0 minutes. setMedicationTime makes each event one
 * hour long, and compareTo orders events by begin time.
 */
package pt.fraunhofer.agenda.domain.event;

import android.net.Uri;

import java.util.ArrayList;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.domain.utils.GeneralUtils;

public class EventModelMedication extends EventModel implements Comparable {
    /**
     * 60 * 60 * 1000 = 3,600,000 ms.
     */
    public static final long DURATION_MEDICATION_EVENT = 60 * 60 * 1000;// 1 hour
    /**
     * Protected so the medication history subclass can write dosage and photo into the same
     * description.
     */
    protected final EventDescriptionSc mEventDescriptionSc = new EventDescriptionSc(this);
    private boolean mWasChanged = false;

    public EventModelMedication() {
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            mReminders = new ArrayList<>();
            mReminders.add(EventModel.ReminderEntry.valueOf(0));
        } else {
            mTitle = "Medication Reminder";
            // This writes the description straight away, giving ";0;;" when it was empty before.
            mEventDescriptionSc.setRemindBefore(0);
            mHasAlarm = true;
            mReminders = new ArrayList<>();
            mReminders.add(EventModel.ReminderEntry.valueOf(0));
        }
    }

    public String getMedicationName() {
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            return mTitle;
        } else {
            // In the description layout the location takes priority over the name parsed from the
            // description. setMedicationName writes both.
            if (mLocation != null) {
                return mLocation;
            }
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

    public void setMedicationName(String description) {
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            mTitle = description;
        } else {
            mLocation = description;
            // setName writes back the other fields from the values this helper last parsed or had
            // set.
            mEventDescriptionSc.setName(description);
        }
    }

    public boolean hasMedicationPhoto() {
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            return false;
        } else {
            mEventDescriptionSc.fetchInfoFromDescriptionText();
            // A photo counts as present when the parsed fourth field is not empty.
            return !mEventDescriptionSc.getMedicationPicture().isEmpty();
        }
    }

    public String getMedicationPhoto() {
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            return null;
        } else {
            mEventDescriptionSc.fetchInfoFromDescriptionText();
            return mEventDescriptionSc.getMedicationPicture();
        }
    }

    public void setMedicationPhoto(String medicationPhoto) {
        // In the standard layout the photo is not stored, so the call has no effect.
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
        } else {
            mEventDescriptionSc.setMedicationPicture(medicationPhoto);
        }
    }

    public String getMedicationDosage() {
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            // In the standard layout the whole description is the dosage.
            return mDescription;
        } else {
            mEventDescriptionSc.fetchInfoFromDescriptionText();
            return mEventDescriptionSc.getDosage();
        }
    }

    public void setMedicationDosage(String dosage) {
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            mDescription = dosage;
        } else {
            mEventDescriptionSc.setDosage(dosage);
        }
    }

    public void setMedicationRecurrence(String recurrence) {
        mRrule = recurrence;
        updateDurationString();
    }

    public String getMedicationRecurrence() {
        if (mRrule == null) {
            return "";
        } else {
            return mRrule;
        }
    }

    /**
     * @return the id taken from the last segment of the event's URI.
     */
    public long getEventEditId() {
        // For example, a URI ending in "/events/42" gives 42. A last segment that is not a number
        // throws NumberFormatException.
        Uri uri = Uri.parse(mUri);

        return Long.parseLong(uri.getLastPathSegment());
    }

    public void setDurationMS(long milliseconds) {
        mDuration = GeneralUtils.formatDuration(milliseconds);
    }

    @Override
    public void updateDurationString() {
        setDurationMS(mEnd - mStart);
    }

    public void setMedicationTime(long event_time_in_millis) {
        mStart = event_time_in_millis;
        mBeginInstance = event_time_in_millis;
        // The end is always one hour after the start, e.g. a start at 9:00 ends at 10:00.
        // Recurring events then get their duration string rebuilt from that hour.
        mEnd = event_time_in_millis + DURATION_MEDICATION_EVENT;
        if (hasRepetition()) {
            updateDurationString();
        }
    }

    /**
     * Same ordering as for appointments: this object's begin instance, if set, decides whether
     * begin instances or starts are compared, and other types tie at 0.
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
}
