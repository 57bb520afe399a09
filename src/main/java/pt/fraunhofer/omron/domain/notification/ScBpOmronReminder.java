/*
 * A blood-pressure reminder built on ScReminder. The CREATOR rebuilds it from a Parcel through the
 * private constructor, and writeToParcel adds nothing of its own, so the parent's layout is used
 * both ways. When the reminder fires, startNotification opens NotificationOmronActivity with the
 * reminder id, the start time and type code 0, but only while the bridge reports it is running.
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

public class ScBpOmronReminder extends ScReminder {
    public static final Parcelable.Creator<ScBpOmronReminder> CREATOR =
            new Parcelable.Creator<ScBpOmronReminder>() {

                @Override
                public ScBpOmronReminder createFromParcel(Parcel in) {
                    return new ScBpOmronReminder(in);
                }

                @Override
                public ScBpOmronReminder[] newArray(int size) {
                    return new ScBpOmronReminder[size];
                }
            };

    public ScBpOmronReminder(long id, long nextTime, long latestTime, List<ScReminderTime> reminderTimes) {
        super(id, nextTime, latestTime, reminderTimes);
    }

    /**
     * Private so that parcel reads go through CREATOR, with the parent reading back exactly what
     * its own writeToParcel wrote.
     */
    private ScBpOmronReminder(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public void startNotification(Context context) {
        // If the bridge is not running, the reminder ends here with no screen started.
        if (OmronRegistry.getInstance().getBridge().isRunning()){
            // The trailing 0 picks the blood-pressure case; ScWeightOmronReminder passes 1 to the
            // same factory.
            Intent startIntent =
                    NotificationOmronActivity.createIntent(context, getId(),
                            getStartTime(), 0);

            context.startActivity(startIntent);
        }
    }
}
