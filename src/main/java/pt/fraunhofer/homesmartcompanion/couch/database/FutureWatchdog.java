/*
 * Waits on a database operation's future on a background thread and logs how long it took. On
 * timeout it logs a warning and runs the configured SyncAction. Interruption or a failed operation
 * is only printed and does not trigger the handler. In every case the watched future is cancelled
 * afterwards.
 */
package pt.fraunhofer.homesmartcompanion.couch.database;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import pt.fraunhofer.homesmartcompanion.couch.database.action.SyncAction;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class FutureWatchdog {
    private static final String LOG_TAG = "c";
    /**
     * One thread serves every FutureWatchdog, so watches run one after another. A watch queued
     * behind another only starts its timeout clock when it reaches the thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final long timeoutMillis;
    private final SyncAction timeoutHandler;

    public FutureWatchdog(SyncAction timeoutHandler, long timeoutMillis) {
        if (timeoutMillis <= 0) {
            throw new IllegalArgumentException("The operation timeout has to be a positive integer");
        }
        this.timeoutHandler = timeoutHandler;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Returns the future of the watch task, not of the watched operation; waiting on it waits for
     * the watch to finish.
     */
    public Future watchFuture(final Future future) {
        return EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    long startTime = System.currentTimeMillis();
                    future.get(timeoutMillis, TimeUnit.MILLISECONDS);
                    long operationDuration = System.currentTimeMillis() - startTime;
                    AppLog.logDebugWithTag(LOG_TAG, "Database operation completed in " + operationDuration + " ms");
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    AppLog.logWarnWithTag(LOG_TAG, "TimeoutException while executing a database operation");
                    e.printStackTrace();
                    timeoutHandler.run();
                }
                // Runs after success, failure and timeout alike. On a finished future cancel has
                // no effect; on a timed-out one it asks for the running operation to be
                // interrupted.
                future.cancel(true);
            }
        });
    }
}
