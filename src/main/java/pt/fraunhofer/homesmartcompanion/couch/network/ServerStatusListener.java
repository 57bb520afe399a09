package pt.fraunhofer.homesmartcompanion.couch.network;

/**
 * Called on transitions only, from the monitor's update while it holds its lock.
 */
public interface ServerStatusListener {

    void onRecovered(); // recovered from server error

    void onCrashed(); // from normal operation to server error
}
