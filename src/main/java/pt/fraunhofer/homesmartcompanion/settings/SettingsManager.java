package pt.fraunhofer.homesmartcompanion.settings;

import pt.fraunhofer.homesmartcompanion.settings.advanced.updaters.ActivityMonitoringUpdater;
import pt.fraunhofer.homesmartcompanion.settings.advanced.updaters.ApplicationRefreshUpdater;
import pt.fraunhofer.homesmartcompanion.settings.advanced.updaters.EmergencyNumberUpdater;
import pt.fraunhofer.homesmartcompanion.settings.advanced.updaters.GoLiveWearUpdater;
import pt.fraunhofer.homesmartcompanion.settings.advanced.updaters.KeyboardSettingsUpdater;
import pt.fraunhofer.homesmartcompanion.settings.advanced.updaters.LocationMonitoringUpdater;
import pt.fraunhofer.homesmartcompanion.settings.senior.appliers.NetworkSettingsApplier;
import pt.fraunhofer.homesmartcompanion.settings.senior.appliers.SoundSettingsApplier;

/**
 * Process-wide holder of the settings repository. It wires an updater or applier to each observed
 * settings group.
 */
public class SettingsManager {

	/**
	 * Static class to implement lazy creation of the singleton instance.
	 */
	private static class InstanceHolder {
		/** Storage for the singleton instance */
		private static final SettingsManager instance = new SettingsManager();
	}

	private ApplicationRefreshUpdater launcherObserver;
	private EmergencyNumberUpdater emergencyObserver;
	private LocationMonitoringUpdater locationObserver;
	private KeyboardSettingsUpdater keyboardObserver;
	private NetworkSettingsApplier networkObserver;
	private SoundSettingsApplier soundObserver;
	private GoLiveWearUpdater goLiveWearObserver;
	private ActivityMonitoringUpdater advancedSettingsObserver;

	/** Cannot be instantiated explicitly, only from InstanceHolder **/
	private SettingsManager() {}

	/**
	 * The holder class is initialised only on first call, and the JVM makes that initialisation
	 * thread-safe.
	 */
	public static SettingsManager getInstance() {
		return InstanceHolder.instance;
	}

	private SettingsRepository repository;

	/**
	 * The field must be assigned before createObservers, which reads it. A null repository fails
	 * there. Each call builds and registers a fresh set of observers, and nothing here unregisters
	 * earlier ones.
	 */
	public void setRepository(SettingsRepository repository) {
		this.repository = repository;

		createObservers();
		registerObservers();
	}

	/**
	 * @return true if the repository is set
	 */
	public boolean isRepositorySet(){
		// Lets callers check first instead of catching the exception from getRepository.
		return repository != null;
	}

	/**
	 * If the database is not set. It will throw and {@link java.lang.IllegalStateException}.
	 * Make sure you only access this method after the database has been set with
	 * {@link #setRepository(SettingsRepository) setter}.
	 * @return database object
	 * @throws IllegalStateException if the database hasn't been set.
	 */
	public SettingsRepository getRepository() {
		if (repository == null) {
			throw new IllegalStateException("The settings database repository has not been set yet. Are you sure you called init method?");
		}
		return repository;
	}

	/**
	 * Remember to add any new observer to the registration in {@link #registerObservers()}
	 */
	private void createObservers() {
		// Sound, network and launcher observers take no settings object. The rest receive the same
		// group they are registered on below.
		advancedSettingsObserver = new ActivityMonitoringUpdater(repository.getActivityMonitoringSettings());
		goLiveWearObserver = new GoLiveWearUpdater(repository.getGoLiveWearSettings());
		soundObserver = new SoundSettingsApplier();
		networkObserver = new NetworkSettingsApplier();
		keyboardObserver = new KeyboardSettingsUpdater(repository.getKeyboardSettings());
		locationObserver = new LocationMonitoringUpdater(repository.getLocationMonitoringSettings());
		emergencyObserver = new EmergencyNumberUpdater(repository.getEmergencySettings());
		launcherObserver = new ApplicationRefreshUpdater();
	}



	/**
	 * This method is responsible for registering given observers with their respective settings.
	 */
	private void registerObservers() {
		repository.getActivityMonitoringSettings().registerObserver(advancedSettingsObserver);
		repository.getGoLiveWearSettings().registerObserver(goLiveWearObserver);
		repository.getSoundSettings().registerObserver(soundObserver);
		repository.getNetworkSettings().registerObserver(networkObserver);
		repository.getKeyboardSettings().registerObserver(keyboardObserver);
		repository.getLocationMonitoringSettings().registerObserver(locationObserver);
		repository.getEmergencySettings().registerObserver(emergencyObserver);
		// The launcher refresher listens to launcher appearance settings, not to
		// getLauncherSettings.
		repository.getLauncherAppearanceSettings().registerObserver(launcherObserver);
	}
}
