/*
 * Gives access to the stored settings as one typed object per settings area, plus the advanced
 * component provider and the agreements document. SettingsManager holds one implementation. When
 * it is set, SettingsManager builds updaters from several of these objects and registers observers
 * on them. It calls each such getter twice, once to build the updater and again to register it, so
 * the updater and its registration refer to the same settings object only if the getter returns
 * the same instance on each call.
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
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.ComponentProvider;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.ILauncherAppearanceSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.INetworkSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.IPrivacySettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.ISoundSettings;

public interface SettingsRepository {

    INetworkSettings getNetworkSettings();

    ISoundSettings getSoundSettings();

    /**
     * SettingsManager registers no observer on the calendar settings.
     */
    ICalendarSettings getCalendarSettings();

	/**
	 * SettingsManager registers its launcher refresh observer here, not on getLauncherSettings.
	 */
	ILauncherAppearanceSettings getLauncherAppearanceSettings();

    IPrivacySettings getPrivacySettings();

	IGallerySettings getGallerySettings();

	ILocationMonitoringSettings getLocationMonitoringSettings();

	IUnitSystemSettings getUnitSystemSettings();

	IPersonalInformationSettings getPersonalInformationSettings();

	IKeyboardSettings getKeyboardSettings();

	IEmergencySettings getEmergencySettings();

	IActivityMonitoringSettings getActivityMonitoringSettings();

	IGoLiveWearSettings getGoLiveWearSettings();

	ICaregiversInformationSettings getCaregiversInformationSettings();

	ILauncherSettings getLauncherSettings();

    /**
     * Returns a ComponentProvider rather than a settings interface.
     */
    ComponentProvider getAdvancedSettings();

    IAgreementsDocument getAgreementsDocument();

}
