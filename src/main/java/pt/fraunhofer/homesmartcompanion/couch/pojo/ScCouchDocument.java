/*
 * Base JSON-mapped CouchDB document shared by the app's models. Jackson maps its fields, leaving
 * nulls out of the output, and its persistence methods hand the instance to the writer, query or
 * deleter of the current CouchManager connection. New instances default the user database to the
 * sync URL and the Android id to this device. The typed constructor also derives a per-device id
 * for classes annotated with CouchDocument, or marks the document shared otherwise. The id can be
 * written once, and three conflict hooks let subclasses decide how clashing revisions are merged.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.concurrent.Future;

import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.couch.database.PojoConverter;
import pt.fraunhofer.homesmartcompanion.couch.database.attachment.Attachment;
import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.device.statistics.TrafficStatsHelper;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * NON_NULL drops null fields when writing, so a null shared flag or a cleared Android id is absent
 * from the stored JSON rather than written as null.
 */
@JsonSerialize (include = JsonSerialize.Inclusion.NON_NULL)
public class ScCouchDocument implements IDatabaseModel {

    private static final String logTag = ScCouchDocument.class.getSimpleName();

    private static final long serialVersionUID = 1L;

    private String type;
    @JsonProperty (value = "user_database")
    private String userDatabase = SyncService.getSyncUrl();
    @JsonProperty (value = "AndroidId")
    private String androidId = DeviceInfo.getAndroidId();
    private Boolean shared = null;
    @JsonProperty (value = "timestamp")
    private long timestamp = -1;

    private String revision;
    private String id;

    // Leaves type and id unset, so a document read from JSON gets its _id from the data;
    // DocumentInstanceWrapper creates instances of subclasses through such a constructor by
    // reflection.
    public ScCouchDocument(){}
    
    protected ScCouchDocument(String docType) {
        // The type is assigned before initDocumentId, which reads it to build the id.
        this.type = docType;
        initDocumentId();
    }

    @Override
    public String getAndroidId() {
        return androidId;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * This methods allows you to access the id of the document.
     */
    @JsonProperty(value = "_id")
    @Override
    public String getId() {
        return id;
    }

    /**
     * Set the document id. Once set, the id can't be changed to a different value.
     */
    @Override
    @JsonProperty(value = "_id")
    public void setId(String id) {

        // Rejects null and empty ids before any state check.
        if(id == null || id.length() == 0) {
            throw new IllegalArgumentException("The document id can't be null and can't be a 0 length string");
        }

        // Applying the same id again does nothing, so a document whose constructor already set the
        // id can still receive the identical _id from JSON.
        if(this.id != null && this.id.equals(id)) {
            return;
        }

        // Any different id after the first one throws, so the id stays the same for the instance's
        // lifetime.
        if(this.id != null) {
            throw new IllegalStateException("Cannot set document id, id already set");
        }

        this.id = id;
    }

    @JsonProperty(value = "_rev")
    public String getRevision() {
        return revision;
    }

    @JsonProperty(value = "_rev")
    public void setRevision(String revision) {

        // An empty string leaves the stored revision untouched.
        if(revision != null && revision.length() == 0) {
            return;
        }

        //a null revision is still applied
        this.revision = revision;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getUserDatabase() {
        return userDatabase;
    }

    public void setUserDatabase(String userDatabaseName) {
        this.userDatabase = userDatabaseName;
    }

    @Override
    public Boolean getShared() {
        return shared;
    }

    @Override
    public void setShared(Boolean shared) {
        this.shared = shared;
    }

    public void updateTimeStamp() {
        this.timestamp = System.currentTimeMillis();
    }

    // Example: type Home Settings on device abc gives the id Home_Settings_abc. Without the
    // CouchDocument annotation no id is assigned here, and the document is marked shared instead.
    private void initDocumentId() {
        if (this.getClass().getAnnotation(CouchDocument.class) != null) {
            String deviceId = DeviceInfo.getAndroidId();
            this.setId(this.getType().replace(" ", "_") + "_" + deviceId);
        } else {
            setShared(true);
        }
    }

    @Override
    public boolean createSync() {
        // Counts network traffic against this document's id before the write; the same call
        // precedes each create and save, but not the deletes.
        TrafficStatsHelper.track(getId());

        return CouchManager.getInstance().getConnection().getDocumentWriter().createSync(this);
    }

    @Override
    public void createAsync() {
        TrafficStatsHelper.track(getId());

        CouchManager.getInstance().getConnection().getDocumentWriter().createAsync(this);
    }

    @Override
    public Future saveAsync() {
        TrafficStatsHelper.track(getId());

        return CouchManager.getInstance().getConnection().getDocumentQuery().updateAsync(this);
    }

    @Override
    public boolean saveSync() {
        TrafficStatsHelper.track(getId());

        return CouchManager.getInstance().getConnection().getDocumentQuery().updateSync(this);
    }

    @Override
    public boolean deleteSync() {
        return CouchManager.getInstance().getConnection().getDocumentDeleter().deleteSync(this.getId());
    }

    @Override
    public void deleteAsync() {
        CouchManager.getInstance().getConnection().getDocumentDeleter().deleteAsync(this.getId());
    }

    // Catches any JSON property without a matching field or setter so reading does not fail; the
    // value is only logged and then dropped.
    @JsonAnySetter
    public void handleUnknown(String key, Object value) {
        Log.w(logTag, "handleUnknown: key - [" + key + "] value [" + value+"]");
    }

    // JsonIgnore keeps this derived value out of the JSON.
    @JsonIgnore
    @Override
    public int getRevisionNumber() {

        int revNumber = 0;
        if(getRevision() != null) {
           // A CouchDB revision has the form N-hash and N is returned, e.g. 3-abc gives 3; a
           // prefix that is not an integer throws NumberFormatException.
           revNumber = Integer.parseInt(getRevision().split("-")[0]);
        }

        return revNumber;
    }

    /**
     * Not supported on a plain document.
     */
    @Override
    public void registerObserver(DatabaseObserver observer) {
        throw new UnsupportedOperationException("Registering and removing observers on this document is not supported.");
    }

    /**
     * Not supported on a plain document.
     */
    @Override
    public void removeObserver(DatabaseObserver observer) {
        throw new UnsupportedOperationException("Registering and removing observers on this document is not supported.");
    }


    @Override
    public void appendAttachment(Attachment attachment) {
        // Attachments are appended through the connection's database compactor, keyed by this
        // document's id.
        CouchManager.getInstance().getConnection().getDatabaseCompactor().appendAttachment(attachment, getId());
    }

    /**
     * A plain document has no subtype.
     */
    @Override
    public String getSubtype() {
        return null;
    }

    /**
     * By default does nothing, keeping the in-memory revision as the winner.
     */
    public <T extends ScCouchDocument> void resolveLocalSaveConflictWith(T pojo, PojoConverter converter) {
        AppLog.logDebugWithTag(logTag, "Update conflict resolution invoked. Doing nothing, using the in-memory revision as the winner.");
    }

    /**
     * Called when a document with the same id already exists. By default the converter updates this document with the given one.
     */
    public <T extends ScCouchDocument> void resolveCreateConflictWith(T pojo, PojoConverter converter) {

        converter.updatePojo(this, pojo);
    }

    /**
     * By default does nothing, accepting the winner selected by couch.
     */
    public <T extends ScCouchDocument> void resolveDatabaseUpdateConflictWith(T pojo, PojoConverter converter) {
        AppLog.logDebugWithTag(logTag, "Update conflict resolution invoked. Doing nothing, accepting the default winner selected by couch.");
    }
}
