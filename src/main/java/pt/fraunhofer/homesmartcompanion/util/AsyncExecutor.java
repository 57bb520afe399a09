package pt.fraunhofer.homesmartcompanion.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool, so a long task does not hold back the others.
 */
public class AsyncExecutor {

    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
