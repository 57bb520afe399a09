package pt.fraunhofer.homesmartcompanion.couch.migrations;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import pt.fraunhofer.homesmartcompanion.couch.CouchFacade;

public class DocumentMigrationRepository {

    /**
     * Blocks the caller until the database executor finishes the load. Returns an empty list when
     * there is no executor, or when the task is interrupted or fails; the error is printed, and an
     * interrupt is set again on the thread.
     */
    public List<JsonNode> getDocumentsInRange(final String startKey, final String endKey) {
        final ExecutorService executor = getDatabaseAccessExecutor();
        if (executor == null) {
            return Collections.emptyList();
        }

        try {
            return executor.submit(
                    new Callable<List<JsonNode>>() {
                        @Override
                        public List<JsonNode> call() {
                            return loadDocumentsInRangeFromDb(startKey, endKey);
                        }
                    }
            ).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return Collections.emptyList();
    }

    private List<JsonNode> loadDocumentsInRangeFromDb(final String startKey, final String endKey) {
        return Collections.emptyList();
    }

    private ExecutorService getDatabaseAccessExecutor() {
        return CouchFacade.getInstance().getDatabaseConnection().getDatabaseAccessExecutor();
    }
}
