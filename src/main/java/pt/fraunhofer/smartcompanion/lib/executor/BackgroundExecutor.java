/*
 * A lazily created singleton that runs BaseTask objects on a thread pool and resets each task's
 * flags once its run ends.
 */
package pt.fraunhofer.smartcompanion.lib.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public class BackgroundExecutor implements TaskSubmitter
{

	private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
	private static volatile BackgroundExecutor INSTANCE;
	/**
	 * The queue is unbounded, so submit never rejects work for lack of space.
	 */
	private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>();
	private final ThreadPoolExecutor executor;

	protected BackgroundExecutor()
	{
		// Three core threads, five at most, and a 120 s keep-alive. ThreadPoolExecutor adds
		// threads beyond the core count only when the queue is full, and this queue never fills,
		// so at most three tasks run at once while the rest wait.
		this.executor = new ThreadPoolExecutor(3, 5, 120, KEEP_ALIVE_UNIT, WORK_QUEUE);
	}

	@Override
	public void submit(final BaseTask task)
	{
		executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					task.run();
				}
				finally
				{
					// Reached whether run returns normally or throws. It clears running and cancelled.
					task.markFinished();
				}
			}
		});
	}

	public static TaskSubmitter getInstance()
	{
		// Double-checked locking; INSTANCE is volatile, so a thread that sees it as non-null also
		// sees a fully constructed executor.
		if(INSTANCE == null)
		{
			synchronized(BackgroundExecutor.class)
			{
				if(INSTANCE == null)
				{
					INSTANCE = new BackgroundExecutor();
				}
			}
		}
		return INSTANCE;
	}
}
