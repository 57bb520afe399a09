package pt.fraunhofer.agenda.domain.service.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One moment at which a reminder goes off (milliseconds since the epoch).
 */
public class ScReminderTime implements Parcelable, Serializable {

    private final long triggerAtMillis;

    public ScReminderTime(long triggerAtMillis) {
        this.triggerAtMillis = triggerAtMillis;
    }

    public long getTriggerAtMillis() {
        return triggerAtMillis;
    }

    public static final Creator<ScReminderTime> CREATOR = new Creator<ScReminderTime>() {
        @Override
        public ScReminderTime createFromParcel(Parcel in) {
            return new ScReminderTime(in.readLong());
        }

        @Override
        public ScReminderTime[] newArray(int size) {
            return new ScReminderTime[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(triggerAtMillis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScReminderTime && ((ScReminderTime) o).triggerAtMillis == triggerAtMillis;
    }

    @Override
    public int hashCode() {
        return (int) (triggerAtMillis ^ (triggerAtMillis >>> 32));
    }

    @Override
    public String toString() {
        return "ScReminderTime{" + triggerAtMillis + "}";
    }
}
