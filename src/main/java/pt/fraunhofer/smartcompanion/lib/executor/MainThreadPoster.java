/*
 * Abstraction for handing a runnable to the main thread; MainThreadExecutor implements it.
 */
package pt.fraunhofer.smartcompanion.lib.executor;

public interface MainThreadPoster
{

	void post(Runnable task);
}
