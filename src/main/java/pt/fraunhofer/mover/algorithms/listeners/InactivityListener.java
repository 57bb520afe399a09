package pt.fraunhofer.mover.algorithms.listeners;

/**
 * InactivityMonitor passes the last activity time in epoch milliseconds.
 */
public interface InactivityListener {
    /**
     * This method is invoked when an inactivity period is recorded.
     * @param period The time of the last available activity.
     */
    void onInactivity(long period);
}
