/*
 * Maps ILocationMonitoringSettings onto a LocationMonitoringSettings document, with every getter
 * and setter forwarding to the wrapped mCurrentDocument. It carries boolean switches for location
 * and Poi monitoring, caretaker alerts, street view, demo mode, text-to-speech and volume
 * maximizing. The wrapper holds no state, so the document is the only place these values live.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers;

import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.LocationMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILocationMonitoringSettings;

public class LocationMonitoringSettingsWrapper extends DocumentInstanceWrapper<LocationMonitoringSettings>
        implements ILocationMonitoringSettings {

    public static final String TAG = "LocationMonitoringSettingsWrapper";

    public LocationMonitoringSettingsWrapper(LocationMonitoringSettings document) {
        super(document);
    }

    @Override
    public boolean isAnyMonitoring() {
        // The combined check has no setter; its answer comes from the document alone, and this
        // wrapper does not combine the individual flags itself.
        return mCurrentDocument.isAnyMonitoring();
    }

    @Override
    public boolean isLocationMonitoring() {
        return mCurrentDocument.isLocationMonitoring();
    }

    @Override
    public void setLocationMonitoring(boolean locationMonitoring) {
        mCurrentDocument.setLocationMonitoring(locationMonitoring);
    }

    @Override
    public void setPoiMonitoring(boolean poiMonitoring) {
        // Poi and location monitoring are set separately, so turning one on changes nothing about
        // the other in this wrapper.
        mCurrentDocument.setPoiMonitoring(poiMonitoring);
    }

    @Override
    public boolean isPoiMonitoring() {
        return mCurrentDocument.isPoiMonitoring();
    }

    @Override
    public boolean isCaretakerAlerts() {
        return mCurrentDocument.isCaretakerAlerts();
    }

    @Override
    public void setCaretakerAlerts(boolean caretakerAlerts) {
        mCurrentDocument.setCaretakerAlerts(caretakerAlerts);
    }

    @Override
    public boolean isStreetView() {
        return mCurrentDocument.isStreetView();
    }

    @Override
    public void setStreetView(boolean streetView) {
        mCurrentDocument.setStreetView(streetView);
    }

    @Override
    public boolean isDemoMode() {
        return mCurrentDocument.isDemoMode();
    }

    @Override
    public void setDemoMode(boolean demoMode) {
        // Forwarded as is; nothing in this wrapper reacts to the change.
        mCurrentDocument.setDemoMode(demoMode);
    }

    @Override
    public boolean isTextToSpeech() {
        return mCurrentDocument.isTextToSpeech();
    }

    @Override
    public void setTextToSpeech(boolean textToSpeech) {
        mCurrentDocument.setTextToSpeech(textToSpeech);
    }

    @Override
    public boolean isMaximizeVolume() {
        return mCurrentDocument.isMaximizeVolume();
    }

    @Override
    public void setMaximizeVolume(boolean maximizeVolume) {
        mCurrentDocument.setMaximizeVolume(maximizeVolume);
    }
}
