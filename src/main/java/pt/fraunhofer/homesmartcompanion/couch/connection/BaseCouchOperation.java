/*
 * Holds the database, parser, shared executor, block watcher and timeout that operation subclasses
 * build on; the constructor only checks the timeout and stores every reference as given.
 */
package pt.fraunhofer.homesmartcompanion.couch.connection;

import com.couchbase.lite.Database;

import java.util.concurrent.ExecutorService;

public class BaseCouchOperation {

    protected final Database mDatabase;

    protected final PojoParser mPojoParser;

    protected final ExecutorService mDbOperationExecutor;

    protected final CouchOperationBlockWatcher mOperationBlockWatcher;

    protected final long mDbOperationTimeoutMs;

    public BaseCouchOperation(
        final Database database,
        final PojoParser pojoParser,
        final ExecutorService dbOperationExecutor,
        final CouchOperationBlockWatcher operationBlockWatcher,
        final long dbOperationTimeoutMs
    ) {
        // Zero or negative timeouts throw before any field is set; the other arguments are not
        // checked for null.
        if (dbOperationTimeoutMs <= 0) {
            throw new IllegalArgumentException("The db operation timeout has to be a positive integer");
        }

        mDatabase = database;
        mPojoParser = pojoParser;
        mDbOperationExecutor = dbOperationExecutor;
        mOperationBlockWatcher = operationBlockWatcher;
        mDbOperationTimeoutMs = dbOperationTimeoutMs;
    }

}
