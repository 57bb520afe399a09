package pt.fraunhofer.license_manager.worker.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * {@link android.support.v4.content.WakefulBroadcastReceiver} that starts tasks specified in a broadcast.
 */
public class TasksWakefulReceiver extends WakefulBroadcastReceiver {
    public static final String TAG = TasksWakefulReceiver.class.getSimpleName();

    public static final String SERVICE_EXTRA = TAG + ".INTENT_SERVICE_EXTRA";
    public static final String BUNDLES_EXTRA = TAG + ".INTENT_BUNDLES_EXTRA";

    public TasksWakefulReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The target service comes from the extra set by createIntent. The same intent is passed
        // on, so its action and bundle extra reach the service unchanged.
        intent.setClassName(context, intent.getStringExtra(SERVICE_EXTRA));
        intent.putExtra(TAG, true); // Indicate this is a tasks receiver that called the service.
        startWakefulService(context, intent);
    }

    /**
     * Builds an explicit broadcast for this receiver. The service travels as a class name for the
     * receiver to redirect to. A null bundle adds no bundle extra.
     */
    public static Intent createIntent(Context context, String action, Class<?> serviceClass, Bundle bundle) {
        // Create a broadcast intent which will trigger the receiver.
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setClass(context, TasksWakefulReceiver.class);
        intent.putExtra(SERVICE_EXTRA, serviceClass.getName());
        if (bundle != null) {
            intent.putExtra(BUNDLES_EXTRA, bundle); // Attach the input bundles
        }

        return intent;
    }
}
