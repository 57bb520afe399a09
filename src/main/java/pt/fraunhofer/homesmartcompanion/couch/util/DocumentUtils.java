package pt.fraunhofer.homesmartcompanion.couch.util;

import android.content.Context;
import android.text.TextUtils;

import com.couchbase.lite.internal.RevisionInternal;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import pt.fraunhofer.homesmartcompanion.util.ProjectProperties;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;

/**
 * Shared Jackson mapper, background executor and helpers for Couchbase Lite revisions, user
 * database names and server URLs.
 */
public class DocumentUtils {

    private static final String TAG = "b";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * A single thread executor used to process in background local Document Change events.
     */
    private static final ExecutorService EXECUTOR;

    static {
        // Dates are written as ISO text rather than epoch numbers, and null fields are omitted.
        // Every caller of getMapper shares these settings.
        MAPPER.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        MAPPER.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // A single thread means queued change events run one at a time, in submission order.
        EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "DocumentChangeListener-ExecutorThread");
            }
        });
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    /**
     * @return Type of the document, or null if no type was found.
     */
    public static String getType(RevisionInternal revisionInternal) {
        // Throws ClassCastException if "type" holds a non-string value.
        return (String) revisionInternal.getProperties().get("type");
    }

    /**
     * @return Subtype of the document, or null if no subtype was found.
     */
    public static String getSubtype(RevisionInternal revisionInternal) {
        return (String) revisionInternal.getProperties().get("subtype");
    }

    /**
     * Gets the json of the changed document as a {@link com.fasterxml.jackson.databind.JsonNode}.
     *
     * @param revision {@link RevisionInternal}
     * @return Json of the changed document, or null if there was an error parsing the json or no changed document found.
     */
    public static JsonNode parseJson(RevisionInternal revision) {
        if (revision.getJson() == null) {
            return null;
        }
        try {
            // Revision bytes are decoded as UTF-8. A parse error gives null, the same as missing
            // JSON.
            return MAPPER.readValue(new String(revision.getJson(), "UTF-8"), JsonNode.class);
        } catch (IOException ioe) {
            return null;
        }
    }

    /**
     * Get the document prefix based on the document ID. The prefix should define the document type.
     */
    public static String getDocIdPrefix(RevisionInternal revisionInternal) {
        if (revisionInternal == null || revisionInternal.getDocID() == null) {
            return null;
        }
        // "msg_abc_1" gives "msg", and an ID without '_' is returned whole. Only an ID made only
        // of underscores, such as "__", splits into zero parts.
        String[] docIdParts = revisionInternal.getDocID().split("_");
        if (docIdParts.length == 0) {
            return null;
        }
        return docIdParts[0];
    }

    /**
     * Builds the properties of a new revision that marks the original one as deleted.
     *
     * @return Json properties of the deletion document.
     */
    public static JsonNode buildDeletionRevision(RevisionInternal revision, String documentType, String documentSubType) {
        // Copy meta data from source document to new deletion document
        ObjectNode deletionProperties = JsonNodeFactory.instance.objectNode();
        // Only type, subtype, _id and _deleted are set. No _rev is set, and other fields of the
        // source are dropped.
        deletionProperties.put("type", documentType);
        if (documentSubType != null) {
            deletionProperties.put("subtype", documentSubType);
        }

        deletionProperties.put("_id", revision.getDocID());
        deletionProperties.put("_deleted", true);

        return deletionProperties;
    }

    /**
     * Gets a valid database name based on the provided context.
     *
     * @return Computed user database name.
     */
    public static String getUserDbName(Context context) {
        String topic = GoogleAuthHelper.getAccountName(context);
        // Accounts not ending in "@gmail.com" get a name built from the encoded account name.
        // Gmail accounts, or a null name, use the account ID instead.
        if (topic != null && !topic.endsWith("@gmail.com")) {
            return encodeUserName(topic);
        } else {
            return toUserDbName(GoogleAuthHelper.getAccountId(context));
        }
    }

    /**
     * Encodes the user name, usually the email address, to generate the database name.
     */
    public static String encodeUserName(String userName) {
        // Uses the platform default charset for the bytes. Any '=' is removed and the result is
        // lowercased.
        return "user__" + android.util.Base64.encodeToString(userName.getBytes(), android.util.Base64.NO_WRAP).replace("=", "").toLowerCase();
    }

    public static String toUserDbName(String googleAccountId) {
        // A null or empty ID gives "user_null", so all such accounts map to the same name.
        return "user_" + (TextUtils.isEmpty(googleAccountId) ? "null" : googleAccountId);
    }

    /**
     * Builds the full CouchDB server URL for the given path.
     *
     * @param url Path to append to the server URL.
     */
    public static String buildCouchUrl(String url) {
        return ProjectProperties.couchServerProtocol + "://" + ProjectProperties.couchServer + ":" + ProjectProperties.couchServerPort + "/" + url;
    }

}
