/*
 * Process-wide singleton that starts and stops the Mover monitoring system and wires a
 * MoverAlertListener into its fall detection, inactivity and fall-risk components. Starting
 * depends on the activity-monitoring app being active and its setting being on. The app state
 * callback starts or stops monitoring. Each startMover creates a new alert listener and then
 * attaches it according to Mover's own settings. Methods that touch Mover either propagate
 * MoverNotCreatedException or pass it to ErrorReporter. As an ErrorReporter listener, the manager
 * turns reported errors into saved alerts.
 */
package pt.fraunhofer.mover;

import android.content.Context;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsRepository;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.mover.adapters.AppFeatures;
import pt.fraunhofer.mover.adapters.SettingsAdapter;
import pt.fraunhofer.mover.alerts.MoverAlertListener;
import pt.fraunhofer.mover.algorithms.fallrisk.DailyRiskAlgorithm;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.ErrorListener;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class MoverManager implements AppStateListener, ErrorListener {

    private static MoverManager instance = null;
    private MoverAlertListener alertListener;

    /**
     * Registration with ErrorReporter happens only when the instance is first created, so the
     * listener is added once per process.
     */
    public static synchronized MoverManager getInstance() {
        if (instance == null) {
            instance = new MoverManager();
            ErrorReporter.addListener(instance);
        }
        return instance;
    }

    public void startMonitoring(){
        startMonitoringIfEnabled();
    }

    public void stopMonitoring(){
        stopMover();
    }

    @Override
    public void onAppStateChanged(AppFacade App, boolean newState) {
        if (newState) {
            startMonitoring();
        } else {
            stopMonitoring();
        }
    }

    /*
     * Starts Mover only when the activity monitoring app is active
     * and activity monitoring is enabled in the settings.
     */
    public synchronized void startMonitoringIfEnabled() {
        if (SmartCompanionApplication.getAppsHolder().getApp(AppIds.ACTIVITY_MONITORING).isActive()) {
            SettingsRepository settings = SettingsManager.getInstance().getRepository();
            if (settings.getActivityMonitoringSettings().isActivityMonitoringEnable()) {
                startMover();
            }
        }
    }

    /**
     * The isRunning check makes repeated starts a no-op. Otherwise a new alert listener replaces
     * the old one before Mover starts, and listeners are attached only after start so that
     * Mover.getInstance() has components to return.
     */
    public synchronized void startMover() {
        if (Mover.isRunning()) return;
        Context context = SmartCompanionApplication.getAppContext();
        alertListener = new MoverAlertListener(context);
        Mover.start(context,new SettingsAdapter(),new AppFeatures());
        attachListeners();
    }

    /**
     * Each component gets the listener only if the matching Mover setting is enabled. Any
     * exception, such as the Mover not being created, is reported instead of thrown, so startMover
     * does not fail.
     */
    private void attachListeners() {
        try {
            if(Mover.getInstance().getSettings().isFallDetectionEnabled()) {
                Mover.getInstance().getFallDetection().addListener(alertListener);
            }
            if (Mover.getInstance().getSettings().isInactivityDetectionEnabled()){
                Mover.getInstance().getActivityMonitor().getInactivityMonitor().addListener(alertListener);
            }

            if (Mover.getInstance().getSettings().isFallRiskEnabled()){
                Mover.getInstance().getFallRisk().addListener(alertListener);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Doing nothing when Mover is not running avoids calling getInstance on a Mover that was never
     * created.
     */
    public synchronized void stopMover() {
        if (!Mover.isRunning()) return;
        try {
            Mover.getInstance().shutdown();
        } catch (MoverNotCreatedException e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Null until startMover has run at least once.
     */
    public MoverAlertListener getAlertListener() {
        return alertListener;
    }

    @Override
    public void onError(Exception e) {
        // store the Mover error as an alert
        AlertManager.getInstance().getModelFactory().createFromError(e, null).saveAsync();
    }

    public boolean isMoverRunning(){
        return Mover.isRunning();
    }

    /**
     * Removing the listener before adding it keeps repeated calls from registering the same
     * listener twice.
     */
    public void registerListeners() throws MoverNotCreatedException {
        Mover.getInstance().initFallDetection();
        Mover.getInstance().getFallDetection().removeListener(alertListener);
        Mover.getInstance().getFallDetection().addListener(alertListener);
    }

    public void registerCouchListener() throws MoverNotCreatedException {
        Mover.getInstance().getActivityMonitor().startInactivityDetection();
        Mover.getInstance().getActivityMonitor().getInactivityMonitor().addListener(alertListener);
    }

    /**
     * Acquires a wake lock tagged with the message for the given duration.
     */
    public static void logTimedEvent(String message, long durationInMillis) {
       DeviceInfo.acquireWakeLock(message, durationInMillis);
    }

    /**
     * The cast requires the fall-risk component to be a DailyRiskAlgorithm; any other type throws
     * ClassCastException. A null component leaves listeners unchanged.
     */
    public void setFallRiskMonitoring(boolean enable) throws MoverNotCreatedException {
        DailyRiskAlgorithm fallRisk = ((DailyRiskAlgorithm) Mover.getInstance().getFallRisk());
        if(fallRisk==null)
            return;

        if (enable)
            fallRisk.addListener(alertListener);
        else
            fallRisk.removeListener(alertListener);
    }
}
