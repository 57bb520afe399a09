/*
 * While a license response is pending, this class starts a one-shot timer on the main thread and
 * can open an activity. Stopping early, or reaching the timeout, sends a local finish broadcast
 * when an activity class is configured. Only the timeout path also clears the waiting state itself
 * and calls the callback. The waiting flag tracks whether a timer is pending, which makes
 * stopWaiting do nothing after a timeout or without a prior startWaiting.
 */
package pt.fraunhofer.license_manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class ResponseWaiter {
    private static final String TAG = "e";
    public final static String ACTION_FINISH = ResponseWaiter.class.getName() + ".finish";

    private final Context context;
    private final Class activityClass;
    private final long timeoutMillis;
    private boolean activityShown;
    private final Callback callback;

    private boolean waiting;
    private final Handler handler;

    public ResponseWaiter(Context context, ActivityTimeout timeoutConfig,
                          Callback callback) {
        // A null config means no activity and a 30000 ms timeout.
        this(context,
                timeoutConfig == null ? null : timeoutConfig.activityClass,
                timeoutConfig == null ? 30000L : timeoutConfig.timeoutMillis,
                callback);
    }

    private ResponseWaiter(Context context, Class activityClass, long timeoutMillis,
                           Callback callback) {
        this.context = context;
        this.activityClass = activityClass;
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;

        // Bound to the main looper, so the timeout runnable always runs on the main thread,
        // whichever thread started the wait.
        this.handler = new Handler(Looper.getMainLooper());

        activityShown = false;
        waiting = false;
    }

    public void startWaiting() {
        Log.d(TAG, "onWaitingBegins");

        // Each call posts the runnable again. stopWaiting's removeCallbacks removes every pending
        // post of it.
        postDelayed(timeoutRunnable);

        // The activity is shown only when a class was configured.
        activityShown = activityClass != null;

        if (activityShown && activityClass != null) {
            startActivity();
        }

        waiting = true;

    }

    private void postDelayed(Runnable runnable) {
        handler.postDelayed(runnable, timeoutMillis);
    }

    public void stopWaiting() {
        Log.d(TAG, "stopWaiting");
        // Does nothing when not waiting, for example after the timeout has already fired.
        if (waiting) {
            waiting = false;
            handler.removeCallbacks(timeoutRunnable);

            if (activityShown && activityClass != null) {
                sendFinishBroadcast();
            }
        }
    }

    private void startActivity() {
        Context context = this.context;
        // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK clears any existing
        // task before the activity opens.
        context.startActivity(new Intent(context, activityClass).addFlags
                (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * The broadcast goes through LocalBroadcastManager, so it stays within this app's process and
     * carries ACTION_FINISH with the activity class as its target.
     */
    private void sendFinishBroadcast() {
        Context context = this.context;
        Intent intent = new Intent(context, activityClass);
        intent.setAction(ACTION_FINISH);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    interface Callback {
        void onTimeout();
    }

    public boolean isWaiting() {
        return waiting;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "OnTimerFinishedRunnable");
            // Cleared before the callback runs, so isWaiting reports false inside onTimeout and a
            // later stopWaiting does nothing.
            waiting = false;
            if (activityShown && activityClass != null) {
                sendFinishBroadcast();
            }
            callback.onTimeout();
        }
    };
}
