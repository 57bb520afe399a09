/*
 * Gives the settings code one access point for each group of settings, plus the agreements
 * document and a factory for settings data types. Callers request one group at a time and work on
 * the object returned. SettingsFacade holds one implementation of this interface. During init it
 * asks that implementation for eight of these groups and registers a change observer on each.
 */
package pt.fraunhofer.homesmartcompanion.settings;

import pt.fraunhofer.homesmartcompanion.couch.IAgreementsDocument;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IActivityMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICalendarSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICaregiversInformationSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IEmergencySettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGallerySettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGoLiveWearSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IKeyboardSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILauncherSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILocationMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IPersonalInformationSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IUnitSystemSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.ISettingsDataTypeFactory;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.ILauncherAppearanceSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.INetworkSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.IPrivacySettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.ISoundSettings;

public interface ISettingsRepository {

    /**
     * Returns the factory for settings data types. None of the group getters here take it as an
     * argument.
     */
    ISettingsDataTypeFactory getDataTypeFactory();
    IAgreementsDocument getAgreementsDocument();
    ICalendarSettings getCalendarSettings();
    IPersonalInformationSettings getPersonalInfoSettings();
    ICaregiversInformationSettings getCaregiversInfoSettings();
    /**
     * SettingsFacade calls this twice during init: once to build its observer and once to register
     * that observer. The observer is built from the first result and registered on the second.
     */
    IActivityMonitoringSettings getActMonitSettings();
    ILocationMonitoringSettings getLocationMonitoringSettings();
    IEmergencySettings getEmergencySettings();
    IGoLiveWearSettings getGoLiveWearSettings();
    /**
     * SettingsFacade registers observers on the sound and network groups without passing the group
     * into the observer's constructor.
     */
    ISoundSettings getSoundSettings();
    INetworkSettings getNetworkSettings();
    IKeyboardSettings getKeyboardSettings();
    IUnitSystemSettings getUnitSystemSettings();
    ILauncherSettings getLauncherSettings();
    IGallerySettings getGallerySettings();
    ILauncherAppearanceSettings getLauncherAppearanceSettings();
    IPrivacySettings getPrivacySettings();
}
