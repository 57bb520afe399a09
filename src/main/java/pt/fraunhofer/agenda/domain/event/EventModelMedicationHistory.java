/*
 * Records one dose of a medication as taken or not taken, built on the medication event. With
 * standard fields the title gets a trailing "*" marker, and the description holds the status,
 * optionally followed by " - " and the dosage, as in "Taken - 2 pills". Otherwise the status goes
 * into a fixed title such as "Medication Record: Taken", while the dosage and photo stay in the
 * encoded description. setTaken, isTaken and the dosage accessors parse and rebuild these strings,
 * so in the standard layout status and dosage share one field.
 */
package pt.fraunhofer.agenda.domain.event;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class EventModelMedicationHistory extends EventModelMedication {
    public static final String DOSE_SEPARATOR = " - ";
    private static final String TAG = EventModelMedicationHistory.class.getSimpleName();
    public static final String RECORD_INDICATOR = "*";

    public EventModelMedicationHistory() {
        super();
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            // Appends the marker to whatever title the base constructors left.
            mTitle = mTitle + RECORD_INDICATOR;
        } else {
            // Replaces the parent's reminder title with a record title that starts as not taken.
            mTitle = "Medication Record";
            mTitle = mTitle + ": Not Taken";
        }
    }

    /**
     * To be used when recurrence is not needed.
     */
    public EventModelMedicationHistory(EventModelMedication baseObject, long time, boolean taken) {
        super();
        // Everything after copyFrom overwrites the copied status, time and recurrence for this one
        // record.
        copyFrom(baseObject);
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            setTaken(taken);
            mTitle = mTitle + RECORD_INDICATOR;
        } else {
            setTaken(taken);
            // Re-parses the copied description before writing dosage and photo, so the name and
            // reminder parsed from it are written back unchanged.
            mEventDescriptionSc.fetchInfoFromDescriptionText();
            mEventDescriptionSc.setDosage(baseObject.getMedicationDosage());
            mEventDescriptionSc.setMedicationPicture(baseObject.getMedicationPhoto());
        }
        // The record is a single one-hour instance at the given time. An empty rrule marks it as
        // not recurring.
        mStart = time;
        mEnd = time + DURATION_MEDICATION_EVENT;
        mRrule = "";
    }

    public EventModelMedicationHistory(boolean taken) {
        super();
        setTaken(taken);
    }

    @Override
    public void setMedicationName(String name) {
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            // In the standard layout the marker is added to the name, e.g. "Aspirin" becomes the
            // title "Aspirin*".
            super.setMedicationName(name + RECORD_INDICATOR);
        } else {
            super.setMedicationName(name);
        }
    }

    private String extractDosage() {
        if (mDescription == null) {
            return "";
        }
        // For example "Taken - 2 pills" splits into ["Taken","2 pills"] and yields "2 pills". A
        // bare "2 pills" is returned whole, and a bare status gives "". Only the second part is
        // returned, so "Taken - a - b" gives "a".
        String[] str = mDescription.split(DOSE_SEPARATOR);
        if (str.length == 1) {
            if (mDescription.equals("Taken") || mDescription.equals("Not Taken")) {
                return "";
            } else {
                return mDescription;
            }
        } else {
            return str[1];
        }
    }

    public void setTaken(boolean value) {
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            String strvalue;
            if (value) {
                strvalue = "Taken";
            } else {
                strvalue = "Not Taken";
            }
            // Keeps the current dosage, e.g. dosage "2 pills" with value true gives "Taken - 2
            // pills".
            String dosage = extractDosage();
            if (!dosage.equals("")) {
                mDescription = strvalue + DOSE_SEPARATOR + dosage;
            } else {
                mDescription = strvalue;
            }
        } else {
            mTitle = "Medication Record";
            if (value) {
                mTitle = mTitle + ": Taken";
            } else {
                mTitle = mTitle + ": Not Taken";
            }
        }
    }

    public boolean isTaken() {
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            if (mDescription == null) {
                return false;
            }
            String[] str = mDescription.split(DOSE_SEPARATOR);
            // Zero parts only occur when the description consists of separators alone, such as " -
            // ".
            if (str.length == 0) {
                return false;
            }
            switch (str[0]) {
                case "Taken":
                    return true;
                case "Not Taken":
                    return false;
                default:
                    AppLog.logErrorWithTag(TAG, "Invalid MEDICATION STATUS: " + str[0]);
                    return false;
            }
        } else {
            // Matches only the exact titles that setTaken writes. Any other title is logged and
            // read as not taken.
            switch (mTitle) {
                case "Medication Record: Taken":
                    return true;
                case "Medication Record: Not Taken":
                    return false;
                default:
                    AppLog.logErrorWithTag(TAG, "Invalid MEDICATION RECORD NAME: " + mTitle);
                    return false;
            }
        }
    }

    @Override
    public void setMedicationDosage(String dosage) {
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            // Keeps the current status. A null or empty dosage leaves the status alone in the
            // description.
            String strvalue = isTaken() ? "Taken" : "Not Taken";
            if (dosage != null && !dosage.equals("")) {
                mDescription = strvalue + DOSE_SEPARATOR + dosage;
            } else {
                mDescription = strvalue;
            }
        } else {
            mEventDescriptionSc.setDosage(dosage);
        }
    }

    @Override
    public String getMedicationDosage() {
        if (AgendaDependencies.getInstance().getAgendaFacade().usesStandardFields()) {
            // Reads the dosage from after the status separator rather than the whole description
            // the parent returns.
            return extractDosage();
        } else {
            mEventDescriptionSc.fetchInfoFromDescriptionText();
            return mEventDescriptionSc.getDosage();
        }
    }
}
