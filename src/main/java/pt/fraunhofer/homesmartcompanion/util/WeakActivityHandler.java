package pt.fraunhofer.homesmartcompanion.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * This Handler receives an Activity weak reference in the constructor, and any time a message is received, it is processed only if the
 * containing Activity exists. Otherwise the handler ignores all messages.
 *
 * @param <T> the type of Activity that this handler is holding a weak reference of.
 */
public abstract class WeakActivityHandler<T extends Activity> extends Handler {

    private final WeakReference<T> activityRef;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so create this on
     * a thread that has one.
     */
    public WeakActivityHandler(final T activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message message) {
        final Activity activity = activityRef.get();

        // get() returns null only after garbage collection, so a finishing activity that is still
        // reachable is passed on.
        if (activity == null) {
            // lost reference to an inactive activity, no way to recover.
            return;
        }

        //noinspection unchecked
        handleActivityMessage((T) activity, message);
    }

    protected abstract void handleActivityMessage(T activity, Message message);
}
