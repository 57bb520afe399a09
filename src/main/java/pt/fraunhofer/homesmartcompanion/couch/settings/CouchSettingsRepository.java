/*
 * Builds every settings object the app reads once, when the repository is constructed, and hands
 * out those same instances through the getters. The constructor passes the database operations to
 * a SettingsFactory, which reads each document synchronously and creates a default copy when none
 * is stored. Most results are then wrapped before being kept in final fields. The emergency
 * settings also need a phone number taken from the Android context, and the agreements document is
 * kept unwrapped. Construction therefore blocks on one database read per document, and nothing is
 * reloaded afterwards.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings;

import android.content.Context;

import pt.fraunhofer.contacts.util.EmergencyNumbers;
import pt.fraunhofer.homesmartcompanion.couch.IAgreementsDocument;
import pt.fraunhofer.homesmartcompanion.couch.database.DatabaseOperations;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.ActivityMonitoringSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.CalendarSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.CaregiversInformationSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.EmergencySettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.GallerySettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.GoLiveWearSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.KeyboardSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.LauncherSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.LocationMonitoringSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.PersonalInformationSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers.UnitSystemSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.factory.SettingsFactory;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.wrappers.LauncherAppearanceSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.wrappers.NetworkSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.wrappers.PrivacySettingsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.wrappers.SoundSettingsWrapper;
import pt.fraunhofer.homesmartcompanion.settings.SettingsRepository;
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

public class CouchSettingsRepository implements SettingsRepository {

	/**
	 * All fields are final and set only in the constructor, so each getter returns the same object
	 * for the whole life of the repository.
	 */
	private final NetworkSettingsWrapper networkSettings;
	private final SoundSettingsWrapper soundSettings;
	private final CalendarSettingsWrapper calendarSettings;
	private final LauncherAppearanceSettingsWrapper launcherAppearanceSettings;
	private final PrivacySettingsWrapper privacySettings;
	private final GallerySettingsWrapper gallerySettings;
	private final UnitSystemSettingsWrapper unitSystemSettings;
	private final PersonalInformationSettingsWrapper personalInformationSettings;
	private final KeyboardSettingsWrapper keyboardSettings;
	private final EmergencySettingsWrapper emergencySettings;
	private final ActivityMonitoringSettingsWrapper activityMonitoringSettings;
	private final GoLiveWearSettingsWrapper goLiveWearSettings;
	private final LocationMonitoringSettingsWrapper locationMonitoringSettings;
	private final CaregiversInformationSettingsWrapper caregiversInformationSettings;
	private final LauncherSettingsWrapper launcherSettings;
	private final AgreementsDocument agreementsDocument;
	/**
	 * An options factory from the advanced pojo package, separate from the SettingsFactory that
	 * loads the documents.
	 */
	private final ComponentProvider extraSettings;

	public CouchSettingsRepository(Context context, DatabaseOperations databaseOperations){
		// Shared by every load below; each call on it performs its own synchronous read.
		SettingsFactory factory = new SettingsFactory(databaseOperations);

		// If the factory returns null, which it does when a missing document cannot be
		// instantiated, that null is passed into the wrapper as is.
		networkSettings = new NetworkSettingsWrapper(factory.getNetworkSettings());
		soundSettings = new SoundSettingsWrapper(factory.getSoundSettings());
		calendarSettings = new CalendarSettingsWrapper(factory.getCalendarSettings());
		launcherAppearanceSettings = new LauncherAppearanceSettingsWrapper(factory.getLauncherAppearanceSettings());
		privacySettings = new PrivacySettingsWrapper(factory.getPrivacySettings());
		gallerySettings = new GallerySettingsWrapper(factory.getGallerySettings());
		unitSystemSettings = new UnitSystemSettingsWrapper(factory.getUnitSystemSettings());
		personalInformationSettings = new PersonalInformationSettingsWrapper(factory.getPersonalInformationSettings());
		keyboardSettings = new KeyboardSettingsWrapper(factory.getKeyboardSettings());

		// Looked up before the emergency settings are loaded, but the factory only applies it when
		// no emergency document is stored yet; an existing document keeps its own number.
		String contractedEmergencyNumber = EmergencyNumbers.getEmergencyNumber(context);
		emergencySettings = new EmergencySettingsWrapper(factory.getEmergencySettings(contractedEmergencyNumber));

		activityMonitoringSettings = new ActivityMonitoringSettingsWrapper(factory.getActivityMonitoringSettings());
		goLiveWearSettings = new GoLiveWearSettingsWrapper(factory.getGoLiveWearSettings());
		locationMonitoringSettings = new LocationMonitoringSettingsWrapper(factory.getLocationMonitoringSettings());
		caregiversInformationSettings = new CaregiversInformationSettingsWrapper(factory.getCaregiversInformationSettings());
		launcherSettings = new LauncherSettingsWrapper(factory.getLauncherSettings());
		// Kept as the loaded document itself with no wrapper, so setter calls made through the
		// getter act directly on this object.
		agreementsDocument = factory.getAgreementsDocument();
		// Fully qualified because its simple name clashes with the imported SettingsFactory used
		// above.
		extraSettings = new pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options.SettingsFactory();
	}

	/**
	 * Like every getter here, returns the instance built in the constructor without touching the
	 * database.
	 */
	@Override
	public INetworkSettings getNetworkSettings() {
		return networkSettings;
	}

	@Override
	public ISoundSettings getSoundSettings() {
		return soundSettings;
	}

	@Override
	public ICalendarSettings getCalendarSettings() {
		return calendarSettings;
	}

	@Override
	public ILauncherAppearanceSettings getLauncherAppearanceSettings() {
		return launcherAppearanceSettings;
	}

	@Override
	public IPrivacySettings getPrivacySettings() {
		return privacySettings;
	}

	@Override
	public IGallerySettings getGallerySettings() {
		return gallerySettings;
	}

	@Override
	public ILocationMonitoringSettings getLocationMonitoringSettings() {
		return locationMonitoringSettings;
	}

	@Override
	public IUnitSystemSettings getUnitSystemSettings() {
		return unitSystemSettings;
	}

	@Override
	public IPersonalInformationSettings getPersonalInformationSettings() {
		return personalInformationSettings;
	}

	@Override
	public IKeyboardSettings getKeyboardSettings() {
		return keyboardSettings;
	}

	/**
	 * Holds the stored number, or the number found at construction if the document had to be
	 * created.
	 */
	@Override
	public IEmergencySettings getEmergencySettings() {
		return emergencySettings;
	}

	@Override
	public IActivityMonitoringSettings getActivityMonitoringSettings() {
		return activityMonitoringSettings;
	}

	@Override
	public IGoLiveWearSettings getGoLiveWearSettings() {
		return goLiveWearSettings;
	}

	@Override
	public ICaregiversInformationSettings getCaregiversInformationSettings() {
		return caregiversInformationSettings;
	}

	/**
	 * Wraps the document that was looked up with the LauncherSettings singleton's id.
	 */
	@Override
	public ILauncherSettings getLauncherSettings() {
		return launcherSettings;
	}

	/**
	 * Returns the options factory, not one of the loaded documents.
	 */
	@Override
	public ComponentProvider getAdvancedSettings() {
		return extraSettings;
	}

	/**
	 * Returns the same AgreementsDocument on every call; its id was fixed from the sync URL when
	 * the factory built the instance used for the lookup.
	 */
	@Override
	public IAgreementsDocument getAgreementsDocument() {
		return agreementsDocument;
	}
}
