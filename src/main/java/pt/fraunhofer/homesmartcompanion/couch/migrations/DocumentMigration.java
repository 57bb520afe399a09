/*
 * Base for migrations that locate stored JSON documents by id and change them in a subclass's
 * migrate(). Ids are built from a prefix, an optional suffix and either the device's Android id or
 * the sync URL, depending on the document type. Unique types fetch one document by exact id, and
 * multiple types query an id range through the fetcher. Subclasses call loadDocuments(), keep the
 * result in the documents field and read it and the two extras through the protected getters.
 */
package pt.fraunhofer.homesmartcompanion.couch.migrations;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.DocumentHelper;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public abstract class DocumentMigration {

    private static final String logTag = DocumentMigration.class.getSimpleName();
    private String idPrefix;
    private Object firstExtra;
    private Object secondExtra;
    private String databaseName;
    private DocumentType documentType;

    private String idSuffix;

    private DocumentFetcher fetcher;
    /**
     * Package-visible so subclasses in this package can store the loadDocuments() result;
     * getDocuments() returns whatever was stored, and null before that.
     */
    List<JsonNode> documents;

    /**
     * Picks the lookup by documentType; if it matches none of the four values, the empty list is
     * returned and a count of 0 is logged.
     */
    protected List<JsonNode> loadDocuments() {

        List<JsonNode> foundDocuments = new ArrayList<>();

        String baseId = baseId();

        if (documentType == DocumentType.UNIQUE_FOR_DATABASE) {

            String documentId = baseId + "_" + CouchManager.getInstance().getSyncUrl();
            AppLog.logDebug("Fetching single doc for migration: " + documentId);
            foundDocuments.add(DocumentHelper.getDocumentJson(documentId));
        } else if (documentType == DocumentType.UNIQUE_FOR_DEVICE) {

            String documentId = baseId + "_" + DeviceInfo.getAndroidId();
            AppLog.logDebug("Fetching single doc for migration: " + documentId);
            foundDocuments.add(DocumentHelper.getDocumentJson(documentId));
        } else if (documentType == DocumentType.MULTIPLE_FOR_DEVICE) {

            String startId = startId();
            AppLog.logDebugWithTag(logTag, "startId: " + startId);
            String endId = endId();
            AppLog.logDebugWithTag(logTag, "endId: " + endId);
            // Replaces the list built above with the fetcher's result, so the count logged below
            // reflects the range query.
            foundDocuments = fetcher.queryDocuments(startId, endId);

        } else if (documentType == DocumentType.MULTIPLE_FOR_DATABASE) {

            String startId = startId();
            AppLog.logDebugWithTag(logTag, "startId: " + startId);
            String endId = endId();
            AppLog.logDebugWithTag(logTag, "endId: " + endId);
            foundDocuments = fetcher.queryDocuments(startId, endId);
        }

        AppLog.logDebugWithTag(logTag, "number of documents to migrate: " + foundDocuments.size());
        return foundDocuments;
    }

    /**
     * Joins prefix and suffix with an underscore, e.g. prefix x and suffix y give x_y; with no
     * suffix the prefix alone is used.
     */
    private String baseId() {

        String baseId;

        if (idSuffix != null) {
            baseId = idPrefix + "_" + idSuffix;
        } else {
            baseId = idPrefix;
        }

        return baseId;
    }

    /**
     * Lower bound of the id range: the base id plus the Android id for per-device documents,
     * otherwise the base id plus the sync URL.
     */
    private String startId() {

        String baseId;

        if (documentType == DocumentType.MULTIPLE_FOR_DEVICE) {
            baseId = baseId() + "_" + DeviceInfo.getAndroidId();
        } else {
            String syncUrl = CouchManager.getInstance().getSyncUrl();
            baseId = baseId() + "_" + syncUrl;
        }

        return baseId;
    }

    /**
     * The upper bound is the start id extended by an underscore and the current time in
     * milliseconds, e.g. x_y_abc becomes x_y_abc_ followed by the millisecond count, so the bound
     * moves forward on each call.
     */
    private String endId() {

        String baseId;
        if (documentType == DocumentType.MULTIPLE_FOR_DEVICE) {
            baseId = baseId() + "_" + DeviceInfo.getAndroidId() + "_" + System.currentTimeMillis();
        } else {
            String syncUrl = CouchManager.getInstance().getSyncUrl();
            baseId = baseId() + "_" + syncUrl  + "_" + System.currentTimeMillis();
        }

        return baseId;
    }

    /**
     * Implemented by each concrete migration; MigrationRunner calls it once per run.
     */
    public abstract void migrate();

    protected Object getFirstExtra() {
        return firstExtra;
    }

    protected Object getSecondExtra() {
        return secondExtra;
    }

    protected String getDatabaseName() {
        return databaseName;
    }

    protected List<JsonNode> getDocuments() {
        return documents;
    }

    private enum DocumentType {

        UNIQUE_FOR_DEVICE,
        UNIQUE_FOR_DATABASE,
        MULTIPLE_FOR_DATABASE,
        MULTIPLE_FOR_DEVICE
    }
}
