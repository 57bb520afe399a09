/*
 * Builds one object for each document operation (read, create, update, delete, query and
 * attachment) over a single database and parser, and hands them out through accessors that return
 * the same instance on every call. All of them share one static thread pool and the same 3 s
 * per-operation timeout. Only the update operation also gets a block watcher, whose handler fires
 * when a watched database call stays blocked too long.
 */
package pt.fraunhofer.homesmartcompanion.couch.connection;

import com.couchbase.lite.Database;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.homesmartcompanion.couch.connection.attachment.CouchAttachmentOperation;
import pt.fraunhofer.homesmartcompanion.couch.connection.crud.CreateCouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.connection.crud.DeleteCouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.connection.crud.ReadCouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.connection.crud.UpdateCouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.connection.error.ITimeoutHandler;
import pt.fraunhofer.homesmartcompanion.couch.connection.error.RestartSyncTimeoutHandler;
import pt.fraunhofer.homesmartcompanion.couch.connection.query.CouchQueryOperation;

/**
 * A high level facade that uses the Couchbase Lite Java SDK and hides the callback implementation inside blocking calls.
 */
public class CouchDatabaseConnection {

    /**
     * Per-operation timeout of 3000 ms, passed to every operation built here.
     */
    private static final long SYNC_OPERATION_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(3);

    /**
     * The watcher waits 4000 ms, one second longer than the per-operation timeout, before it calls
     * the timeout handler.
     */
    private static final long OPERATION_BLOCK_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(4);

    /**
     * Static, so every connection instance submits work to the same pool; a cached pool starts
     * threads on demand and reuses idle ones, with no upper bound on their number.
     */
    private static final ExecutorService DB_ACCESS_EXECUTOR = Executors.newCachedThreadPool();

    private final ReadCouchDocument mReadDocument;

    private final CreateCouchDocument mCreateDocument;

    private final UpdateCouchDocument mUpdateDocument;

    private final DeleteCouchDocument mDeleteDocument;

    private final CouchQueryOperation mCouchQueryOperation;

    private final CouchAttachmentOperation mCouchAttachmentOperation;

    public CouchDatabaseConnection(final Database database, final PojoParser pojoParser) {
        // init document CRUD
        mReadDocument = new ReadCouchDocument(database, pojoParser, DB_ACCESS_EXECUTOR, SYNC_OPERATION_TIMEOUT_MS);
        // Create must be built before update, because the update operation receives this instance
        // in its constructor.
        mCreateDocument = new CreateCouchDocument(database, pojoParser, DB_ACCESS_EXECUTOR, SYNC_OPERATION_TIMEOUT_MS);


        // create db operation blocking timeout handler
        final ITimeoutHandler dbOperationTimeoutHandler = new RestartSyncTimeoutHandler();
        // A new watcher and handler is made for each connection, but all watchers share one static
        // checking thread.
        final CouchOperationBlockWatcher operationBlockWatcher = new CouchOperationBlockWatcher(dbOperationTimeoutHandler, OPERATION_BLOCK_TIMEOUT_MS);
        mUpdateDocument = new UpdateCouchDocument(database, pojoParser, DB_ACCESS_EXECUTOR, operationBlockWatcher, SYNC_OPERATION_TIMEOUT_MS, mCreateDocument);

        mDeleteDocument = new DeleteCouchDocument(database, DB_ACCESS_EXECUTOR, SYNC_OPERATION_TIMEOUT_MS);

        // init the query operation
        mCouchQueryOperation = new CouchQueryOperation(database, pojoParser, DB_ACCESS_EXECUTOR, SYNC_OPERATION_TIMEOUT_MS);

        // init attachment operation
        mCouchAttachmentOperation = new CouchAttachmentOperation(database, DB_ACCESS_EXECUTOR, SYNC_OPERATION_TIMEOUT_MS);
    }

    /**
     * CRUD operation create.
     *
     * @return create document operation interface.
     */
    public CreateCouchDocument create() {
        return mCreateDocument;
    }

    /**
     * CRUD operation read.
     *
     * @return read document operation interface.
     */
    public ReadCouchDocument read() {
        return mReadDocument;
    }

    /**
     * CRUD operation update.
     *
     * @return update document operation interface.
     */
    public UpdateCouchDocument update() {
        return mUpdateDocument;
    }

    /**
     * CRUD operation delete.
     *
     * @return delete document operation interface.
     */
    public DeleteCouchDocument delete() {
        return mDeleteDocument;
    }

    public CouchQueryOperation query() {
        return mCouchQueryOperation;
    }

    public CouchAttachmentOperation attachment() {
        return mCouchAttachmentOperation;
    }

    /**
     * Returns the static pool shared by all connections, not one owned by this instance, so
     * shutting it down affects every connection.
     */
    public ExecutorService getDatabaseAccessExecutor() {
        return DB_ACCESS_EXECUTOR;
    }

}
