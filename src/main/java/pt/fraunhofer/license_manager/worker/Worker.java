/*
 * Contract for a named unit of work that can run at once or be scheduled after a delay with
 * extras.
 */
package pt.fraunhofer.license_manager.worker;

import android.content.Context;
import android.os.Bundle;

public interface Worker {
    /**
     * Boolean extra key, prefixed with the interface's class name, that lets a run pass the
     * throttle.
     */
    String EXTRA_IMMEDIATE = Worker.class.getName() + ".immediate";

    String getId();

    void run(Context context, Bundle extras);

    void schedule(Context context, long delay, Bundle extras);
}
