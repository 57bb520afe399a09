/*
 * Base for settings documents whose type and subtype come from a DatabaseModelType and whose id is
 * fixed when the object is constructed. Device-only settings, marked with the CouchDocument
 * annotation, get an id ending in this device's Android id. All others get an id ending in the
 * sync URL, are marked shared and drop the Android id. It also records the account name in a
 * Created By field, which asynchronous saves refresh.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.concurrent.Future;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;

public abstract class ScCouchSettingDocument extends ScCouchDocument {

    private static final String logTag = ScCouchSettingDocument.class.getSimpleName();

    private final String subtype;
    @JsonProperty (value = "Created By")
    private String createdBy = GoogleAuthHelper.getAccountName(SmartCompanionApplication.getAppContext());

    protected static final String UI_FIELDS_ORDER_LABEL = "uiFieldsOrder";
    protected static final String UI_FIELDS_DEPENDENCIES_LABEL = "uiFieldsDependencies";
    protected static final String UI_OBJECT_ORDER_LABEL = "uiObjectOrder";

    protected ScCouchSettingDocument(DatabaseModelType databaseModelType) {
        setType(databaseModelType.getType());
        // The subtype must be assigned before initId, which puts it into the id; with no setter it
        // stays fixed.
        this.subtype = databaseModelType.getSubtype();
        initId();
    }

    @Override
    public String getSubtype() {
        return this.subtype;
    }

    private String getCreatedBy() {
        return createdBy;
    }

    private void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    private void initId() {
        if (this.getClass().getAnnotation(CouchDocument.class) != null) {
            //set the id if the document is meant to be stored on the device's database
            String deviceId =  DeviceInfo.getAndroidId();
            // Spaces become underscores in both parts, e.g. type Settings, subtype Alarm Clock and
            // device abc give Settings_Alarm_Clock_abc.
            setId(getType().replace(" ", "_") + "_" + subtype.replace(" ", "_") + "_" + deviceId);
        } else {
            //if the document is not marked as being stored privately on the device, mark the document as shared
            String currentUserDatabase = SyncService.getSyncUrl();
            setId(getType().replace(" ", "_") + "_" + subtype.replace(" ", "_") + "_" + currentUserDatabase);
            // A null Android id is left out by the NON_NULL rule, so shared settings carry no
            // device marker.
            setAndroidId(null);
            setShared(true);
        }
    }

    @Override
    public Future saveAsync() {
        //update the createdBy field before committing the document to couch
        updateCreatedBy();
        
        return super.saveAsync();
    }

    private void updateCreatedBy() {

        String currentCreatedBy = GoogleAuthHelper.getAccountName(SmartCompanionApplication.getAppContext());
        String storedCreatedBy = getCreatedBy();

        // A null or empty current account name keeps whatever was stored, so a signed-out save
        // does not erase the previous author.
        if(TextUtils.isEmpty(currentCreatedBy)) {
            return;
        }

        if(!currentCreatedBy.equals(storedCreatedBy)) {
            setCreatedBy(currentCreatedBy);
        }
    }
}
