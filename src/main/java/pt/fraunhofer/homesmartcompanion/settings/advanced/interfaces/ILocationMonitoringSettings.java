/*
 * Declares location monitoring settings made of boolean flags for POI and location monitoring,
 * text to speech, maximized volume, demo mode, street view and caretaker alerts, each with a
 * getter and a setter.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces;

import com.fasterxml.jackson.annotation.JsonIgnore;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface ILocationMonitoringSettings extends IDatabaseModel {
    @JsonIgnore
    public boolean isAnyMonitoring();

    public boolean isPoiMonitoring();

    public void setPoiMonitoring(boolean poiMonitoring);

    public boolean isLocationMonitoring();

    public void setLocationMonitoring(boolean locationMonitoring);

    public boolean isTextToSpeech();

    public void setTextToSpeech(boolean textToSpeech);

    public boolean isMaximizeVolume();

    public void setMaximizeVolume(boolean maximizeVolume);

    public boolean isDemoMode();

    public void setDemoMode(boolean demoMode);

    public boolean isStreetView();

    public void setStreetView(boolean streetView);

    public boolean isCaretakerAlerts();

    public void setCaretakerAlerts(boolean caretakerAlerts);
}
