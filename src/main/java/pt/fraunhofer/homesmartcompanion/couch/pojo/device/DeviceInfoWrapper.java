/*
 * Keeps the stored DeviceInfoDocument in step with the live device. Loading reads the document
 * from the database, creating and saving a populated one if none exists. Verification then
 * compares it with freshly gathered system values and, on any difference, replaces and saves it.
 * Construction and update both run load then verify, and update also notifies observers. The
 * getters read the current document.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.device;

import com.fasterxml.jackson.databind.JsonNode;

import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.device.DeviceInfoUtils;
import pt.fraunhofer.homesmartcompanion.device.IDeviceInfo;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class DeviceInfoWrapper extends DocumentInstanceWrapper<DeviceInfoDocument> implements IDeviceInfo{
    
    public DeviceInfoWrapper(DeviceInfoDocument document) {
        super( document );
        // Loading must come first, because verification compares against the document that loading
        // puts in mCurrentDocument.
        loadDocument();
        verifyDeviceInfo();
    }

    /**
     * The node and deleted flag are ignored; the document is re-read from the database, then
     * checked against the system values, before observers hear of the change.
     */
    @Override
    public void update(JsonNode node, boolean fromLocalSource, boolean deleted) {
        // method calls database again. instead of having a cache var.
        loadDocument();
        verifyDeviceInfo();

        updateObservers( fromLocalSource );
    }


    @Override
    public String getManufacturer() {
        return mCurrentDocument.getManufacturer();
    }

    @Override
    public String getAppVersion() {
        return mCurrentDocument.getAppVersion();
    }

    @Override
    public String getModel() {
        return mCurrentDocument.getModel();
    }

    @Override
    public String getAndroidVersion() {
        return mCurrentDocument.getAndroidVersion();
    }

    @Override
    public String getLanguage() {
        return mCurrentDocument.getLanguage();
    }

    /**
     * Only re-checks the system values against the document already held; it does not read the
     * database again.
     */
    @Override
    public void reload() {
        verifyDeviceInfo();
    }
    
    
    private void populateDocument(DeviceInfoDocument document) {
        document.setManufacturer(DeviceInfoUtils.getManufacturer());
        document.setModel(DeviceInfoUtils.getModel());
        document.setAndroidVersion(DeviceInfoUtils.getAndroidVersion());
        document.setAppVersion(DeviceInfoUtils.getAppVersion());
        document.setLanguage(DeviceInfoUtils.getLanguage());
        // The IMEI comes from DeviceInfo, while the other five values come from DeviceInfoUtils.
        document.setImei(DeviceInfo.getDeviceId2());
    }

    private void loadDocument() {
        mTempDocument = new DeviceInfoDocument();

        // The first instance serves only to supply the id to look up; the database result, or
        // null, replaces it.
        mTempDocument = mDatabaseConnection.getDocumentReader().retrieveSync( mTempDocument.getId(), DeviceInfoDocument.class);

        // If nothing is stored yet, a populated document is created asynchronously, and
        // verification afterward finds it already matching.
        if ( mTempDocument == null ) {
            mTempDocument = new DeviceInfoDocument();
            populateDocument( mTempDocument );
            mTempDocument.createAsync();
        }

        mCurrentDocument = mTempDocument;
    }

    private void verifyDeviceInfo() {
        DeviceInfoDocument temp = new DeviceInfoDocument();
        populateDocument(temp);
        // Any single field difference, IMEI included, makes compareTo non-zero, so the new system
        // snapshot replaces the held document and is saved asynchronously.
        if ( mCurrentDocument.compareTo( temp ) != 0 ) {
			AppLog.logDebugWithTag(getFullLogTag(), "The device info in the db does not match the system information. Restoring values.");
            mCurrentDocument = temp;
            mCurrentDocument.saveAsync();
        }
    }
}
