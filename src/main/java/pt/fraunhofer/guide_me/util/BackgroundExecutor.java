/*
 * Runs submitted Runnables on one shared pool of up to three worker threads, reached through a
 * lazily created single instance. Tasks beyond three wait in an unbounded queue, so execute does
 * not reject work for lack of threads. Idle threads, core ones included, exit after five seconds,
 * so the pool holds no threads while unused.
 */
package pt.fraunhofer.guide_me.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {

    private static BackgroundExecutor instance;

    private ThreadPoolExecutor executor;

    private BackgroundExecutor()
    {
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        //core and max pool size == 3, timeout == 5 seconds
        executor = new ThreadPoolExecutor(3, 3, 5, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);
    }

    private static BackgroundExecutor getOrCreate()
    {
        if(instance == null)
        {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    public static BackgroundExecutor getInstance()
    {
        return getOrCreate();
    }

    public void execute(Runnable runnable)
    {
        executor.execute(runnable);
    }

}
