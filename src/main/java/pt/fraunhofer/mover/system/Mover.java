/*
 * Process-wide singleton that creates, starts and stops the monitoring components. start shuts
 * down any previous instance, builds an AndroidMover, optionally swaps in the caller's
 * DefaultFeatures and runs startComponents. startComponents calls the subclass init hooks and then
 * starts each feature the MoverSettings enable, with the sensor controller started after its
 * consumers are wired. shutdown raises a static flag so getInstance fails while components stop,
 * stops them in a fixed order, closes storage and clears the instance. Storage is built lazily
 * from the DefaultFeatures in place at first use.
 */
package pt.fraunhofer.mover.system;

import android.content.Context;

import pt.fraunhofer.mover.algorithms.AlgorithmProvider;
import pt.fraunhofer.mover.algorithms.UsageAlgorithmProvider;
import pt.fraunhofer.mover.algorithms.adl.ADLManager;
import pt.fraunhofer.mover.algorithms.energy.EnergyState;
import pt.fraunhofer.mover.algorithms.energy.HourlyEnergyTracker;
import pt.fraunhofer.mover.algorithms.energy.calculators.ThresholdCategoryCalculator;
import pt.fraunhofer.mover.algorithms.fall.FallService;
import pt.fraunhofer.mover.algorithms.fallrisk.AbstractRiskAlgorithm;
import pt.fraunhofer.mover.algorithms.phoneusage.PhoneUsageListener;
import pt.fraunhofer.mover.data.ActivityRecorder;
import pt.fraunhofer.mover.storage.DataStore;
import pt.fraunhofer.mover.sensors.SensorController;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;

/**
 * Main Mover Class. Provides access to every algorithm.
 * <p>
 * Provides user activity detection and activity monitoring.
 * <p>
 * Must only be accessible via a singleton pattern.
 * <p>
 * start(Context, MoverSettings, DefaultFeatures) to make it ready.
 * Always use .getInstance() to access Mover and subsequent api calls.
 */
public abstract class Mover {

    public static final String TAG = "d";
    /**
     * Set only when the data saver is enabled and stays null otherwise.
     */
    private HourlyEnergyTracker energyTracker;

    //Components
    protected DataStore storage;
    protected ADLManager activityMonitor;
    protected AbstractRiskAlgorithm fallRisk;
    protected SensorController sensorManager;
    protected PhoneUsageListener usageDetector;
    protected FallService fallDetection;
    protected AlgorithmProvider dataHub;
    protected EnergyState energy;
    protected ThresholdCategoryCalculator energyCalculator;
    protected ActivityRecorder dataSaver;
    /**
     * Package-private so start can replace it after construction and before any lazy use.
     */
    DefaultFeatures defaults;
    //Static
    static volatile Mover instance;
    /**
     * True only while shutdown runs; getInstance and isRunning then treat the instance as absent.
     */
    static boolean shuttingDown;
    protected static boolean ready;

    //MoverSettings
    protected MoverSettings settings;

    public Mover(MoverSettings options) {
        defaults = new DefaultFeatures();
        settings = options;
        // Built in the constructor, so it exists before any component starts.
        dataHub = new UsageAlgorithmProvider();
    }

    /**
     * Shuts down any running instance, then creates and starts a new one.
     *
     * @return true if the components were started
     */
    public static synchronized boolean start(Context context, MoverSettings options, DefaultFeatures defaultFeatures) {
        try {
            if (instance != null) {
                // The old shutdown clears the instance field before it is reassigned below.
                instance.shutdown();
            }
            instance = new AndroidMover(context, options);
            if (defaultFeatures != null) {
                // Swapped before startComponents and before any getStorage call, so the caller's
                // features decide which store is created.
                instance.defaults = defaultFeatures;
            }
            // Runs after instance is assigned, so components that call getInstance while starting,
            // such as AndroidMover.initFallDetection, reach this new object.
            instance.startComponents();
            return true;

        } catch (MoverNotCreatedException e) {
            // On failure it returns false and the instance field keeps the new object.
            ErrorReporter.report(e);
            return false;
        }

    }

    /**
     * Returns singleton; throws if it is missing or shutting down.
     */
    public static synchronized Mover getInstance() throws MoverNotCreatedException {
        // During shutdown, instance is still set but shuttingDown is true, so this throws while
        // requireInstance still returns the object.
        if (instance == null || shuttingDown) {
            throw new MoverNotCreatedException();
        }

        return instance;
    }

    /**
     * Returns singleton, even in the process of shutting down.
     */
    public static synchronized Mover requireInstance() throws MoverNotCreatedException {
        if (instance == null) {
            throw new MoverNotCreatedException();
        }

        return instance;
    }

    public static synchronized boolean isRunning() {
        return (instance != null && !shuttingDown);
    }

