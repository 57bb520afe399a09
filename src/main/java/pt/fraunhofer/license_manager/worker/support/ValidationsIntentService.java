package pt.fraunhofer.license_manager.worker.support;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import pt.fraunhofer.license_manager.LicenseManager;
import pt.fraunhofer.license_manager.worker.factory.UnknownFactoryException;

/**
 * {@link android.app.IntentService} invoked by the {@link TasksWakefulReceiver} that starts the specified worker. The
 * broadcast intent must contain the action that identifies the worker to be executed. It may also contain a bundle with
 * information needed for the execution.
 */
public class ValidationsIntentService extends IntentService {
    private final static String TAG = ValidationsIntentService.class.getSimpleName();

    public ValidationsIntentService() {
        super(TAG);
    }

    /**
     * Intents without an action are ignored. The action picks the worker from the factory, and the
     * bundle extra may be null.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        String action = intent.getAction();
        if (action != null) {
            // If request bundles exists, retrieve them.
            Bundle bundles = intent.getBundleExtra(TasksWakefulReceiver.BUNDLES_EXTRA);

            Context appContext = getApplicationContext();

            // The finally block also runs when an exception escapes the catches below, so the
            // wakelock is released on every outcome once an action is present.
            try {
                // Errors from looking up or running the worker are logged and dropped, so one
                // failed task does not stop the service.
                LicenseManager.getInstance().getWorkerFactory().createWorker(action).run(appContext, bundles);
            } catch (IllegalArgumentException iae) {
                Log.e(TAG, "IllegalArgument for worker: " + action);
                iae.printStackTrace();
            } catch (NullPointerException npe) {
                Log.e(TAG, "NPE for worker: " + action);
                npe.printStackTrace();
            } catch (UnknownFactoryException ufe) {
                Log.e(TAG, "UnknownFactory: " + action);
                ufe.printStackTrace();
            } catch (IllegalStateException e) {
                Log.e(TAG, "LicenseManager illegal state: " + action);
                e.printStackTrace();
            } finally {
                // Release the wakelock provided by the WakefulBroadcastReceiver.
                TasksWakefulReceiver.completeWakefulIntent(intent);
            }

        }
    }
}
