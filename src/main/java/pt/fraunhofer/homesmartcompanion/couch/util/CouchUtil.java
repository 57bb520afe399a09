/*
 * Shared helpers for the Couchbase Lite sync layer. A configured Jackson mapper and a
 * single-thread executor are built once in the static initializer. Other helpers read type,
 * subtype and JSON from revisions, rebuild a body for deleted documents, and name local and remote
 * databases from the account. getSyncConfigForSubscription reads feature flags to choose one-shot
 * or continuous replication and builds matching pull and push configs against SyncManager's local
 * database.
 */
package pt.fraunhofer.homesmartcompanion.couch.util;

import android.content.Context;
import android.text.TextUtils;

import com.couchbase.lite.ReplicationFilter;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.internal.RevisionInternal;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import o.AccountHelper;
import o.AppHelper;
import o.BaseCoder;
import o.Base64Codec;
import o.Charsets;
import o.CouchConfig;
import o.DeviceInfo;
import o.FeatureFlags;
import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.SyncManager;
import pt.fraunhofer.homesmartcompanion.couch.configs.ContinuousReplicatorConfig;
import pt.fraunhofer.homesmartcompanion.couch.configs.OneShotReplicatorConfig;
import pt.fraunhofer.homesmartcompanion.couch.configs.ReplicatorConfig;
import pt.fraunhofer.homesmartcompanion.couch.configs.SyncConfig;
import pt.fraunhofer.homesmartcompanion.couch.configs.SyncConstants;

public class CouchUtil {

    private static final String TAG = CouchUtil.class.getSimpleName();

    /**
     * One mapper shared by all callers, configured in the static initializer and handed out by
     * getObjectMapper.
     */
    private static final ObjectMapper OBJECT_MAPPER;

    /**
     * Has one worker thread named for document change listeners, so tasks submitted here run one
     * at a time in submission order.
     */
    private static final ExecutorService UPDATE_OBSERVERS_EXEC_SERVICE;

    public static ExecutorService getUpdateObserversExecService() {
        return UPDATE_OBSERVERS_EXEC_SERVICE;
    }

    public static ObjectMapper getObjectMapper() {
        return OBJECT_MAPPER;
    }

