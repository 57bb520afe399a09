package pt.fraunhofer.homesmartcompanion.settings.advanced.debug;

import java.util.Map;

/**
 * Counts the document changes received from the server.
 */
public interface IServerChangeEventCounter {
    /**
     * @return all collection names paired with the total number of added or updated documents
     * received on the ChangesFeed.
     */
    Map<String, Integer> getAddedPullCounter();

    /**
     * @return all collection names paired with the total number of deleted documents received on
     * the ChangesFeed.
     */
    Map<String, Integer> getDeletedPullCounter();
}
