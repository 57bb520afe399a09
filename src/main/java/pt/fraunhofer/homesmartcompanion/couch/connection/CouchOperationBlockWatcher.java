/*
 * Starts a separate wait on each database future it is given. If the future does not finish within
 * the configured timeout, the timeout handler is called, and in every case the future is cancelled
 * afterwards. All waits go through one static single-thread executor, so watches from every
 * instance run one after another.
 */
package pt.fraunhofer.homesmartcompanion.couch.connection;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import o.pI;

import pt.fraunhofer.homesmartcompanion.couch.connection.error.ITimeoutHandler;

public class CouchOperationBlockWatcher {

    private static final String TAG = CouchOperationBlockWatcher.class.getSimpleName();

    private static final ExecutorService OPERATION_CHECK_SERVICE = Executors.newSingleThreadExecutor();

    private final ITimeoutHandler mTimeoutHandler;

    private final long mOperationTimeoutMs;

    public CouchOperationBlockWatcher(final ITimeoutHandler timeoutHandler, final long operationTimeoutMs) {
        // A zero or negative timeout is rejected, since a zero wait would time out any unfinished
        // operation at once.
        if (operationTimeoutMs <= 0) {
            throw new IllegalArgumentException("The operation timeout has to be a positive integer");
        }

        mTimeoutHandler = timeoutHandler;
        mOperationTimeoutMs = operationTimeoutMs;
    }

    /**
     * Returns the future of the watching task, not of the operation. Because the checking thread
     * is single and shared, the timeout window starts only when this task begins, so a queued
     * watch can start up to one full timeout late for each blocked watch ahead of it.
     */
    public Future watch(final Future dbOperation) {
        return OPERATION_CHECK_SERVICE.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final long startTs = System.currentTimeMillis();

                    // wait for the operation at most for the configured timeout
                    dbOperation.get(mOperationTimeoutMs, TimeUnit.MILLISECONDS);

                    // log the completion time
                    final long diff = System.currentTimeMillis() - startTs;
                    pI.ˊ(TAG, "Database operation completed in " + diff + " ms");
                } catch (final InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                } catch (final TimeoutException ex) {
                    pI.ˏ(TAG, "TimeoutException while executing a database operation");
                    ex.printStackTrace();
                    // the db operation is blocked, trigger the timeout handler
                    mTimeoutHandler.onTimeout();
                }

                // make sure we cancel the operation on our side
                dbOperation.cancel(true);
            }
        });
    }

}
