/*
 * Crash-reporting backend contract: set up once, identify the user, and log exceptions.
 */
package pt.fraunhofer.homesmartcompanion.reporting;

import android.app.Application;

public interface ErrorReporter {
    void initialize(Application app);

    void setUser(Application app);

    void logException(Exception ex, String filename, String caller);
}
