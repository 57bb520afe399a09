/*
 * Logging contract with three severity levels, each taking a category and message parts, plus
 * close.
 */
package pt.fraunhofer.mover.utils.logging;

public interface Logger {


    void debug(String category, String... msgs);

    void warn(String category, String... msgs);

    void error(String category, String... msgs);

    void close();
}
