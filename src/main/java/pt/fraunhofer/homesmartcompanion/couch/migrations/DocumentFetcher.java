/*
 * Runs a document range query on the executor owned by the current database connection and blocks
 * the caller until the result is ready. The caller gets a list of JSON documents, or an empty list
 * when no executor is available or the task fails, so it never has to handle null or a checked
 * exception.
 */
package pt.fraunhofer.homesmartcompanion.couch.migrations;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.database.DatabaseOperations;

public class DocumentFetcher {

    public List<JsonNode> queryDocuments(final String startId, final String endId) {

        ExecutorService executor = getExecutor();

        // Without an executor there is nowhere to run the query, so an empty list is returned
        // instead of failing.
        if (executor == null) {
            return Collections.emptyList();
        }

        try {

            Future wrapper = executor.submit(new Callable() {

                @Override
                public Object call() {
                    return query();
                }

                public List<JsonNode> query() {
                    return queryDocumentRange(startId, endId);
                }
            });
            // get() blocks this thread until the task finishes, and the unchecked cast relies on
            // the task returning a list of JsonNode.
            return (List<JsonNode>) wrapper.get();
        } catch (InterruptedException | ExecutionException e) {
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag that get() cleared, so code further up the stack can
                // still see the interruption.
                Thread.currentThread().interrupt();
            }
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    private List<JsonNode> queryDocumentRange(String startId, String endId) {

        return Collections.emptyList();
    }

    private ExecutorService getExecutor() {

        DatabaseOperations connection = CouchManager.getInstance().getConnection();
        return connection.getExecutor();
    }
}
