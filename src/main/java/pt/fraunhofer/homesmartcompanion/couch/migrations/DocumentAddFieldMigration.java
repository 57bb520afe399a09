package pt.fraunhofer.homesmartcompanion.couch.migrations;

import com.fasterxml.jackson.databind.JsonNode;

import pt.fraunhofer.homesmartcompanion.couch.CouchManagerRawData;

/**
 * This migration is responsible for add a new field to an existing <code>Document</code>.<br>
 * In the <code>mNewValue</code> will be stored the value of the new field.<br>
 * The <code>mLabel</code> contains the label of the new field to add.
 *
 */
public class DocumentAddFieldMigration extends DocumentMigration {

    /**
     * Old value is null. fieldName becomes the label and fieldValue the new value, which must be a
     * String or null because runMigrationLogic casts it.
     */
    public DocumentAddFieldMigration(final String type, final String subType, final String fieldName,
            final Object fieldValue, final Class<?> clazz) {
        super(type, subType, fieldName, clazz, null, fieldValue);
    }

    @Override
    public void migrate() {
        documents = loadDocuments();
        for (final JsonNode documentToMigrate : getDocuments()) {
            runMigrationLogic(documentToMigrate);
        }
    }

    @Override
    public void runMigrationForIncomingDoc(JsonNode document) {
        runMigrationLogic(document);
    }

    private void runMigrationLogic(JsonNode document) {
        // Add the field to the document
        document = CouchManagerRawData.addField(document, getLabel(), (String) getNewValue());
        // A null result from addField means there is nothing to save, so no revision is written.
        if (document != null) {
            // Save the new revision in the database
            CouchManagerRawData.createNewRevision(document);
        }
    }

}
