package pt.fraunhofer.homesmartcompanion.storage;

/**
 * Hands out a separate ListenerRegistry for each data area, from alerts to devices.
 */
public interface RegistryProvider {

    ListenerRegistry getAlertRegistry();

    ListenerRegistry getSettingsRegistry();

    ListenerRegistry getLocationRegistry();

    ListenerRegistry getRecordRegistry();

    ListenerRegistry getSafeZoneRegistry();

    ListenerRegistry getQuestionnaireRegistry();

    ListenerRegistry getDeviceRegistry();

}
