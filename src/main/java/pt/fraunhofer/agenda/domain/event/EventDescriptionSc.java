/*
 * Keeps an event's custom fields (name, reminder offset in milliseconds, dosage and a Base64
 * picture) packed into the owning event model's description as semicolon-separated text, in that
 * order. The constructor parses the current description. Each setter changes one field and then
 * rewrites the whole description from all four cached values. Callers that may have changed the
 * description elsewhere re-parse with fetchInfoFromDescriptionText before setting, so that the
 * other fields are not written back stale.
 */
package pt.fraunhofer.agenda.domain.event;

import java.io.Serializable;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class EventDescriptionSc implements Serializable {
    private final EventModel mEventModel;
    private String mName;
    private long mRemindBefore;
    private String mDosage;
    private String mMedicationPictureInBase64String;

    public EventDescriptionSc(EventModel eventModel) {
        mEventModel = eventModel;
        fetchInfoFromDescriptionText();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
        saveToDescription();
    }

    public long getRemindBefore() {
        return mRemindBefore;
    }

    public void setRemindBefore(long remindBefore) {
        mRemindBefore = remindBefore;
        saveToDescription();
    }

    public String getDosage() {
        return mDosage;
    }

    public void setDosage(String dosage) {
        mDosage = dosage;
        saveToDescription();
    }

    public String getMedicationPicture() {
        return mMedicationPictureInBase64String;
    }

    public void setMedicationPicture(String medicationPictureInBase64String) {
        mMedicationPictureInBase64String = medicationPictureInBase64String;
        saveToDescription();
    }

    /**
     * A reminder offset of -1 stands for no reminder, and it stays -1 when the description has no
     * second field or an unparseable one.
     */
    private void resetFields() {
        mName = "";
        mRemindBefore = -1;
        mDosage = "";
        mMedicationPictureInBase64String = "";
    }

    public void fetchInfoFromDescriptionText() {
        resetFields();

        if (mEventModel.mDescription == null) {
            return;
        }

        // The separator is not escaped, so a ';' inside a value is read as a field break. Java's
        // split also drops trailing empty parts, so "Aspirin;0;;" yields only ["Aspirin","0"] and
        // dosage and picture keep their "" defaults.
        String[] fields = mEventModel.mDescription.split(";");

        // An empty description still gives one empty field (name ""). Only text made of separators
        // alone, such as ";;", gives zero fields.
        if (fields.length < 1) {
            return;
        }

        mName = fields[0];

        if (fields.length < 2) {
            return;
        }

        // A bad number is only logged, and parsing goes on to the dosage and picture fields.
        try {
            mRemindBefore = Long.parseLong(fields[1]);
        } catch (NumberFormatException e) {
            AppLog.logDebugWithTag("EventDescriptionSc", "Number format exception when attempting to parse description. Likely to have been inserted/modified externally.");
        }

        if (fields.length < 3) {
            return;
        }

        mDosage = fields[2];

        if (fields.length < 4) {
            return;
        }

        mMedicationPictureInBase64String = fields[3];
    }

    /**
     * For example, name "", reminder 0, dosage "" and picture "" are written as ";0;;". A null
     * dosage or picture becomes an empty field, but a null name is written as "null".
     */
    private void saveToDescription() {
        mEventModel.mDescription = mName +";"+
                mRemindBefore +
                (mDosage != null ? ";" + mDosage : ";") +
                (mMedicationPictureInBase64String != null ? ";" + mMedicationPictureInBase64String : ";");
    }
}
