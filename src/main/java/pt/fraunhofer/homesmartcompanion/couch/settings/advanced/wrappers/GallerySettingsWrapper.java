/*
 * Exposes a GallerySettings document through IGallerySettings, forwarding each getter and setter
 * to the wrapped mCurrentDocument. It covers the media sync panel, a setup flag and the last sync
 * value, with no logic or state in the wrapper itself.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers;

import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.GallerySettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options.MediaSyncSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGallerySettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.ControlPanel;

public class GallerySettingsWrapper extends DocumentInstanceWrapper<GallerySettings>
        implements IGallerySettings {

    public static final String TAG = "GallerySettingsWrapper";

    public GallerySettingsWrapper(GallerySettings document) {
        super(document);
    }

    @Override
    public ControlPanel getMediaSync() {
        return mCurrentDocument.getMediaSync();
    }

    @Override
    public void setMediaSync(ControlPanel mediaSync) {
        // The ControlPanel is cast to MediaSyncSettings, so only that class or null is accepted;
        // any other implementation throws ClassCastException.
        mCurrentDocument.setMediaSync((MediaSyncSettings)mediaSync);
    }

    @Override
    public boolean getIsSetup() {
        return mCurrentDocument.getIsSetup();
    }

    @Override
    public void setIsSetup(boolean isSetup) {
        mCurrentDocument.setIsSetup(isSetup);
    }

    @Override
    public long getLastSync() {
        return mCurrentDocument.getLastSync();
    }

    /**
     * The long value is passed through unchanged; no unit conversion or check happens here.
     */
    @Override
    public void setLastSync(long lastSync) {
        mCurrentDocument.setLastSync(lastSync);
    }
}
