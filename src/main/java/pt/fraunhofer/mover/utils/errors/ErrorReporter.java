package pt.fraunhofer.mover.utils.errors;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.mover.utils.logging.LoggerFactory;

/**
 * A class to log errors and report them to the registered listeners
 */
public class ErrorReporter {

	/**
	 * Shared and unsynchronized; changing it during a report may throw
	 * ConcurrentModificationException.
	 */
	static List<ErrorListener> listeners = new ArrayList<>();

	public static void addListener(ErrorListener listener) {
		listeners.add(listener);
	}

	public static void report(Exception genericException) {

		// write out the stack trace
		StringWriter sw = new StringWriter();

		genericException.printStackTrace(new PrintWriter(sw));

		String exceptionAsString = sw.toString();
		LoggerFactory.getInstance().error(ErrorReporter.class.getSimpleName(), "Error: " + exceptionAsString);
		// report the generic exception to the listeners
		for (ErrorListener listener : listeners) {
			// Listeners run in registration order after the error is logged. An exception from one
			// skips the rest.
			listener.onError(genericException);
		}
	}
}
