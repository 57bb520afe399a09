package pt.fraunhofer.agenda.domain.service.pojo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A reminder of one instance of a calendar event: the event id, the instance id, the instance begin
 * and the times to go off. It travels in the alarm intent as serialized bytes; startNotification
 * opens the reminder screen of its kind.
 */
public abstract class ScReminder implements Parcelable, Serializable {

    private final long id;
    private final long instanceId;
    private final long startTime;
    private final ArrayList<ScReminderTime> reminderTimes;

    public ScReminder(long id, long instanceId, long startTime, List<ScReminderTime> reminderTimes) {
        this.id = id;
        this.instanceId = instanceId;
        this.startTime = startTime;
        this.reminderTimes = new ArrayList<>(reminderTimes);
    }

    protected ScReminder(Parcel in) {
        id = in.readLong();
        instanceId = in.readLong();
        startTime = in.readLong();
        reminderTimes = in.createTypedArrayList(ScReminderTime.CREATOR);
    }

    public abstract void startNotification(Context context);

    /** The event id. */
    public long getId() {
        return id;
    }

    public long getInstanceId() {
        return instanceId;
    }

    /** The begin of the instance. */
    public long getStartTime() {
        return startTime;
    }

    public List<ScReminderTime> getReminderTimes() {
        return reminderTimes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(instanceId);
        dest.writeLong(startTime);
        dest.writeTypedList(reminderTimes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScReminder that = (ScReminder) o;
        return id == that.id && instanceId == that.instanceId && startTime == that.startTime
                && reminderTimes.equals(that.reminderTimes);
    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (instanceId ^ (instanceId >>> 32));
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        return 31 * result + reminderTimes.hashCode();
    }

    @Override
    public String toString() {
        return "ScReminder{id=" + id + ", instanceId=" + instanceId + ", startTime=" + startTime
                + ", reminderTimes=" + reminderTimes + "}";
    }
}
