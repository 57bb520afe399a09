package pt.fraunhofer.mover.algorithms.fall.detector;

import pt.fraunhofer.mover.sensors.context.light.LightSensorListener;
import pt.fraunhofer.mover.system.AndroidMover;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 *  Pocket aware FallAlgorithm: after a fall is detected and pocket awareness is enabled,
 *  a light sensor check decides whether the device is in a pocket before the fall is notified.
 *  It extends <code>FallAlgorithm</code>
 */
public abstract class PocketAwareFallAlgorithm extends FallAlgorithm {
    private final static String TAG = "c";

    LightSensorListener pocketMonitor;

    /**
     * Execute pocket check if pocket aware behaviour is enabled, otherwise notify the fall
     * @throws MoverNotCreatedException
     */
    public void checkPocketAndStart() throws MoverNotCreatedException {
        // With the pocket check off the fall is notified at once. Otherwise notification waits for
        // onPocketResult, and this algorithm is passed to the light listener for that purpose.
        if (!Mover.getInstance().getDefaults().isPocketCheckEnabled()) {
            this.notifyFall();
        } else {
            this.pocketMonitor = new LightSensorListener(AndroidMover.getContext(), this);
            this.pocketMonitor.start();
        }
    }

    /**
     * Handles the result of the pocket check.
     * @param inPocket boolean if device is in a pocket
     * @throws MoverNotCreatedException
     */
    public void onPocketResult(boolean inPocket) throws MoverNotCreatedException {
        // Only an in-pocket result confirms the fall. An out-of-pocket result discards it with
        // just a log entry.
        if (inPocket){
            this.notifyFall();
        }else{
            LoggerFactory.getInstance().debug(TAG,"It is not a fall because phone is out of pocket!");
        }
    }
}
