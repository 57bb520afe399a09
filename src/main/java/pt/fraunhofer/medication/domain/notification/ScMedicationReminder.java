/*
 * Extends the agenda reminder with a medication name and dosage, carries both through Parcel round
 * trips, and when the reminder fires opens the medication notification screen with them, but only
 * while the host reports itself enabled. Parceling depends on order: the superclass writes and
 * reads its fields first, then name and dosage follow in the same sequence in writeToParcel and
 * the private Parcel constructor. equals and hashCode build on the superclass versions and add
 * both strings, with null matching only null.
 */
package pt.fraunhofer.medication.domain.notification;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import pt.fraunhofer.agenda.domain.service.pojo.ScReminder;
import pt.fraunhofer.agenda.domain.service.pojo.ScReminderTime;
import pt.fraunhofer.medication.MedicationRegistry;
import pt.fraunhofer.medication.ui.notifications.NotificationMedicationActivity;

public class ScMedicationReminder extends ScReminder {

    private static final String TAG = ScMedicationReminder.class.getSimpleName();

    private String mMedicationName;
    private String mDosage;

    /**
     * Android rebuilds parcelled instances through this public static CREATOR field, which
     * delegates to the private Parcel constructor.
     */
    public static final Parcelable.Creator<ScMedicationReminder> CREATOR = new Parcelable.Creator<ScMedicationReminder>() {

        @Override
        public ScMedicationReminder createFromParcel(Parcel source) {
            return new ScMedicationReminder(source);
        }

        @Override
        public ScMedicationReminder[] newArray(int size) {
            return new ScMedicationReminder[size];
        }
    };

    public ScMedicationReminder(long id, long instanceId, long startTime, String medicationName, String dosage, List<ScReminderTime> reminderTimes) {
        super(id, instanceId, startTime, reminderTimes);
        this.mMedicationName = medicationName;
        this.mDosage = dosage;
    }

    @Override
    public void startNotification(Context context) {
        // When the host is disabled the reminder fires silently and no activity is started.
        if (MedicationRegistry.getInstance().getHost().isEnabled()) {
            context.startActivity(NotificationMedicationActivity.createIntent(context, getId(), getStartTime(), mMedicationName, mDosage));
        }
    }

    private ScMedicationReminder(Parcel in) {
        super(in);
        // Reads must follow the exact order writeToParcel writes: superclass fields, then name,
        // then dosage; swapping them would put the dosage into the name.
        this.mMedicationName = in.readString();
        this.mDosage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mMedicationName);
        dest.writeString(mDosage);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass keeps equality symmetric: a plain ScReminder never equals a
        // medication reminder, even with identical base fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ScMedicationReminder that = (ScMedicationReminder) o;

        return (mMedicationName != null ? mMedicationName.equals(that.mMedicationName) : that.mMedicationName == null) && (mDosage != null ? mDosage.equals(that.mDosage) : that.mDosage == null);

    }

    @Override
    public int hashCode() {
        // Combines the superclass hash, name and dosage with the usual multiplier 31, null
        // counting as 0, matching the fields equals compares.
        int result = super.hashCode();
        result = 31 * result + (mMedicationName != null ? mMedicationName.hashCode() : 0);
        result = 31 * result + (mDosage != null ? mDosage.hashCode() : 0);
        return result;
    }
}
