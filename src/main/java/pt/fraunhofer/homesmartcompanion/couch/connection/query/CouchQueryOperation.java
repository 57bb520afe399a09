/*
 * Runs Couchbase Lite all-documents queries over an id range and returns either the parsed
 * documents or only their ids. Each public call submits a Callable to the shared executor and then
 * blocks its caller for up to the operation timeout. Inside the task, queryDatabase copies every
 * CouchQuery field onto the database query and runs it. No rows gives an empty list, and otherwise
 * rows are mapped in the order they come back. Interruption, task failure, timeout or a failed run
 * all end in a logged error and a null result.
 */
package pt.fraunhofer.homesmartcompanion.couch.connection.query;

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

import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.connection.BaseCouchOperation;
import pt.fraunhofer.homesmartcompanion.couch.connection.PojoParser;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;

public class CouchQueryOperation extends BaseCouchOperation
{
    private static final String TAG = CouchQueryOperation.class.getSimpleName();

    public CouchQueryOperation(Database database,
                               PojoParser pojoParser,
                               ExecutorService dbOperationExecutor,
                               long dbOperationTimeoutMs)
    {
        super(database, pojoParser, dbOperationExecutor, null, dbOperationTimeoutMs);
    }

    /**
     * Returns null when the query cannot run, fails, is interrupted or takes longer than
     * mDbOperationTimeoutMs. Returns an immutable empty list when the range holds no documents, so
     * callers must handle these two cases apart.
     */
    public <T extends ScCouchDocument> List<T> forDocs(final CouchQuery query, final Class<T> resultType)
    {
        try
        {
            return submitDocumentsQuery(query, resultType)
                    .get(mDbOperationTimeoutMs, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException | ExecutionException | TimeoutException e)
        {
            Logger.error(TAG, "Failed to execute documents query due to:");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Follows the same contract as forDocs: null on failure or timeout, an immutable empty list
     * when there are no matches, and otherwise the document ids in query order.
     */
    public List<String> forIds(final CouchQuery query)
    {
        try
        {
            return submitIdsQuery(query)
                    .get(mDbOperationTimeoutMs, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException | ExecutionException | TimeoutException e)
        {
            Logger.error(TAG, "Failed to execute ids query due to:");
            e.printStackTrace();
        }

        return null;
    }

    private <T extends ScCouchDocument> Future<List<T>> submitDocumentsQuery(final CouchQuery query,
                                                                             final Class<T> resultType)
    {
        return mDbOperationExecutor.submit(new Callable<List<T>>()
        {
            @Override
            public List<T> call()
            {
                // Prefetch is on here because pojoFromQueryRow needs each row's document
                // properties. A null enumerator means the run already failed and was logged, so
                // the task passes null on.
                final QueryEnumerator queryEnumerator = queryDatabase(query, true);
                if (queryEnumerator == null)
                {
                    return null;
                }
                return getDocsListFromDbQueryResult(queryEnumerator, resultType);
            }
        });
    }

    private Future<List<String>> submitIdsQuery(final CouchQuery query)
    {
        return mDbOperationExecutor.submit(new Callable<List<String>>()
        {
            @Override
            public List<String> call()
            {
                // No prefetch, because only row.getDocumentId() is read and the document bodies
                // are not needed.
                final QueryEnumerator queryEnumerator = queryDatabase(query, false);
                if (queryEnumerator == null)
                {
                    return null;
                }
                return getIdsListFromDbQueryResult(queryEnumerator);
            }
        });
    }

    private QueryEnumerator queryDatabase(final CouchQuery couchQuery, final boolean prefetch)
    {
        // An all-documents query is keyed by document id, so the start and end keys set below act
        // as id bounds.
        final Query dbQuery = mDatabase.createAllDocumentsQuery();
        populateDbQueryWithCustomQueryData(dbQuery, couchQuery, prefetch);

        QueryEnumerator queryEnumerator;
        try
        {
            queryEnumerator = dbQuery.run();
        }
        catch (CouchbaseLiteException e)
        {
            Logger.error(TAG, "Failed to execute the database query due to:");
            e.printStackTrace();
            return null;
        }

        return queryEnumerator;
    }

    private void populateDbQueryWithCustomQueryData(final Query dbQuery,
                                                    final CouchQuery couchQuery,
                                                    final boolean prefetch)
    {
        dbQuery.setPrefetch(prefetch);
        dbQuery.setStartKey(couchQuery.getIdRangeStart());
        dbQuery.setEndKey(couchQuery.getIdRangeEnd());
        // A limit or skip left at the CouchQuery default of -1 is still forwarded as-is.
        dbQuery.setLimit(couchQuery.getLimit());
        dbQuery.setSkip(couchQuery.getSkip());
        dbQuery.setDescending(couchQuery.isDescending());
    }

    private <T extends ScCouchDocument> List<T> getDocsListFromDbQueryResult(final QueryEnumerator queryEnumerator,
                                                                             final Class<T> resultType)
    {
        // Collections.emptyList() is immutable, so callers must not add to the list they get back
        // for a query with no rows.
        if (queryEnumerator.getCount() == 0)
        {
            return Collections.emptyList();
        }

        return parseDbQueryResultsToDocs(queryEnumerator, resultType);

    }

    private List<String> getIdsListFromDbQueryResult(final QueryEnumerator queryEnumerator)
    {
        if (queryEnumerator.getCount() == 0)
        {
            return Collections.emptyList();
        }

        return parseDbQueryResultsToIds(queryEnumerator);
    }

    private <T extends ScCouchDocument> List<T> parseDbQueryResultsToDocs(
            final QueryEnumerator queryEnumerator,
            final Class<T> resultType)
    {
        // The list is sized to the row count, and rows are added in enumeration order, which is
        // reversed when the query is descending.
        final List<T> results = new ArrayList<>(queryEnumerator.getCount());

        while (queryEnumerator.hasNext())
        {
            final QueryRow row = queryEnumerator.next();
            results.add(pojoFromQueryRow(row, resultType));
        }

        return results;
    }

    private <T extends ScCouchDocument> T pojoFromQueryRow(final QueryRow row, Class<T> resultType)
    {
        final Map<String, Object> properties = row.getDocumentProperties();
        // Whatever the PojoParser returns for a row's property map is added to the results as-is.
        return mPojoParser.mapToPojo(properties, resultType);
    }

    private List<String> parseDbQueryResultsToIds(final QueryEnumerator queryEnumerator)
    {
        final List<String> results = new ArrayList<>(queryEnumerator.getCount());
        while (queryEnumerator.hasNext())
        {
            final QueryRow row = queryEnumerator.next();
            results.add(row.getDocumentId());
        }

        return results;
    }
}
