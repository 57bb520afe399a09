/*
 * Posts runnables to the main looper through one shared handler, so work handed over from any
 * thread runs on the UI thread.
 */
package pt.fraunhofer.smartcompanion.lib.executor;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor implements MainThreadPoster
{

    private static MainThreadPoster INSTANCE;

    /**
     * Using Looper.getMainLooper targets the main thread no matter which thread creates the
     * instance.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor()
    {

    }

    @Override
    public void post(Runnable task)
    {
        handler.post(task);
    }

    public static MainThreadPoster getInstance()
    {
        // The instance is created on first call without locking.
        if (INSTANCE == null)
        {
            INSTANCE = new MainThreadExecutor();
        }
        return INSTANCE;
    }
}
