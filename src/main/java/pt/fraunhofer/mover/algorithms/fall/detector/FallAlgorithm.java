package pt.fraunhofer.mover.algorithms.fall.detector;

import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 *  Base abstract FallAlgorithm API
 *
 */
public abstract class FallAlgorithm {
    private final static String TAG = "a";
    /**
     * Call when a fall has been detected
     * @throws MoverNotCreatedException
     */
    protected void notifyFall() throws MoverNotCreatedException {
        // Samples are sent before listeners are notified, so the log holds the buffer as it was at
        // detection.
        if (Mover.getInstance().getDefaults().isLoggingEnabled()) {
            sendSamples();
        }
        Mover.getInstance().getFallDetection().notifyListeners();
        LoggerFactory.getInstance().debug(TAG,"Notifying a fall event!");
    }

    /**
     * Initialize the FallAlgorithm
     * @throws MoverNotCreatedException
     */
    public abstract void initialize() throws MoverNotCreatedException;

    /**
     * Start the FallAlgorithm
     * @throws MoverNotCreatedException
     */
    public abstract void start() throws MoverNotCreatedException;

    /**
     * Stop fall detectors
     * @throws MoverNotCreatedException
     */
    public abstract void stop() throws MoverNotCreatedException;

    /**
     * Sends the samples gathered around a fall
     */
    public abstract void sendSamples();

    /**
     * @return true if the algorithm is ready
     */
    public abstract boolean isReady();
}