    static {
        OBJECT_MAPPER = new ObjectMapper();
        // Dates are written as text rather than numeric timestamps, and null fields are left out
        // of serialized JSON.
        OBJECT_MAPPER.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        OBJECT_MAPPER.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        UPDATE_OBSERVERS_EXEC_SERVICE
                = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "DocumentChangeListener-ExecutorThread");
            }
        });
    }

    public static String getDocType(RevisionInternal revisionInternal) {
        // Reads the "type" property, which must be a String or the cast throws ClassCastException.
        return (String) revisionInternal.getProperties().get("type");
    }

    public static String getDocSubtype(RevisionInternal revisionInternal) {
        return (String) revisionInternal.getProperties().get("subtype");
    }

    /**
     * Parses the revision's raw JSON bytes as UTF-8 into a tree. It returns null both when the
     * revision has no JSON and when parsing fails, so callers cannot tell the two apart.
     */
    public static JsonNode getRevisionInternalJson(RevisionInternal revisionInternal) {
        if (revisionInternal.getJson() == null)
            return null;

        try {
            return getObjectMapper().readValue(new String(revisionInternal.getJson(), "UTF-8"), JsonNode.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The type is taken from the document ID prefix before the first underscore. "DeviceInfo_42"
     * gives "DeviceInfo", an ID without underscores gives the whole ID, and a null revision or ID
     * gives null.
     */
    public static String getDocTypeFromDeletedRev(RevisionInternal deletedRevision) {
        String docType = null;

        if (deletedRevision != null && deletedRevision.getDocID() != null) {
            String[] docIds = deletedRevision.getDocID().split("_");

            // split drops trailing empty strings, so an ID made only of underscores, such as "__",
            // yields an empty array and the type stays null.
            if (docIds.length != 0) {
                docType = docIds[0];
            }
        }

        return docType;
    }

    /**
     * Builds a minimal body for a deleted document, e.g.
     * {"type":"DeviceInfo","_id":"DeviceInfo_42","_deleted":true}. Subtype is added only when
     * non-null, and deletedRevision must be non-null.
     */
    public static JsonNode getInternalRevForDeletedDocument(RevisionInternal deletedRevision, String docType, String docSubType) {
        ObjectNode node = JsonNodeFactory.instance.objectNode();
        node.put("type", docType);
        if (docSubType != null)
            node.put("subtype", docSubType);
        node.put("_id", deletedRevision.getDocID());
        node.put("_deleted", true);
        return node;
    }

    /**
     * @return If user is registered with email that doesn't have "@gmail.com"
     * on the domain returns a name built from the encoded email, otherwise one built from the username
     */
    public static String getLocalDatabaseName(Context context) {
        String localDatabase;

        String email = AccountHelper.getEmail(context);

        // A null email falls through to the username-based name.
        if (email != null && !email.endsWith("@gmail.com")) {
            localDatabase = buildNonGmailLocalDatabase(email);
        } else {
            String username = AccountHelper.getUsername(context);
            localDatabase = buildGmailLocalDatabaseName(username);
        }

        return localDatabase;
    }

    /**
     * Base64-encodes the email bytes, strips '=' padding and lowercases the result: "ab" encodes
     * to "YWI=", giving "user__ywi". The double underscore differs from the single-underscore
     * prefix of buildGmailLocalDatabaseName.
     */
    public static String buildNonGmailLocalDatabase(String email) {
        BaseCoder coder = new Base64Codec();

        byte[] bytes = coder.encode(email.getBytes());

        return "user__" + new String(bytes, Charsets.UTF_8).replace("=", "").toLowerCase();
    }

    public static String buildGmailLocalDatabaseName(String username) {
        // A null or empty username yields the literal name "user_null".
        return "user_" + (!TextUtils.isEmpty(username) ? username : "null");
    }

    public static String getRemoteDatabaseUrl(String databaseName) {
        return CouchConfig.PROTOCOL + "://" + CouchConfig.HOST + ":" + CouchConfig.PORT + "/" + databaseName;
    }

    /**
     * Both branches pull through the server-side filter "Replicator/filterDeviceDocs" with params
     * AndroidId and style "main_only". A null replicationType throws NullPointerException at the
     * switch.
     */
    public static SyncConfig getSyncConfigForSubscription(ReplicatorConfig.ReplicationType replicationType) {
        Map<String, Object> params = new HashMap<>();
        params.put("AndroidId", DeviceInfo.getAndroidId());
        params.put("style", "main_only");

        // REPLICATION STRATEGY
        switch (replicationType) {
            // Continuous mode pulls through the filter and pushes every local change unfiltered.
            case CONTINUOUS:
                return new SyncConfig(
                        new ContinuousReplicatorConfig(
                                ReplicatorConfig.ReplicationDirection.PULL,
                                SyncManager.getInstance().getLocalDatabase(),
                                "Replicator/filterDeviceDocs",
                                params
                        ),
                        new ContinuousReplicatorConfig(
                                ReplicatorConfig.ReplicationDirection.PUSH,
                                SyncManager.getInstance().getLocalDatabase()
                        )
                );

            // Any other type, one-shot included, repeats both directions every
            // TIME_BETWEEN_REPLICATIONS, and a local filter limits the push side.
            case ONE_SHOT:
            default:
                return new SyncConfig(
                        new OneShotReplicatorConfig(
                                ReplicatorConfig.ReplicationDirection.PULL,
                                SyncManager.getInstance().getLocalDatabase(),
                                SyncConstants.SubscriptionConstants.EASE.TIME_BETWEEN_REPLICATIONS,
                                "Replicator/filterDeviceDocs",
                                params
                        ),
                        new OneShotReplicatorConfig(
                                ReplicatorConfig.ReplicationDirection.PUSH,
                                SyncManager.getInstance().getLocalDatabase(),
                                SyncConstants.SubscriptionConstants.EASE.TIME_BETWEEN_REPLICATIONS,
                                "oneShotPushFilter",
                                new ReplicationFilter() {
                                    @Override
                                    public boolean filter(SavedRevision savedRevision, Map<String, Object> params) {
                                        // Pushes only revisions whose type is "DeviceInfo". A
                                        // missing type makes equals throw, and the catch turns
                                        // that into false, so untyped documents are not pushed.
                                        try {
                                            String type = (String) savedRevision.getProperties().get("type");
                                            return type.equals("DeviceInfo");
                                        } catch (Exception e) {
                                            return false;
                                        }
                                    }
                                }
                        )
                );
        }
    }

    public static SyncConfig getSyncConfigForSubscription() {
        // ONE_SHOT_SYNC wins when both flags are on. With neither flag on, a warning is logged and
        // one-shot is still used.
        if (AppHelper.getInstance().getFeature(FeatureFlags.ONE_SHOT_SYNC).isEnabled()) {
            return getSyncConfigForSubscription(ReplicatorConfig.ReplicationType.ONE_SHOT);
        } else if (AppHelper.getInstance().getFeature(FeatureFlags.CONTINUOUS_SYNC).isEnabled()) {
            return getSyncConfigForSubscription(ReplicatorConfig.ReplicationType.CONTINUOUS);
        } else {
            Logger.w(TAG, "Sync feature not available.");
            return getSyncConfigForSubscription(ReplicatorConfig.ReplicationType.ONE_SHOT);
        }
    }
}
