package pt.fraunhofer.agenda.domain.notifications;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.domain.service.pojo.ScReminder;
import pt.fraunhofer.agenda.domain.service.pojo.ScReminderTime;
import pt.fraunhofer.agenda.ui.notifications.NotificationAppointmentActivity;

/**
 * A reminder of an appointment instance; it opens the appointment reminder screen while the
 * agenda app is enabled.
 */
public class ScAppointmentReminder extends ScReminder {

    private final long mEnd;
    private final String mTitle;
    private final String mLocation;

    public static final Parcelable.Creator<ScAppointmentReminder> CREATOR = new Parcelable.Creator<ScAppointmentReminder>() {
        @Override
        public ScAppointmentReminder createFromParcel(Parcel source) {
            return new ScAppointmentReminder(source);
        }

        @Override
        public ScAppointmentReminder[] newArray(int size) {
            return new ScAppointmentReminder[size];
        }
    };

    public ScAppointmentReminder(long eventId, long instanceId, long begin, long end, String title, String location,
                                 List<ScReminderTime> reminderTimes) {
        super(eventId, instanceId, begin, reminderTimes);
        mEnd = end;
        mTitle = title;
        mLocation = location;
    }

    private ScAppointmentReminder(Parcel in) {
        super(in);
        mEnd = in.readLong();
        mTitle = in.readString();
        mLocation = in.readString();
    }

    @Override
    public void startNotification(Context context) {
        if (AgendaDependencies.getInstance().getAgendaFacade().isAgendaEnabled()) {
            context.startActivity(NotificationAppointmentActivity.createIntent(context, getStartTime(), mEnd, mTitle, mLocation));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mEnd);
        dest.writeString(mTitle);
        dest.writeString(mLocation);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        ScAppointmentReminder that = (ScAppointmentReminder) o;
        return mEnd == that.mEnd && String.valueOf(mTitle).equals(String.valueOf(that.mTitle))
                && String.valueOf(mLocation).equals(String.valueOf(that.mLocation));
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + String.valueOf(mTitle).hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + "ScAppointmentReminder{title='" + mTitle + "', location='" + mLocation + "', end=" + mEnd + "}";
    }
}