    protected synchronized void startComponents() throws MoverNotCreatedException {

        LoggerFactory.getInstance().debug(TAG, "Starting");

        // Sensors are initialised first because the activity monitor wiring below and
        // sensorManager.start need the controller.
        initSensors();
        initUsageDetector();

        if (settings.isFallDetectionEnabled()) {
            initFallDetection();
        }

        if (settings.isActivityMonitorEnabled()) {
            // A fresh instance has no monitor yet, so it is created and its algorithms are
            // registered with the sensor controller once.
            if (activityMonitor == null) {
                activityMonitor = new ADLManager();

                if (sensorManager != null) {
                    activityMonitor.getAlgorithms().addListener(sensorManager);
                }
            }
            activityMonitor.start();
        }

        if (settings.isFallRiskEnabled()) {
            // initFallRisk must leave fallRisk set, or the following start would fail.
            initFallRisk();
            fallRisk.start();
        }

        // Called whatever the settings are, so initSensors must always set sensorManager.
        sensorManager.start();
        if (settings.isDataSaverEnabled()) {
            dataSaver = new ActivityRecorder();
            dataSaver.start();
            energyTracker = new HourlyEnergyTracker();
        }
        // Energy state and calculator are created on every start, whatever the settings.
        energy = new EnergyState();
        energyCalculator = new ThresholdCategoryCalculator();
    }

    public abstract void initSensors() throws MoverNotCreatedException;

    public abstract void initFallDetection() throws MoverNotCreatedException;

    public abstract void initUsageDetector() throws MoverNotCreatedException;

    public abstract void initFallRisk();


    public synchronized void shutdown() {
        LoggerFactory.getInstance().debug(TAG, "Shutting down");
        // Set first so that stopping components which call getInstance get
        // MoverNotCreatedException, which the stop helpers catch and log.
        shuttingDown = true;
        // Consumers stop before the sensor controller, and the store is closed only after all of
        // them.
        stopDataSaver();
        stopUsageDetector();
        stopFallDetection();
        stopFallRisk();
        stopActivityMonitor();
        stopSensorManager();

        // getStorage creates the store if nothing had asked for one yet.
        DataStore store = getStorage();
        if (store != null) {
            store.close();
        }

        // The instance is cleared before the flag drops, so isRunning stays false throughout.
        Mover.instance = null;
        shuttingDown = false;

        LoggerFactory.getInstance().debug(TAG, "Shutting down successful");
        // The logger is closed last so every earlier step can still log.
        LoggerFactory.getInstance().close();
    }

    private void stopDataSaver() {
        // Each stop helper nulls its field in finally, so a failing stop still leaves the
        // component dropped and shutdown continues.
        try {
            if (dataSaver != null) {
                dataSaver.stop();
            }
        } catch (MoverNotCreatedException e) {
            LoggerFactory.getInstance().error(TAG, "MoverDataSaver stop: " + e.toString());
        } finally {
            dataSaver = null;
        }
    }

    private void stopUsageDetector() {
        try {
            if (usageDetector != null) {
                usageDetector.stop();
            }
        } catch (MoverNotCreatedException e) {
            LoggerFactory.getInstance().error(TAG, "UsageDetector stop: " + e.toString());
        } finally {
            usageDetector = null;
        }
    }

    private void stopSensorManager() {
        try {
            if (sensorManager != null) {
                sensorManager.stop();
            }
        } catch (MoverNotCreatedException e) {
            LoggerFactory.getInstance().error(TAG, "SensorManager stop: " + e.toString());
        } finally {
            sensorManager = null;
        }
    }

    private void stopActivityMonitor() {
        try {
            if (activityMonitor != null) {
                activityMonitor.stop();
            }
        } catch (MoverNotCreatedException e) {
            LoggerFactory.getInstance().error(TAG, "ActivityMonitor stop: " + e.toString());
        } finally {
            activityMonitor = null;
        }
    }

    /**
     * Public so the fall-risk algorithm can be stopped on its own; the field becomes null
     * afterwards.
     */
    public void stopFallRisk() {
        try {
            if (fallRisk != null) {
                fallRisk.stop();
            }
        } catch (MoverNotCreatedException e) {
            LoggerFactory.getInstance().error(TAG, "FallRisk stop: " + e.toString());
        } finally {
            fallRisk = null;
        }
    }

    /**
     * Public like stopFallRisk; after it runs, getFallDetection returns null.
     */
    public void stopFallDetection() {
        try {
            if (fallDetection != null) {
                fallDetection.stop();
            }
        } catch (MoverNotCreatedException e) {
            LoggerFactory.getInstance().error(TAG, "Fall detection stop: " + e.toString());
        } finally {
            fallDetection = null;
        }
    }

    public abstract void acquireWakeLock();

    public abstract void releaseWakeLock();

    public synchronized DataStore getStorage() {
        // Synchronized lazy creation gives at most one store per instance until shutdown closes
        // it.
        if (storage == null) {
            storage = defaults.createStorage();
        }
        return storage;
    }

    public final synchronized FallService getFallDetection() {
        return fallDetection;
    }

    public final synchronized SensorController getSensorManager() {
        return sensorManager;
    }

    public synchronized ADLManager getActivityMonitor() {
        return activityMonitor;
    }

    public synchronized MoverSettings getSettings() {
        return settings;
    }

    public synchronized ThresholdCategoryCalculator getEnergyCalculator() {
        return energyCalculator;
    }

    public synchronized AlgorithmProvider getDataHub() {
        return dataHub;
    }

    public synchronized PhoneUsageListener getUsageDetector() {
        return usageDetector;
    }

    public synchronized AbstractRiskAlgorithm getFallRisk() {
        return fallRisk;
    }

    public synchronized DefaultFeatures getDefaults() {
        return defaults;
    }

    public static boolean isReady() {
        return Mover.ready;
    }


}
