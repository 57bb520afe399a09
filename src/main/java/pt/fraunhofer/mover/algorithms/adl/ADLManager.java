package pt.fraunhofer.mover.algorithms.adl;

import pt.fraunhofer.mover.algorithms.inactivity.InactivityMonitor;
import pt.fraunhofer.mover.system.AndroidMover;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class ADLManager {

    private final String tag = ADLManager.class.getSimpleName();

    private ActivityClassifier algorithms;
    private InactivityMonitor inactivityMonitor;

    public ADLManager() throws MoverNotCreatedException {
        this.algorithms = new ActivityClassifier();
    }

    /**
     * Starts activity and inactivity detection processing
     */
    public void start() throws MoverNotCreatedException {
        LoggerFactory.getInstance().debug(tag, "start");

        // stop() leaves the classifier null, so a restart builds a new one. Otherwise the running
        // one is stopped first.
        if (algorithms == null) {
            algorithms = new ActivityClassifier();
        } else {
            algorithms.stop();
        }

        // The energy model is reloaded on every start so it reflects the current storage.
        algorithms.loadEnergyModel();
        algorithms.start();
        // Inactivity detection runs only when enabled in settings.
        if (Mover.getInstance().getSettings().isInactivityDetectionEnabled()) {
            startInactivityDetection();
        }
    }

    public void startInactivityDetection() throws MoverNotCreatedException {
        // A monitor already running is replaced, so only one listens to the classifier.
        stopInactivityDetection();
        inactivityMonitor = new InactivityMonitor(AndroidMover.getContext());
        inactivityMonitor.start();
    }


    /**
     * Stops activity and inactivity detection processing
     */
    public void stop() throws MoverNotCreatedException {
        LoggerFactory.getInstance().debug(tag, "stop");
        // Inactivity detection stops first, then the classifier. Nulling the classifier makes the next
        // start() build a fresh one.
        stopInactivityDetection();

        if (algorithms != null) {
            algorithms.stop();
        }
        this.algorithms = null;
    }

    public void stopInactivityDetection() throws MoverNotCreatedException {
        // Safe to call repeatedly; it does nothing once the monitor is null.
        if (inactivityMonitor != null) {
            inactivityMonitor.stop();
            inactivityMonitor = null;
        }
    }

    public ActivityClassifier getAlgorithms() {
        return algorithms;
    }

    public InactivityMonitor getInactivityMonitor() {
        return inactivityMonitor;
    }

}
