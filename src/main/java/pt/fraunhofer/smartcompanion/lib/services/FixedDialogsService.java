package pt.fraunhofer.smartcompanion.lib.services;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Shows queued dialogs one at a time, in arrival order, on the main thread. The service stops
 * itself once the last start request is finished.
 */
public abstract class FixedDialogsService extends Service {
    public static final String TAG = FixedDialogsService.class.getSimpleName();

    private WindowManager windowManager;

    private Deque<DialogRequest> requestQueue;

    private DialogRequest currentRequest;

    private int latestStartId;

    protected Handler handler;

    public FixedDialogsService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        requestQueue = new ArrayDeque<>();
        handler = new RequestHandler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a sticky restart with nothing to deliver, so the service stops
        // instead of showing anything.
        if (intent == null) {
            AppLog.logDebugWithTag(TAG, "Stop self  after null intent, startId="+startId);
            stopSelf();
            return START_NOT_STICKY;
        }

        latestStartId = startId;
        DialogRequest request = new DialogRequest(intent, flags, startId);

        enqueueRequest(request);

        // A new request is started only when nothing is showing. Otherwise it waits in the queue
        // until the current one finishes.
        if (currentRequest == null) {
            AppLog.logDebugWithTag(TAG, "Process first request: "+request);
            startNextRequest(startId);
        }

        // Sticky, so the system restarts the service after it is killed. The restart then takes
        // the null-intent branch above.
        return START_STICKY;
    }

    private void enqueueRequest(DialogRequest request) {
        // The dialog has already been created by the DialogRequest constructor. A skippable one is
        // simply not queued.
        if (request.dialog.isSkippable()) {
            AppLog.logInfo(TAG, "Dialog request skipped: "+request);
            return;
        }

        AppLog.logDebugWithTag(TAG, "Enqueue request: "+request);
        requestQueue.offer(request);
    }

    private void startNextRequest(int startId) {
        if (requestQueue.isEmpty()) {
            AppLog.logDebugWithTag(TAG, "Requests stack is empty. Finishing service.");
            // stopSelf(startId) stops the service only if startId is the latest start the service
            // has received.
            stopSelf(latestStartId);
        } else {
            currentRequest = requestQueue.poll();
            startRequest(currentRequest);
        }
    }

    private void startRequest(DialogRequest request) {
        AppLog.logDebugWithTag(TAG, "Start dialog request: "+request);
        if (!request.dialog.start(this)) {
            AppLog.logDebugWithTag(TAG, "Dialog request rejected. Try to clean it up and move on to the next one.");
            // A rejected dialog is still stopped so its receivers are unregistered. The next
            // request is then tried, recursing once per consecutive rejection.
            stopRequest(request);
            currentRequest = null;
            startNextRequest(request.startId);
        }
    }

    /**
     * Posts a message to the main thread that finishes the given
     * {@link Dialog}, or removes it from the queue if it is still pending.
     */
    public void dispatchRequest(Dialog dialog) {
        dispatchRequestDelayed(dialog, 0);
    }

    public void dispatchRequestDelayed(Dialog dialog, long delayMillis) {
        // What 0 routes to finishRequest. The handler runs on the main looper, so finishing never
        // races with onStartCommand.
        Message msg = Message.obtain(handler, 0, dialog);
        handler.sendMessageDelayed(msg, delayMillis);
    }

    protected void finishRequest(Dialog dialog) {
        DialogRequest request = currentRequest;
        if (request == null) {
            AppLog.logErrorWithTag(TAG, "Attempting to finish a DialogRequest that hasn't started.");
            return;
        }

        // A dialog that is not the current one is assumed to be still pending. It is dropped from
        // the queue and never started.
        if (!request.dialog.equals(dialog)) {
            AppLog.logDebugWithTag(TAG, "Remove pending request from queue: "+request);
            removeRequest(dialog);

        } else {
            stopRequest(request);
            currentRequest = null;

            // This succeeds only when no newer start arrived. Otherwise newer requests may be
            // queued, so processing continues.
            if (stopSelfResult(request.startId)) {
                AppLog.logDebugWithTag(TAG, "startId match! Stop service now.");
            } else {
                startNextRequest(request.startId);
            }
        }
    }

    private void removeRequest(Dialog dialog) {
        Iterator<DialogRequest> it = requestQueue.iterator();
        while (it.hasNext()) {
            DialogRequest req = it.next();
            // Only the first matching request is removed, using Dialog.equals.
            if (req.dialog.equals(dialog)) {
                it.remove();
                AppLog.logDebugWithTag(TAG, "DialogRequest removed from queue: "+req);
                return;
            }
        }

        AppLog.logWarnWithTag(TAG, "Tried to remove Dialog that didn't exist anymore: " + dialog);
    }

    @SuppressWarnings("unchecked")
    private void stopRequest(DialogRequest request) {
        // Exceptions from stop are swallowed so that queue bookkeeping always proceeds.
        try {
            AppLog.logDebugWithTag(TAG, "Stop dialog request: "+request);
            request.dialog.stop(this);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        AppLog.logDebugWithTag(TAG, "#onDestroy");

        cancelCurrentRequest();
        clearQueue();
        // Pending finish messages are dropped so finishRequest cannot run against a destroyed
        // service.
        handler.removeCallbacksAndMessages(null);

        windowManager = null;

        super.onDestroy();
    }

    protected void clearQueue() {
        if (!requestQueue.isEmpty()) {
            AppLog.logWarnWithTag(TAG, "#onDestroy while requests queue not empty.");
            // Queued dialogs were never started, so they are discarded without calling stop.
            requestQueue.clear();
        }
    }

    protected void cancelCurrentRequest() {
        if (currentRequest != null) {
            AppLog.logWarnWithTag(TAG, "onDestroy while current request still active.");
            stopRequest(currentRequest);
        }
        currentRequest = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLog.logWarnWithTag(TAG, "#onConfigurationChanged");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    protected abstract Dialog createDialog(Intent intent, int flags, int startId);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Anything that can be shown is handled as a {@code Dialog}. Implementors
     * know how to show and dismiss themselves.
     */
    public interface Dialog<T extends FixedDialogsService> {
        /**
         * It receives a reference to the service and then shows the appropriate
         * dialog. Returns false if the dialog was not shown.
         */
        boolean start(T service);

        void stop(T service);

        boolean isSkippable();
    }

    private class RequestHandler extends Handler {
        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    finishRequest((Dialog)msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    public class DialogRequest {

        final Dialog dialog;

        final int flags;
        
        final Intent intent;

        int startId;

        public DialogRequest(Intent intent, int flags, int startId) {
            this.intent = intent;
            this.flags = flags;
            this.startId = startId;
            // createDialog is a subclass hook called from this constructor, once per start
            // command.
            this.dialog = createDialog(intent, flags, startId);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj == null || getClass() != obj.getClass()) {
                return false;
            } else {
                DialogRequest that = (DialogRequest) obj;
                //noinspection SimplifiableIfStatement
                if (startId != that.startId) {
                    return false;
                }
                return true;
            }
        }

        @Override
        public int hashCode() {
            return startId;
        }
    }
}
