/*
 * Holds the database handle, converter, shared executor, timeout watchdog and timeout for
 * subclasses, and checks the timeout once when the object is built.
 */
package pt.fraunhofer.homesmartcompanion.couch.database;

import com.couchbase.lite.Database;

import java.util.concurrent.ExecutorService;

public class BaseDatabaseOperation {
    protected final Database database;
    protected final PojoConverter pojoConverter;
    protected final ExecutorService executor;
    protected final long timeoutMillis;
    protected final FutureWatchdog timeoutWatchdog;

    /**
     * A timeout of zero or below throws IllegalArgumentException, so every instance carries a
     * positive timeoutMillis. The other arguments are stored as given, with no null check.
     */
    public BaseDatabaseOperation(Database database, PojoConverter pojoConverter, ExecutorService executor, FutureWatchdog timeoutWatchdog, long timeoutMillis) {
        if (timeoutMillis <= 0) {
            throw new IllegalArgumentException("The db operation timeout has to be a positive integer");
        }
        this.database = database;
        this.pojoConverter = pojoConverter;
        this.executor = executor;
        this.timeoutWatchdog = timeoutWatchdog;
        this.timeoutMillis = timeoutMillis;
    }
}
