package pt.fraunhofer.homesmartcompanion.storage;

/**
 * Besides receiving onLoadingChanged, each observer must also answer isLoading itself.
 */
public interface DatabaseObserver extends LoadingStatus {

    /**
     * Notifies this observer that the loading status has changed
     * @param isLoading true if it's loading
     */
    void onLoadingChanged(final boolean isLoading);

}
