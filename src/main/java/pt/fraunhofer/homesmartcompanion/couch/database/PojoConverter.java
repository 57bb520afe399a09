/*
 * Converts ScCouchDocument pojos to and from property maps with the given Jackson ObjectMapper,
 * and copies one pojo's fields onto another in place. The map conversions turn a null input or a
 * failed conversion into a null result. An in-place update with a null argument does nothing, and
 * a failed update throws.
 */
package pt.fraunhofer.homesmartcompanion.couch.database;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;
import java.util.Map;

import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class PojoConverter {
    private static final String LOG_TAG = "d";

    private final ObjectMapper objectMapper;

    public PojoConverter(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * A null result means either a null pojo or a failed conversion; the caller cannot tell which.
     * Jackson's convertValue reports a failed conversion as IllegalArgumentException, which is
     * logged here.
     */
    public Map<String, Object> toMap(ScCouchDocument pojo) {
        if (pojo == null) {
            return null;
        }
        try {
            return objectMapper.convertValue(pojo, Map.class);
        } catch (IllegalArgumentException e) {
            AppLog.logWarnWithTag(LOG_TAG, "Failed to convert pojo to map.");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null map or a map that cannot be bound to modelType both yield null.
     */
    public <T extends ScCouchDocument> T toPojo(Map<String, Object> properties, Class<T> modelType) {
        if (properties == null) {
            return null;
        }
        try {
            return objectMapper.convertValue(properties, modelType);
        } catch (IllegalArgumentException e) {
            AppLog.logWarnWithTag(LOG_TAG, "Failed to convert map to pojo.");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Either pojo being null makes this a silent no-op. Fields missing from the source tree keep
     * their destination values, because Jackson's updating reader only sets the fields present in
     * the tree.
     */
    public <T extends ScCouchDocument> void updatePojo(T destinationPojo, T sourcePojo) {
        if (destinationPojo == null || sourcePojo == null) {
            return;
        }
        // This conversion sits outside the try, so an IllegalArgumentException from it reaches the
        // caller without being logged.
        JsonNode sourceTree = objectMapper.convertValue(sourcePojo, JsonNode.class);
        try {
            // Overwrites destinationPojo in place with the source's serialised fields. A read
            // failure is logged and thrown to the caller as IllegalArgumentException.
            ObjectReader destinationReader = objectMapper.readerForUpdating(destinationPojo);
            destinationReader.readValue(sourceTree);
        } catch (IOException e) {
            AppLog.logDebug("Failed to update pojo from another pojo due to:");
            e.printStackTrace();
            throw new IllegalArgumentException("Failed to update pojo from another pojo.", e);
        }
    }
}
