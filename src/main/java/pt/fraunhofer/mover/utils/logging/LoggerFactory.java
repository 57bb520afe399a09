/*
 * Lazily builds one shared Logger. It is an AndroidLogger if Mover is not ready at the first call,
 * otherwise a FileLogger whose level 0 prints nothing to the console.
 */
package pt.fraunhofer.mover.utils.logging;

import pt.fraunhofer.mover.system.Mover;

public class LoggerFactory {

    private static Logger instance;

    public static synchronized Logger getInstance() {

        if (instance == null) {
            if (!Mover.isReady()) {
                instance = new AndroidLogger();
            } else {
                instance = new FileLogger(true, 0);
            }
        }
        return instance;
    }
}
