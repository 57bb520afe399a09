/*
 * Loads the migration's documents and rewrites one field value in each. It passes the database
 * name and the two extras to DocumentHelper.changeFieldValue and submits each changed document
 * that comes back non-null.
 */
package pt.fraunhofer.homesmartcompanion.couch.migrations;

import com.fasterxml.jackson.databind.JsonNode;

import pt.fraunhofer.homesmartcompanion.couch.DocumentHelper;

public class UpdateMigration extends DocumentMigration {

    @Override
    public void migrate() {

        documents = loadDocuments();
        for (JsonNode document : getDocuments()) {
            updateDocument(document);
        }
    }

    private void updateDocument(JsonNode document) {

        // Both extras are cast to String, so a non-String extra throws ClassCastException here.
        JsonNode updatedDocument =
                DocumentHelper.changeFieldValue(document, getDatabaseName(), (String) getFirstExtra(), (String) getSecondExtra());

        if (updatedDocument != null) {
            DocumentHelper.submitFetch(updatedDocument);
        }
    }
}
