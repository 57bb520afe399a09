/*
 * A weight reminder built on ScReminder, the twin of ScBpOmronReminder. Parcelling goes through
 * CREATOR and the private Parcel constructor, and writeToParcel only calls the parent, so no extra
 * fields are stored. When it fires, startNotification opens NotificationOmronActivity with the
 * reminder id, the start time and type code 1, and only while the bridge is running.
 */
package pt.fraunhofer.omron.domain.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import pt.fraunhofer.agenda.domain.service.pojo.ScReminder;
import pt.fraunhofer.agenda.domain.service.pojo.ScReminderTime;
import pt.fraunhofer.omron.OmronRegistry;
import pt.fraunhofer.omron.ui.reminder.NotificationOmronActivity;

public class ScWeightOmronReminder extends ScReminder
{
    public static final Parcelable.Creator<ScWeightOmronReminder> CREATOR =
            new Parcelable.Creator<ScWeightOmronReminder>() {

                @Override
                public ScWeightOmronReminder createFromParcel(Parcel in
                ) {
                    return new ScWeightOmronReminder(in);
                }

                @Override
                public ScWeightOmronReminder[] newArray(int size) {
                    return new ScWeightOmronReminder[size];
                }
            };
    private static final String TAG = ScWeightOmronReminder.class.getSimpleName();

    public ScWeightOmronReminder(long id, long nextTime, long latestTime, List<ScReminderTime> reminderTimes) {
        super(id, nextTime, latestTime, reminderTimes);
    }

    /**
     * Reached only from CREATOR; the parent reads the same fields its writeToParcel wrote.
     */
    private ScWeightOmronReminder(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public void startNotification(Context context) {
        // When the bridge is not running, nothing is shown for this reminder.
        if (OmronRegistry.getInstance().getBridge().isRunning()) {
            // Type code 1 marks a weight reminder; the blood-pressure reminder uses 0.
            Intent startIntent = NotificationOmronActivity.createIntent(context, getId(), getStartTime(), 1);
            context.startActivity(startIntent);
        }
    }
}
