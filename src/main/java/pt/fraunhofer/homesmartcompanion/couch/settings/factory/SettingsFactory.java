/*
 * Loads each settings document from the database by its id and, when nothing is stored, creates
 * and persists a default one. Most getters go through one generic helper that builds a throwaway
 * instance only to learn the id, reads synchronously, and falls back to a reflectively made
 * instance. Personal information, emergency and sound settings use their own copies of that
 * pattern. This lets each new default be seeded with a placeholder photo, a given phone number or
 * the device's notification tone before it is saved.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.factory;

import android.media.RingtoneManager;
import android.net.Uri;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.database.DatabaseOperations;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.settings.AgreementsDocument;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.ActivityMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CalendarSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CaregiversInformationSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.EmergencySettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.GallerySettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.GoLiveWearSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.KeyboardSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.LauncherSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.LocationMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.PersonalInformationSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.UnitSystemSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.pojo.LauncherAppearanceSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.pojo.NetworkSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.pojo.PrivacySettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.senior.pojo.SoundSettings;
import pt.fraunhofer.medication.domain.image.ImageCodec;

public class SettingsFactory {

	/**
	 * Source of the document reader; every load reads through it synchronously.
	 */
	private final DatabaseOperations databaseOperations;

	public SettingsFactory(DatabaseOperations databaseOperations){
		this.databaseOperations = databaseOperations;
	}

	public NetworkSettings getNetworkSettings(){
		return loadDocument(new NetworkSettings(), NetworkSettings.class);
	}

	public CalendarSettings getCalendarSettings(){
		return loadDocument(new CalendarSettings(), CalendarSettings.class);
	}

	public LauncherAppearanceSettings getLauncherAppearanceSettings(){
		return loadDocument(new LauncherAppearanceSettings(), LauncherAppearanceSettings.class);
	}

	public PrivacySettings getPrivacySettings(){
		return loadDocument(new PrivacySettings(), PrivacySettings.class);
	}

	public GallerySettings getGallerySettings(){
		return loadDocument(new GallerySettings(), GallerySettings.class);
	}

	public LocationMonitoringSettings getLocationMonitoringSettings(){
		return loadDocument(new LocationMonitoringSettings(), LocationMonitoringSettings.class);
	}

	public UnitSystemSettings getUnitSystemSettings(){
		return loadDocument(new UnitSystemSettings(), UnitSystemSettings.class);
	}

	public KeyboardSettings getKeyboardSettings(){
		return loadDocument(new KeyboardSettings(), KeyboardSettings.class);
	}

	public ActivityMonitoringSettings getActivityMonitoringSettings(){
		return loadDocument(new ActivityMonitoringSettings(), ActivityMonitoringSettings.class);
	}

	public GoLiveWearSettings getGoLiveWearSettings(){
		return loadDocument(new GoLiveWearSettings(), GoLiveWearSettings.class);
	}

	public CaregiversInformationSettings getCaregiversInformationSettings(){
		return loadDocument(new CaregiversInformationSettings(), CaregiversInformationSettings.class);
	}

	public AgreementsDocument getAgreementsDocument(){
		return loadDocument(new AgreementsDocument(), AgreementsDocument.class);
	}

	public PersonalInformationSettings getPersonalInformationSettings(){

		// Built only for its id; the fallback below is a separate new instance.
		PersonalInformationSettings defaultValues = new PersonalInformationSettings();
		PersonalInformationSettings settings = databaseOperations.getDocumentReader().retrieveSync(defaultValues.getId(), PersonalInformationSettings.class);

		if(settings == null){
			settings = new PersonalInformationSettings();
			// The large placeholder drawable is encoded as a Base64 PNG string so the new document
			// carries a photo from its first save.
			settings.setSeniorPhoto(ImageCodec.encodePngBase64(ImageCodec.loadDrawableBitmap(SmartCompanionApplication.getAppContext(), R.drawable.ic_placeholder_large_circle)));
			// Saving is asynchronous, so the method returns the seeded object before it is known
			// to be stored.
			settings.createAsync();
		}

		return settings;
	}

	public EmergencySettings getEmergencySettings(String emergencyNumber){

		EmergencySettings defaultValues = new EmergencySettings();
		EmergencySettings settings = databaseOperations.getDocumentReader().retrieveSync(defaultValues.getId(), EmergencySettings.class);

		if(settings == null) {
			settings = new EmergencySettings();
			// The caller's number is used only here; a stored document keeps whatever number it
			// already has.
			settings.setEmergencyNumber(emergencyNumber);
			settings.createAsync();
		}

		return settings;
	}

	public SoundSettings getSoundSettings() {

		SoundSettings defaultValues = new SoundSettings();
		SoundSettings settings = databaseOperations.getDocumentReader().retrieveSync(defaultValues.getId(), SoundSettings.class);

		if(settings == null) {
			settings = new SoundSettings();

			// Reads the device's current default notification sound; all four tone fields get the
			// same value.
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(SmartCompanionApplication.getAppContext(), RingtoneManager.TYPE_NOTIFICATION);

			// With no default sound the tone fields keep whatever the SoundSettings constructor
			// gives them.
			if(uri != null){
				settings.setGlwToneUri(uri.toString());
				settings.setTextToneUri(uri.toString());
				settings.setNotificationToneUri(uri.toString());
				settings.setReminderToneUri(uri.toString());
			}
			// Created after the tones are set, so that the first persisted copy holds them.
			settings.createAsync();
		}

		return settings;
	}

	public LauncherSettings getLauncherSettings() {
		// Uses the shared LauncherSettings instance only for its id; the result comes from the
		// read or from newInstance, not from the singleton passed in.
		return loadDocument(LauncherSettings.getInstance(), LauncherSettings.class);
	}

	// Reads the stored document with the same id; creates a new default one if none is stored.
	private <T extends ScCouchDocument> T loadDocument(T origin, Class<T> cls){

		// A null origin gives no id to read, so nothing is loaded or created.
		if(origin == null)
			return null;

		T doc = null;
		doc = databaseOperations.getDocumentReader().retrieveSync(origin.getId(), cls);

		// Example: for CalendarSettings with no stored document, the id of new CalendarSettings()
		// finds nothing, so a fresh CalendarSettings is created, saved asynchronously and
		// returned.
		if(doc == null){
			try {
				doc = cls.newInstance();
				doc.createAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return doc;
	}
}
