/*
 * Holds a JsonNode passed in at construction behind the Callable interface, so it can be supplied
 * wherever a Callable that returns a JsonNode is expected.
 */
package pt.fraunhofer.homesmartcompanion.couch.callbacks;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.concurrent.Callable;

public class RawCreateNewRevisionCallable implements Callable<JsonNode> {

    private static final String TAG = RawCreateNewRevisionCallable.class.getSimpleName();

    private JsonNode mJsonNode;

    public RawCreateNewRevisionCallable(JsonNode jsonNode) {
        mJsonNode = jsonNode;
    }

    /**
     * Not implemented; always returns null.
     */
    @Override
    public JsonNode call() {
        return null;
    }
}
