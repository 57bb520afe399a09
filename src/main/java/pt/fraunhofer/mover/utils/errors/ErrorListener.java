package pt.fraunhofer.mover.utils.errors;

/**
 * An error listener is invoked when an exception is reported.
 */
public interface ErrorListener {
	/**
	 * Called by ErrorReporter.report on the reporting thread.
	 */
	void onError(Exception e);
}
