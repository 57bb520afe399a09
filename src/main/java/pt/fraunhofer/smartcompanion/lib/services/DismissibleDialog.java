package pt.fraunhofer.smartcompanion.lib.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public abstract class DismissibleDialog<T extends FixedDialogsService>
        extends ViewDialog<T> {
    public static final String TAG = "b";
    private T service;
    private boolean receiverRegistered = false;

    public void setService(T service) {
        this.service = service;
    }

    public void clearService() {
        service = null;
    }

    public T getService() {
        return service;
    }

    @Override
    public boolean start(T service) {
        boolean result = super.start(service);

        registerDismissReceiver(service);

        return result;
    }

    @Override
    public void stop(T service) {
        super.stop(service);

        unregisterDismissReceiver(service);
    }

    /**
     * The flag prevents a second registration if start runs again before stop.
     */
    private void registerDismissReceiver(Context context) {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(getDismissAction());
            // The receiver is registered even when super.start returns false. The service then
            // calls stop on the rejected dialog, which unregisters it.
            context.registerReceiver(dismissReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterDismissReceiver(Context context) {
        if (receiverRegistered) {
            context.unregisterReceiver(dismissReceiver);
            receiverRegistered = false;
        }
    }

    private final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.logDebugWithTag(TAG, "Finishing dialog not dismissible");
            // service is set only through setService, not by start. Until then, dismiss broadcasts
            // are ignored.
            if (service != null) {
                // Finishing goes through the service handler, so it runs on the main thread after
                // the current message.
                service.dispatchRequest(DismissibleDialog.this);
            }
        }
    };

    /**
     * Action dismiss.
     *
     * @return dismiss action as String
     */
    protected abstract String getDismissAction();
}
