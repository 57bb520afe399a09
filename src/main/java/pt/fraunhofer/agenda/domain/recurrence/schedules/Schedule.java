/*
 * Holds a time of day as hour and minute, with no date, and moves between components as a
 * Parcelable. Ordering compares hour, then minute; the adapter uses it to keep its list sorted and
 * to spot duplicates. equals and hashCode use the same two fields, so ordering and equality agree.
 */
package pt.fraunhofer.agenda.domain.recurrence.schedules;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import java.util.Calendar;

public class Schedule implements Parcelable, Comparable {

    public static final Parcelable.Creator<Schedule> CREATOR
            = new Parcelable.Creator<Schedule>() {
        public Schedule createFromParcel(final Parcel in) {
            return new Schedule(in);
        }

        public Schedule[] newArray(final int size) {
            return new Schedule[size];
        }
    };

    private final int hour;
    private final int minute;

    /**
     * Casts without checking, so comparing with a non-Schedule throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareToSchedule((Schedule) another);
    }

    public Schedule(final int hour, final int minute){
        this.hour = hour;
        this.minute = minute;
    }

    public Schedule(Calendar calendar){
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
    }

    /**
     * Reads in the same order writeToParcel writes: hour, then minute.
     */
    private Schedule(final Parcel in){
        hour = in.readInt();
        minute = in.readInt();
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(hour);
        out.writeInt(minute);
    }

    /**
     * Returns only -1, 0 or 1, which addSchedule relies on; 08:30 against 09:05 gives -1 from the
     * hour alone, and 09:05 against 09:20 gives -1 from the minute.
     */
    public int compareToSchedule(final Schedule another){
        if(hour < another.hour) return -1;
        if(hour > another.hour) return 1;

        if(minute < another.minute) return -1;
        if(minute > another.minute) return 1;

        return 0;
    }

    /**
     * Puts the time on today's date and formats only the time part, following the device's time
     * format settings.
     */
    public String formatTime(final Context context) {
        final Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, hour);
        instance.set(Calendar.MINUTE, minute);
        return DateUtils.formatDateTime(context, instance.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Schedule schedule = (Schedule) o;

        if (hour != schedule.hour) return false;
        return minute == schedule.minute;

    }

    @Override
    public int hashCode() {
        // For 08:30 this gives 31 * 8 + 30 = 278.
        int result = hour;
        result = 31 * result + minute;
        return result;
    }
}
