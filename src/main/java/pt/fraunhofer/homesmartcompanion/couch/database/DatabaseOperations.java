/*
 * Builds one object per document operation (create, retrieve, update, delete, query, attachment)
 * over a single database and converter, and hands each out through a getter. All of them share one
 * static cached thread pool and the same three-second operation timeout. Only the updater also
 * gets a FutureWatchdog, which waits four seconds on a watched future and runs a SyncServiceAction
 * if that wait runs out.
 */
package pt.fraunhofer.homesmartcompanion.couch.database;

import com.couchbase.lite.Database;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.homesmartcompanion.couch.database.attachment.AttachmentAppender;
import pt.fraunhofer.homesmartcompanion.couch.database.document.DocumentCreator;
import pt.fraunhofer.homesmartcompanion.couch.database.document.DocumentDeleter;
import pt.fraunhofer.homesmartcompanion.couch.database.document.DocumentRetriever;
import pt.fraunhofer.homesmartcompanion.couch.database.document.DocumentUpdater;
import pt.fraunhofer.homesmartcompanion.couch.database.action.SyncServiceAction;
import pt.fraunhofer.homesmartcompanion.couch.database.query.DocumentQuery;

public class DatabaseOperations {
    /**
     * The watchdog waits 4000 ms against the operations' own 3000 ms, so its wait outlasts an
     * operation's limit by one second before the timeout handler fires.
     */
    private static final long OPERATION_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(3);
    private static final long WRAPPER_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(4);
    /**
     * Static, so every DatabaseOperations instance and every operation object it builds submit
     * work to this one pool. A cached pool makes new threads on demand and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final DocumentCreator documentWriter;
    private final DocumentDeleter documentDeleter;
    private final DocumentRetriever documentReader;
    private final DocumentUpdater documentQuery;
    private final DocumentQuery viewRunner;
    private final AttachmentAppender databaseCompactor;

    public DatabaseOperations(Database database, PojoConverter pojoConverter) {
        // The retriever, creator, deleter, query and attachment objects receive no watchdog; only
        // the updater is given one.
        this.documentReader = new DocumentRetriever(database, pojoConverter, EXECUTOR, OPERATION_TIMEOUT_MILLIS);
        this.documentWriter = new DocumentCreator(database, pojoConverter, EXECUTOR, OPERATION_TIMEOUT_MILLIS);
        // Each DatabaseOperations instance gets its own watchdog and handler, used only by the
        // updater.
        SyncServiceAction syncServiceAction = new SyncServiceAction();
        FutureWatchdog timeoutWatchdog = new FutureWatchdog(syncServiceAction, WRAPPER_TIMEOUT_MILLIS);
        // documentWriter must be assigned before this line because the updater takes it as a
        // constructor argument.
        this.documentQuery = new DocumentUpdater(database, pojoConverter, EXECUTOR, timeoutWatchdog, OPERATION_TIMEOUT_MILLIS, documentWriter);
        this.documentDeleter = new DocumentDeleter(database, EXECUTOR, OPERATION_TIMEOUT_MILLIS);
        this.viewRunner = new DocumentQuery(database, pojoConverter, EXECUTOR, OPERATION_TIMEOUT_MILLIS);
        this.databaseCompactor = new AttachmentAppender(database, EXECUTOR, OPERATION_TIMEOUT_MILLIS);
    }

    public DocumentCreator getDocumentWriter() {
        return documentWriter;
    }

    public DocumentRetriever getDocumentReader() {
        return documentReader;
    }

    public DocumentUpdater getDocumentQuery() {
        return documentQuery;
    }

    public DocumentDeleter getDocumentDeleter() {
        return documentDeleter;
    }

    public DocumentQuery getViewRunner() {
        return viewRunner;
    }

    public AttachmentAppender getDatabaseCompactor() {
        return databaseCompactor;
    }

    /**
     * Returns the shared static pool, so anything done to it, such as a shutdown, affects every
     * instance and every operation object.
     */
    public ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
