/*
 * Creates one dispatcher per observed model type, each with its own local-update setting and
 * document class, plus a SafezoneCouchManager. All seven are registered with ChangeNotifier in the
 * constructor. The getters then hand out the same objects as ListenerRegistry instances so that
 * callers can attach DataListeners to the model type they care about.
 */
package pt.fraunhofer.homesmartcompanion.couch.sync.observer;

import pt.fraunhofer.homesmartcompanion.couch.sync.ChangeNotifier;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.poi.PoiModel;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.SafezoneCouchManager;
import pt.fraunhofer.homesmartcompanion.couch.manager.sync.commands.ServerCommand;
import pt.fraunhofer.homesmartcompanion.couch.manager.sync.messages.ServerMessage;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchAlertResponse;
import pt.fraunhofer.homesmartcompanion.couch.questionnaires.CouchQuestionnaireResult;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CallCenters;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.storage.ListenerRegistry;
import pt.fraunhofer.homesmartcompanion.storage.RegistryProvider;

public class DatabaseModelObservers implements RegistryProvider {
    /**
     * Field initialisers run before the constructor body, so every dispatcher, and through it
     * CouchManager's connection, exists before registration. Only the server command and call
     * centre dispatchers are built with local updates enabled.
     */
    private final DatabaseModelDispatcher serverMessageObserver = new DatabaseModelDispatcher(DatabaseModelType.SERVER_MESSAGE, false, ServerMessage.class);
    private final DatabaseModelDispatcher serverCommandObserver = new DatabaseModelDispatcher(DatabaseModelType.SERVER_COMMAND, true, ServerCommand.class);
    private final DatabaseModelDispatcher callCenterObserver = new DatabaseModelDispatcher(DatabaseModelType.CALL_CENTER, true, CallCenters.class);
    private final DatabaseModelDispatcher poiObserver = new DatabaseModelDispatcher(DatabaseModelType.POINT_OF_INTEREST, false, PoiModel.class);
    /**
     * Registered and returned just like the dispatchers, so it serves both as a change observer
     * and as a listener registry.
     */
    private final SafezoneCouchManager safeZoneObserver = new SafezoneCouchManager();
    private final DatabaseModelDispatcher alertResponseObserver = new DatabaseModelDispatcher(DatabaseModelType.ALERT_RESPONSE, false, CouchAlertResponse.class);
    private final DatabaseModelDispatcher questionnaireResultObserver = new DatabaseModelDispatcher(DatabaseModelType.QUESTIONNAIRE_RESULT_RRD, false, CouchQuestionnaireResult.class);

    /**
     * Each new DatabaseModelObservers registers its own fresh set of observers, so building this
     * class twice registers two sets with ChangeNotifier.
     */
    public DatabaseModelObservers() {
        ChangeNotifier.addObserver(serverMessageObserver);
        ChangeNotifier.addObserver(serverCommandObserver);
        ChangeNotifier.addObserver(callCenterObserver);
        ChangeNotifier.addObserver(poiObserver);
        ChangeNotifier.addObserver(safeZoneObserver);
        ChangeNotifier.addObserver(alertResponseObserver);
        ChangeNotifier.addObserver(questionnaireResultObserver);
    }

    /**
     * Each getter returns the same instance that was registered, so a listener added here receives
     * that observer's notifications.
     */
    @Override
    public ListenerRegistry getServerMessageRegistry() {
        return serverMessageObserver;
    }

    @Override
    public ListenerRegistry getServerCommandRegistry() {
        return serverCommandObserver;
    }

    @Override
    public ListenerRegistry getCallCenterRegistry() {
        return callCenterObserver;
    }

    @Override
    public ListenerRegistry getPoiRegistry() {
        return poiObserver;
    }

    @Override
    public ListenerRegistry getSafeZoneRegistry() {
        return safeZoneObserver;
    }

    @Override
    public ListenerRegistry getAlertResponseRegistry() {
        return alertResponseObserver;
    }

    @Override
    public ListenerRegistry getQuestionnaireResultRegistry() {
        return questionnaireResultObserver;
    }
}
