package pt.fraunhofer.homesmartcompanion.couch.migrations;

import com.fasterxml.jackson.databind.JsonNode;

import pt.fraunhofer.homesmartcompanion.couch.CouchManagerRawData;

/**
 * This migration is responsible for change the value from the field of an existing <code>Document</code>.<br>
 * The <code>mLabel</code> contains the label of the field.<br>
 * <code>mOldValue</code> contains the old value of the field.<br>
 * In the <code>mNewValue</code> will be stored the new value of the field.
 *
 */
public class DocumentValueMigration extends DocumentMigration {

    /**
     * oldValue and newValue must be Strings or null, since runMigrationLogic casts both.
     * MigrationManager runs this class after the other migration kinds in runAllMigrations and
     * runMigrationForTypes.
     */
    public DocumentValueMigration(final String type, final String subType, final String fieldName,
            final Class<?> clazz, final Object oldValue, final Object newValue) {
        super(type, subType, fieldName, clazz, oldValue, newValue);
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
        // Change the field value
        document = CouchManagerRawData.changeFieldValue(document, getLabel(), (String) getOldValue(),
                (String) getNewValue());
        // A null result from changeFieldValue skips the save, so no revision is written.
        if (document != null) {
            // Save the new revision in the database
            CouchManagerRawData.createNewRevision(document);
        }
    }
}
