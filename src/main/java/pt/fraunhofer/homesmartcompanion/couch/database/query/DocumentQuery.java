package pt.fraunhofer.homesmartcompanion.couch.database.query;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import pt.fraunhofer.homesmartcompanion.couch.database.BaseDatabaseOperation;
import pt.fraunhofer.homesmartcompanion.couch.database.PojoConverter;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * {@link BaseDatabaseOperation} that runs queries against a Couchbase database and returns previously persisted {@link ScCouchDocument}-s or the ids of the documents that match the query.
 */
public class DocumentQuery extends BaseDatabaseOperation {

    private static final String TAG = "b";

    public DocumentQuery(Database database, PojoConverter pojoConverter, ExecutorService executorService, long operationTimeout) {
        super(database, pojoConverter, executorService, null, operationTimeout);
    }

    /**
     * Runs the {@code range} query in the Couchbase database, converts the results
     * into provided {@link ScCouchDocument} {@code clazz} and returns them to the client
     * in an ordered (by their ids) {@link List}.
     * <p/>
     * The query is submitted to the executor and this method blocks until it finishes
     * or the operation timeout elapses.
     *
     * @param range query id range, limit, etc
     * @param clazz document type
     * @param <T>   document type
     *
     * @return ordered list of documents within the provided range, or {@code null} on failure
     */
    public <T extends ScCouchDocument> List<T> queryDocuments(QueryRange range, Class<T> clazz) {
        // Blocks the caller for up to operationTimeout milliseconds; on timeout the submitted task
        // is not cancelled and may keep running.
        try {
            return submitDocumentsQuery(range, clazz).get(this.timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            AppLog.logWarnWithTag(TAG, "Failed to execute documents query due to:");
            e.printStackTrace();
            // null signals failure, distinct from the empty list returned when nothing matches.
            return null;
        }
    }

    /**
     * Runs query against database requesting only the ids of the documents that match the query.
     *
     * @param range query id range, limit, etc
     *
     * @return list of ordered ids of the documents that match the query, or {@code null} on failure
     */
    public List<String> queryIds(QueryRange range) {
        try {
            return submitIdsQuery(range).get(this.timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            AppLog.logWarnWithTag(TAG, "Failed to execute ids query due to:");
            e.printStackTrace();
            return null;
        }
    }

    private <T extends ScCouchDocument> Future<List<T>> submitDocumentsQuery(final QueryRange range, final Class<T> clazz) {
        return this.executor.submit(new Callable<List<T>>() {
            @Override
            public List<T> call() {
                // Documents need prefetch because rows are converted from their document
                // properties; the ids query reads only row ids.
                final QueryEnumerator results = runQuery(range, true);
                // A failed query yields null, which queryDocuments then returns as its result.
                if (results == null) {
                    return null;
                }

                return toDocuments(results, clazz);
            }
        });
    }

    private Future<List<String>> submitIdsQuery(final QueryRange range) {
        return this.executor.submit(new Callable<List<String>>() {

            @Override
            public List<String> call() {
                final QueryEnumerator results = runQuery(range, false);
                if (results == null) {
                    return null;
                }

                return toIds(results);
            }
        });
    }

    private QueryEnumerator runQuery(QueryRange range, boolean prefetch) {
        // Runs on the executor thread; any CouchbaseLiteException is logged and turned into null.
        final Query query = this.database.createAllDocumentsQuery();
        applyOptions(query, range, prefetch);
        try {
            return query.run();
        } catch (CouchbaseLiteException e) {
            AppLog.logWarnWithTag(TAG, "Failed to execute the database query due to:");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * All range fields are copied as they are, including a limit and skip of -1 when unset.
     */
    private void applyOptions(Query query, QueryRange range, boolean prefetch) {
        query.setPrefetch(prefetch);
        query.setStartKey(range.getStartKey());
        query.setEndKey(range.getEndKey());
        query.setLimit(range.getLimit());
        query.setSkip(range.getSkip());
        query.setDescending(range.isDescending());
    }

    private <T extends ScCouchDocument> List<T> toDocuments(QueryEnumerator results, Class<T> clazz) {
        // Empty results give an immutable list, so callers must not add to it.
        if (results.getCount() == 0) {
            return Collections.emptyList();
        }

        return collectDocuments(results, clazz);
    }

    private List<String> toIds(QueryEnumerator results) {
        if (results.getCount() == 0) {
            return Collections.emptyList();
        }

        return collectIds(results);
    }

    private <T extends ScCouchDocument> List<T> collectDocuments(QueryEnumerator results, Class<T> clazz) {
        // Presized to the row count; rows keep the query's key order, ascending unless descending
        // was set.
        final List<T> documents = new ArrayList<>(results.getCount());
        while (results.hasNext()) {
            documents.add(toDocument(results.next(), clazz));
        }

        return documents;
    }

    private <T extends ScCouchDocument> T toDocument(QueryRow row, Class<T> clazz) {
        final Map<String, Object> properties = row.getDocumentProperties();
        return this.pojoConverter.toPojo(properties, clazz);
    }

    /**
     * Only document ids are read, so no document bodies are needed here.
     */
    private List<String> collectIds(QueryEnumerator results) {
        final List<String> ids = new ArrayList<>(results.getCount());
        while (results.hasNext()) {
            final QueryRow row = results.next();
            ids.add(row.getDocumentId());
        }

        return ids;
    }
}
