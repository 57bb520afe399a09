package pt.fraunhofer.homesmartcompanion.couch.connection;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

import o.pI;

import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;

public class PojoParser {

    private static final String TAG = PojoParser.class.getSimpleName();

    private final ObjectMapper mObjectMapper;

    public PojoParser(final ObjectMapper objectMapper) {
        mObjectMapper = objectMapper;
    }

    /**
     * Convert a model into a map type.
     *
     * @param model the {@link ScCouchDocument} to be converted into a map.
     * @return <code>Map<String, Object></code> with the model properties.
     */

    public Map<String, Object> pojoToMap(final ScCouchDocument model) {
        // A null model gives null, and a failed conversion also returns null.
        if (model == null) {
            return null;
        }

        Map<String, Object> documentProperties = null;
        try {
            documentProperties = mObjectMapper.convertValue(model, Map.class);
        } catch (final IllegalArgumentException e) {
            pI.ˏ(TAG, "Failed to convert pojo to map.");
            e.printStackTrace();
        }

        return documentProperties;
    }

    /**
     * Create the appropriate model according to the type of document.
     *
     * @param documentProperties map containing the model information.
     * @return the {@link ScCouchDocument} corresponding to the model properties.
     */

    public <T extends ScCouchDocument> T mapToPojo(final Map<String, Object> documentProperties, final Class<T> pojoType) {
        // A null map or a failed conversion both return null.
        if (documentProperties == null) {
            return null;
        }

        T document = null;

        try {
            document = mObjectMapper.convertValue(documentProperties, pojoType);
        } catch (final IllegalArgumentException e) {
            pI.ˏ(TAG, "Failed to convert map to pojo.");
            e.printStackTrace();
        }

        return document;
    }

    /**
     * Function to update the fields of a model.
     *
     * @param base           model to be updated.
     * @param modifiedFields model with the updated fields.
     */

    public <T extends ScCouchDocument> void updatePojo(final T base, final T modifiedFields) {
        // No-op when either side is null.
        if (base == null || modifiedFields == null) {
            return;
        }

        // Done outside the try, so an IllegalArgumentException from this conversion reaches the
        // caller.
        final JsonNode modifiedNode = mObjectMapper.convertValue(modifiedFields, JsonNode.class);
        try {
            // Merges into base in place: properties present in modifiedNode overwrite those in
            // base and the rest are kept. Whether null fields overwrite depends on the mapper's
            // inclusion settings.
            mObjectMapper.readerForUpdating(base).readValue(modifiedNode);
        } catch (final IOException e) {
            pI.ॱ("Failed to update pojo from another pojo due to:");
            e.printStackTrace();
            throw new IllegalArgumentException("Failed to update pojo from another pojo.", e);
        }
    }

}
