/*
 * Abstraction for queuing a BaseTask to run in the background; BackgroundExecutor implements it.
 */
package pt.fraunhofer.smartcompanion.lib.executor;

import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public interface TaskSubmitter
{
	void submit(BaseTask task);
}
