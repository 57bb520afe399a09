package pt.fraunhofer.homesmartcompanion.storage;

/**
 * Shared by observers and data listeners to expose a single loading flag.
 */
public interface LoadingStatus {

    /**
     * Is the database loading?
     * @return true if it's loading, false otherwise
     */
    boolean isLoading();

}
