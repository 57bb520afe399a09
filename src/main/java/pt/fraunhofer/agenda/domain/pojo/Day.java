package pt.fraunhofer.agenda.domain.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

/**
 * One cell of the month grid: a date (month 0-based), its flags and, while shown, its number view.
 * The view is not parcelled.
 */
public class Day implements Parcelable {

    private final int day;
    private final int month;
    private final int year;
    private final boolean inDisplayedMonth;
    private final boolean today;
    private final boolean appointments;
    private String weekdayName;
    private boolean firstOfWeek;
    private boolean lastOfWeek;
    private int weekIndex;
    private boolean touched;
    private transient TextView dayView;

    public Day(int day, int month, int year, boolean inDisplayedMonth, boolean isToday, boolean hasAppointments) {
        this.day = day;
        this.month = month;
        this.year = year;
        this.inDisplayedMonth = inDisplayedMonth;
        this.today = isToday;
        this.appointments = hasAppointments;
    }

    protected Day(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt(), in.readByte() != 0, in.readByte() != 0, in.readByte() != 0);
        weekdayName = in.readString();
        firstOfWeek = in.readByte() != 0;
        lastOfWeek = in.readByte() != 0;
        weekIndex = in.readInt();
        touched = in.readByte() != 0;
    }

    public static final Creator<Day> CREATOR = new Creator<Day>() {
        @Override
        public Day createFromParcel(Parcel in) {
            return new Day(in);
        }

        @Override
        public Day[] newArray(int size) {
            return new Day[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(day);
        dest.writeInt(month);
        dest.writeInt(year);
        dest.writeByte((byte) (inDisplayedMonth ? 1 : 0));
        dest.writeByte((byte) (today ? 1 : 0));
        dest.writeByte((byte) (appointments ? 1 : 0));
        dest.writeString(weekdayName);
        dest.writeByte((byte) (firstOfWeek ? 1 : 0));
        dest.writeByte((byte) (lastOfWeek ? 1 : 0));
        dest.writeInt(weekIndex);
        dest.writeByte((byte) (touched ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public boolean isToday() {
        return today;
    }

    public boolean isOutsideMonth() {
        return !inDisplayedMonth;
    }

    public boolean hasAppointments() {
        return appointments;
    }

    public String getDayOfWeekName() {
        return weekdayName;
    }

    public void setWeekdayName(String weekdayName) {
        this.weekdayName = weekdayName;
    }

    public boolean isFirstOfWeek() {
        return firstOfWeek;
    }

    public void setFirstOfWeek(boolean firstOfWeek) {
        this.firstOfWeek = firstOfWeek;
    }

    public boolean isLastOfWeek() {
        return lastOfWeek;
    }

    public void setLastOfWeek(boolean lastOfWeek) {
        this.lastOfWeek = lastOfWeek;
    }

    public void setWeekIndex(int weekIndex) {
        this.weekIndex = weekIndex;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    public TextView getDayView() {
        return dayView;
    }

    public void setDayView(TextView dayView) {
        this.dayView = dayView;
    }
}
