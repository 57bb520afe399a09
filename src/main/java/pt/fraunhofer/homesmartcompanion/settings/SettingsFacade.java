/*
 * Holds the one process-wide settings repository and attaches change observers to its settings
 * groups. The app calls getInstance, then init with a repository. init stores the repository,
 * builds eight observers and registers each one on its matching settings group. Later code reaches
 * the repository through getDatabaseRepository, which throws until init has run; isInit lets
 * callers check this first.
 */
package pt.fraunhofer.homesmartcompanion.settings;

import pt.fraunhofer.homesmartcompanion.settings.advanced.observers.ActivityMonitoringSettingsObserver;
import pt.fraunhofer.homesmartcompanion.settings.advanced.observers.EmergencySettingsObserver;
import pt.fraunhofer.homesmartcompanion.settings.advanced.observers.GoLiveWearSettingsObserver;
import pt.fraunhofer.homesmartcompanion.settings.advanced.observers.KeyboardSettingsObserver;
import pt.fraunhofer.homesmartcompanion.settings.advanced.observers.LauncherAppearenceSettingsObserver;
import pt.fraunhofer.homesmartcompanion.settings.advanced.observers.LocationMonitoringSettingsObserver;
import pt.fraunhofer.homesmartcompanion.settings.senior.observers.NetworkSettingsObserver;
import pt.fraunhofer.homesmartcompanion.settings.senior.observers.SoundSettingsObserver;

public class SettingsFacade {

    /**
     * Null until init runs. Its nullness is the only initialisation flag that isInit and
     * getDatabaseRepository use.
     */
    private ISettingsRepository mSettingsDbRepository;

    private ActivityMonitoringSettingsObserver mActMonitSettingsObserver;
    private EmergencySettingsObserver mEmergencySettingsObserver;
    private GoLiveWearSettingsObserver mGoLiveWearSettingsObserver;
    private KeyboardSettingsObserver mKeyboardSettingsObserver;
    private LauncherAppearenceSettingsObserver mLauncherAppearenceObs;
    private LocationMonitoringSettingsObserver mLocMonitSettingsObserver;
    private NetworkSettingsObserver mNetworkSettingsObserver;
    private SoundSettingsObserver mSoundSettingsObserver;

    private SettingsFacade() {
    }

    /**
     * The holder class is loaded, and the instance created, only on the first call. Class
     * initialisation guarantees a single instance even when callers arrive concurrently.
     */
    public static SettingsFacade getInstance() {
        return SettingsFacadeHolder.INSTANCE;
    }

    /**
     * The field must be set before initObservers, because five observer constructors read settings
     * groups from it. A null repository makes the first getter call there throw
     * NullPointerException.
     */
    public void init(ISettingsRepository settingsDbRepository) {
        mSettingsDbRepository = settingsDbRepository;

        initObservers();
        registerObservers();
    }

    public boolean isInit() {
        return mSettingsDbRepository != null;
    }

    public ISettingsRepository getDatabaseRepository() {
        if (mSettingsDbRepository == null) {
            throw new IllegalStateException("The settings database repository has not been set yet. Are you sure you called init method?");
        }
        return mSettingsDbRepository;
    }

    /**
     * Five observers receive the settings group they will watch. The sound, network and launcher
     * appearance observers are built with no arguments.
     */
    private void initObservers() {
        mActMonitSettingsObserver = new ActivityMonitoringSettingsObserver(mSettingsDbRepository.getActMonitSettings());
        mGoLiveWearSettingsObserver = new GoLiveWearSettingsObserver(mSettingsDbRepository.getGoLiveWearSettings());
        mSoundSettingsObserver = new SoundSettingsObserver();
        mNetworkSettingsObserver = new NetworkSettingsObserver();
        mKeyboardSettingsObserver = new KeyboardSettingsObserver(mSettingsDbRepository.getKeyboardSettings());
        mLocMonitSettingsObserver = new LocationMonitoringSettingsObserver(mSettingsDbRepository.getLocationMonitoringSettings());
        mEmergencySettingsObserver = new EmergencySettingsObserver(mSettingsDbRepository.getEmergencySettings());
        mLauncherAppearenceObs = new LauncherAppearenceSettingsObserver();
    }

    /**
     * Each group getter is called again here, so each observer is registered on whatever object
     * the repository returns at this point. This runs after initObservers, so no null observer
     * gets registered.
     */
    private void registerObservers() {
        mSettingsDbRepository.getActMonitSettings().registerObserver(mActMonitSettingsObserver);
        mSettingsDbRepository.getGoLiveWearSettings().registerObserver(mGoLiveWearSettingsObserver);
        mSettingsDbRepository.getSoundSettings().registerObserver(mSoundSettingsObserver);
        mSettingsDbRepository.getNetworkSettings().registerObserver(mNetworkSettingsObserver);
        mSettingsDbRepository.getKeyboardSettings().registerObserver(mKeyboardSettingsObserver);
        mSettingsDbRepository.getLocationMonitoringSettings().registerObserver(mLocMonitSettingsObserver);
        mSettingsDbRepository.getEmergencySettings().registerObserver(mEmergencySettingsObserver);
        mSettingsDbRepository.getLauncherAppearanceSettings().registerObserver(mLauncherAppearenceObs);
    }

    /**
     * INSTANCE is created when this class is first used, which happens only inside getInstance.
     */
    static class SettingsFacadeHolder {
        private static final SettingsFacade INSTANCE = new SettingsFacade();

        private SettingsFacadeHolder() {
        }
    }
}
