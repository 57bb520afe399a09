package pt.fraunhofer.homesmartcompanion.couch.connection.error;

/**
 * Callback contract for reacting when a database operation runs past its allowed time.
 */
public interface ITimeoutHandler
{
    /**
     * The callback which will be invoked when a database operation timeout occurs.
     */
    void onTimeout();
}
