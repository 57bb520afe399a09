package pt.fraunhofer.homesmartcompanion.storage;

/**
 * Hands out a separate ListenerRegistry for each data area, from server messages to questionnaire results.
 */
public interface RegistryProvider {

    ListenerRegistry getServerMessageRegistry();

    ListenerRegistry getServerCommandRegistry();

    ListenerRegistry getCallCenterRegistry();

    ListenerRegistry getPoiRegistry();

    ListenerRegistry getSafeZoneRegistry();

    ListenerRegistry getAlertResponseRegistry();

    ListenerRegistry getQuestionnaireResultRegistry();

}
