package pt.fraunhofer.mover.algorithms.inactivity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.algorithms.listeners.ActivityListener;
import pt.fraunhofer.mover.algorithms.listeners.InactivityListener;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Component responsible to record inactivity periods.
 */
public class InactivityMonitor implements ActivityListener {

    private static final String TAG = "a";

    //Time check for quiet mode
    private Calendar quietStart;
    private Calendar quietEnd;

    //Second quiet time window (disabled by default)
    private boolean secondWindowEnabled = false;
    private Calendar secondWindowStart;
    private Calendar secondWindowEnd;

    //Determines last activity
    private Calendar lastActivity;

    /**
     * Raw hours from settings, used unclamped as the phone-sensor alarm delay.
     */
    private int inactivityHours;

    private ActivityMetrics currentActivity;

    /**
     * Threshold for inactivity
     */
    private int thresholdMillis = 1;

    /**
     * Records whether an alarm is pending, so scheduleAlarm does not schedule twice and
     * cancelAlarm does not cancel twice.
     */
    private boolean alarmScheduled = false;

    //
    // Alarm scheduling
    //
    private AlarmManager alarmManager;

    //List of listeners
    private List<InactivityListener> listeners = new ArrayList<InactivityListener>();

    //Context
    private Context context;

    public InactivityMonitor(final Context context) throws MoverNotCreatedException {
        //Set context
        this.context = context;

        //Initialize settings
        this.loadSettings();
    }

    /**
     * Can be called again to pick up changed settings. The quiet times are rebuilt from the
     * current time of day.
     */
    public void loadSettings() throws MoverNotCreatedException {
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        //Parse times
        final InactivityDetector quiet = Mover.getInstance().getSettings().getInactivityDetector();
        this.quietStart = this.buildStartTime(quiet);
        this.quietEnd = this.buildEndTime(quiet);

        this.inactivityHours = Mover.getInstance().getSettings().getAlertFrequency();

        //Second window
        this.secondWindowEnabled = Mover.getInstance().getSettings().isSecondaryInactivityDetectorEnabled();

        //Second window times
        if (this.secondWindowEnabled) {
            final InactivityDetector secondQuiet = Mover.getInstance().getSettings().getSecondaryInactivityDetector();
            this.secondWindowStart = this.buildStartTime(secondQuiet);
            this.secondWindowEnd = this.buildEndTime(secondQuiet);
        }

        //Inactivity times
        this.thresholdMillis = Mover.getInstance().getSettings().getAlertFrequency();

        //Min 1 hour
        if (this.thresholdMillis < 1) {
            this.thresholdMillis = 1;
        }

        //Max 12 hours
        if (this.thresholdMillis > 12) {
            // Hours are clamped to 1..12 before conversion. 12 hours is 43,200,000 ms, which still
            // fits in an int.
            this.thresholdMillis = 12;
        }

        //To milliseconds
        this.thresholdMillis = (int) TimeUnit.MILLISECONDS.convert(this.thresholdMillis, TimeUnit.HOURS);
    }

    /**
     * Starts the inactivity monitor
     */
    public void start() throws MoverNotCreatedException {
        Mover.getInstance().getActivityMonitor().getAlgorithms().addListener(this);
        // The inactivity clock starts here, so the first check measures from the moment of start.
        this.lastActivity = Calendar.getInstance();
    }

    /**
     * Stops the inactivity monitor
     */
    public void stop() throws MoverNotCreatedException {
        Mover.requireInstance().getActivityMonitor().getAlgorithms().removeListener(this);
    }

    /**
     * This method is automatically invoked when the adls activity changes.
     * @param adls The adls activity.
     */
    @Override
    public void onActivity(ActivityMetrics adls) {
        //If using the phone sensor we just kill the alarm on walk or run
        if (usesPhoneSensor()) {
            //If walking or running kill the alarm (do not update last activity as in this case we will have
            //alarms alternating with activity)
            if (adls.getActivity() == ADLConstants.PhysicalActivity.WALK || adls.getActivity() == ADLConstants.PhysicalActivity.RUN) {
                // This path relies on the alarm instead of the threshold check used for other
                // sensors.
                this.cancelAlarm();
            }
            // Arms the alarm inactivityHours after the last walk or run; an armed alarm is kept.
            this.scheduleAlarm();
        } else {
            //Remember current activity
            this.currentActivity = adls;

            //Ignore if within quiet time
            Calendar current = Calendar.getInstance();

            //Check if we are past the start time or before the end time
            if (isAfter(quietStart, current) || isAfter(current, quietEnd)) {
                // Activity during the quiet window restarts the clock, so time spent there never
                // counts toward inactivity.
                this.resetLastActivity();
                return;
            }

            //Ignore if within the second quiet window
            if (secondWindowEnabled && isAfter(current, secondWindowStart) && isAfter(secondWindowEnd, current)) {
                //If in second window and not activity then we reset last activity, inactivity is
                //recorded when exiting the window.
                this.resetLastActivity();
                return;
            }

            //If not inactive stop timer
            if (!adls.getActivity().equals(ADLConstants.PhysicalActivity.INACTIVE)) {
                // Any non-inactive activity restarts the clock and cancels a pending alarm.
                this.resetLastActivity();
                this.cancelAlarm();
                return;
            }

            //Notify when inactive for longer than the threshold
            if (this.lastActivity.getTimeInMillis() + this.thresholdMillis < current.getTimeInMillis()) {
                //Notify inactivity
                this.notifyListeners();

                //Reset last activity
                this.resetLastActivity();
            }
        }
    }

