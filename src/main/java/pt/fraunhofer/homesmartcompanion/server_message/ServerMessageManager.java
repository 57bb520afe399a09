/*
 * Lazily created singleton. On first access it creates a server message listener and a command
 * processor and adds them to the Couch storage's message and command registries, so changes stored
 * there reach them. Creating it requires CouchManager storage to be ready.
 */
package pt.fraunhofer.homesmartcompanion.server_message;

import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.server_message.command.ServerCommandProcessor;
import pt.fraunhofer.homesmartcompanion.server_message.message.ServerMessageListener;

/**
 * Used for receiving messages from the server.
 */
public class ServerMessageManager {

    private static ServerMessageManager instance;

    private static final String TAG = "pt.fraunhofer.homesmartcompanion.server_message.a";

    private ServerMessageListener messageListener;

    private ServerCommandProcessor commandProcessor;

    /**
     * Singleton implementation
     */
    private ServerMessageManager() {
        init();
    }

    /**
     * The first call builds the instance and registers both listeners. Later calls return that
     * same instance and register nothing.
     */
    public static ServerMessageManager getInstance() {
        if (instance == null) {
            instance = new ServerMessageManager();
        }

        return instance;
    }

    private void init() {
        messageListener = new ServerMessageListener();
        // The listener is kept in a field as well as in the registry, and this manager never
        // removes it.
        CouchManager.getInstance().getStorage().getServerMessageRegistry().addListener(messageListener);

        commandProcessor = new ServerCommandProcessor();
        CouchManager.getInstance().getStorage().getServerCommandRegistry().addListener(commandProcessor);
    }
}
