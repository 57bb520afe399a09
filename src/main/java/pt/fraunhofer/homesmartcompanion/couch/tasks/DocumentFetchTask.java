/*
 * Wraps a JSON document in a Callable so DocumentHelper.submitFetch can run it on the connection's
 * executor; call delegates to fetch, whose result becomes the Future's value.
 */
package pt.fraunhofer.homesmartcompanion.couch.tasks;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.concurrent.Callable;

public class DocumentFetchTask implements Callable {

    /**
     * The tag used for logging
     */
    private static final String TAG = "b";


    private JsonNode document;

    public DocumentFetchTask(JsonNode document) {
        this.document = document;
    }

    @Override
    public Object call() {
        return fetch();
    }

    public JsonNode fetch() {
        return null;
    }
}
