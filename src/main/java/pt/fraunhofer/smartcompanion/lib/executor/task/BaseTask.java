/*
 * A unit of background work that holds the submitter that will run it, a poster for main-thread
 * delivery, and running and cancelled flags that are read across threads. execute sets running and
 * submits the task; BackgroundExecutor then calls run and, afterwards, markFinished.
 */
package pt.fraunhofer.smartcompanion.lib.executor.task;

import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;

public abstract class BaseTask
{

	protected TaskSubmitter submitter;
	protected MainThreadPoster poster;
	/**
	 * Both flags are volatile, so writes made on a worker thread are seen by threads that call
	 * isRunning or check cancelled.
	 */
	protected volatile boolean cancelled;
	protected volatile boolean running;

	public BaseTask(TaskSubmitter submitter, MainThreadPoster poster)
	{
		this.submitter = submitter;
		this.poster = poster;
	}

	public abstract void run();

	public void markCancelled()
	{
		// This only sets the flags; a run that is already going continues unless it checks
		// cancelled itself.
		cancelled = true;
		running = false;
	}

	public boolean isRunning()
	{
		return running;
	}

	public void markFinished()
	{
		running = false;
		cancelled = false;
	}

	public void execute()
	{
		// running is set before submission, so isRunning already returns true while the task waits
		// in the queue.
		running = true;
		submitter.submit(this);
	}
}