    /**
     * Reset the last activity.
     */
    public void resetLastActivity() {
        // Also called by InactivityBroadcastReceiver after an alarm fires.
        this.lastActivity = Calendar.getInstance();
    }

    /**
     * Builds a timestamp from a time range
     */
    private Calendar buildEndTime(final InactivityDetector range) {
        //Get times
        final int endHour = range.getEndHour();
        final int endMin = range.getEndMinute();

        //Build end time
        final Calendar c = Calendar.getInstance();
        // Only the hour and minute matter, because every comparison goes through isAfter, which
        // ignores the date.
        c.set(Calendar.HOUR_OF_DAY, endHour);
        c.set(Calendar.MINUTE, endMin);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c;
    }

    /**
     * Builds a timestamp from a time range
     */
    private Calendar buildStartTime(final InactivityDetector range) {
        //Get times
        final int startHour = range.getStartHour();
        final int startMin = range.getStartMinute();

        //Build start time
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, startHour);
        c.set(Calendar.MINUTE, startMin);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c;
    }

    /**
     * Compares hour and minute only, ignoring the date, seconds and milliseconds. The check is
     * strict, so 22:30 against 22:30 returns false.
     */
    private boolean isAfter(final Calendar time1, final Calendar time2) {
        //Quick check on hour
        if (time1.get(Calendar.HOUR_OF_DAY) > time2.get(Calendar.HOUR_OF_DAY)) {
            return true;
        } else if (time1.get(Calendar.HOUR_OF_DAY) < time2.get(Calendar.HOUR_OF_DAY)) {
            return false;
        } else {
            //Same hour check minutes
            return time1.get(Calendar.MINUTE) > time2.get(Calendar.MINUTE);
        }
    }

    public Calendar getLastActivity() {
        // Returns the live Calendar. Within this class resetLastActivity replaces it rather than
        // mutating it.
        return this.lastActivity;
    }

    /**
     * Last activity snapshot. Use with care.
     */
    private Calendar snapshotLastActivity;
    private Calendar snapshotTime;

    public void saveSnapshot() {
        // Stores the reference. lastActivity is only ever replaced inside this class, so the
        // snapshot keeps its value after a reset.
        snapshotLastActivity = this.lastActivity;
        snapshotTime = Calendar.getInstance();
    }

    public Calendar getSnapshotLastActivity() {
        return snapshotLastActivity;
    }

    public Calendar getSnapshotTime() {
        return this.snapshotTime;
    }

    /**
     * Adds listener for inactivity.
     */
    public void addListener(InactivityListener listener) {
        // Duplicates are not filtered, so a listener added twice is notified twice.
        this.listeners.add(listener);
    }

    /**
     * Notifies all listeners of an notification.
     */
    public void notifyListeners() {
        for (InactivityListener listener : this.listeners) {
            // Every listener receives the same last-activity time in epoch milliseconds.
            listener.onInactivity(lastActivity.getTimeInMillis());
        }
    }

    //
    //Alarm scheduling
    //

    public void scheduleAlarm() {
        //We only schedule alarm for the phone sensor
        if (!usesPhoneSensor() || alarmScheduled) {
            return;
        }

        //Intent receiver
        Intent intent = new Intent(this.context, InactivityBroadcastReceiver.class);
        // cancelAlarm uses the same request code and intent target, so its PendingIntent matches
        // and the cancel removes this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(this.context, 193, intent, PendingIntent.FLAG_IMMUTABLE);

        //Compute next alarm
        Calendar next = computeNextAlarm();

        //Check if within quiet hours
        if (!isOutsideQuietHours(next)) return;

        //Schedule it
        this.alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pi);
        // Set only when an alarm was actually scheduled; a return on the quiet-hours check leaves
        // it unchanged.
        this.alarmScheduled = true;
    }

    public void cancelAlarm() {
        //We only schedule alarm for phone sensor
        if (!usesPhoneSensor() || !alarmScheduled) {
            return;
        }

        //Intent receiver
        Intent intent = new Intent(this.context, InactivityBroadcastReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(this.context, 193, intent, PendingIntent.FLAG_IMMUTABLE);

        //Cancel it
        this.alarmManager.cancel(pi);
        this.alarmScheduled = false;
    }

    private static boolean usesPhoneSensor() {
        try {
            //Is not fall detection and using the phone
            return !Mover.getInstance().getSettings().isFallDetectionEnabled() &&
                    (Mover.getInstance().getSettings().getSensorSource().equals(MoverConstants.SensorSource.PHONE));
        } catch (MoverNotCreatedException e) {
            e.printStackTrace();
            // Without a Mover instance the phone-sensor path is treated as off.
            return false;
        }
    }

    private Calendar computeNextAlarm() {
        //Set time for next major movement in case not phone usage
        long delay = TimeUnit.MILLISECONDS.convert(this.inactivityHours, TimeUnit.HOURS);
        // The alarm is inactivityHours from now. For example, 3 hours gives a delay of 10,800,000
        // ms.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        Calendar next = Calendar.getInstance();
        next.setTime(new Date(delay + currentTime));

        LoggerFactory.getInstance().debug(TAG, "Next alarm time @" + next.get(Calendar.HOUR_OF_DAY) + ":" + next.get(Calendar.MINUTE));

        return next;
    }

    /**
     * The second window is considered only when it is enabled.
     */
    private boolean isOutsideQuietHours(Calendar next) {
        //Check we are not in the quiet hours
        if (isAfter(quietStart, next) || isAfter(next, quietEnd)) return false;

        //Check second window
        return !secondWindowEnabled || !isAfter(next, secondWindowStart)  || !isAfter(secondWindowEnd, next);
    }

}
