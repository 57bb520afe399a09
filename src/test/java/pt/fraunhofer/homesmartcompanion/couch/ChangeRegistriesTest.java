package pt.fraunhofer.homesmartcompanion.couch;

import static org.junit.Assert.assertEquals;
import static pt.fraunhofer.homesmartcompanion.couch.CouchTestHost.DB;
import static pt.fraunhofer.homesmartcompanion.couch.CouchTestHost.put;
import static pt.fraunhofer.homesmartcompanion.couch.CouchTestHost.waitFor;

import com.couchbase.lite.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import caregiversserver.CaregiversServer;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.manager.sync.commands.ServerCommand;
import pt.fraunhofer.homesmartcompanion.couch.manager.sync.messages.ServerMessage;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchAlertResponse;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionChangeRepository;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;
import pt.fraunhofer.homesmartcompanion.storage.DataListener;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.ProjectProperties;
import pt.fraunhofer.questionnaires.QuestionnaireFacade;

/**
 * Documents the caregivers make on the server reach the listeners that the app's modules register
 * (server messages and commands, alert responses, questionnaire scores, the subscription change).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class, shadows = ShadowGoogleAuthUtil.class,
        instrumentedPackages = "com.google.android.gms.auth")
public class ChangeRegistriesTest {

    private CaregiversServer server;
    private ServiceController<SyncService> service;
    private final Map<String, IDatabaseModel> received = new ConcurrentHashMap<>();

    private final DataListener<IDatabaseModel> listener = new DataListener<IDatabaseModel>() {
        @Override
        public void onDataChanged(boolean replication, boolean deleted, IDatabaseModel entity, String id) {
            received.put(id, entity);
        }

        @Override
        public boolean isSyncing() {
            return false;
        }

        @Override
        public boolean isLoading() {
            return false;
        }
    };

    @Before
    public void setUp() throws Exception {
        CouchTestHost.prepareDevice();
        server = CaregiversServer.start(Integer.parseInt(ProjectProperties.couchServerPort),
                Files.createTempDirectory("caregivers").toFile());
        CouchManager.getInstance().start();
    }

    @After
    public void tearDown() {
        CouchManager.getInstance().getStorage().getServerMessageRegistry().removeListener(listener);
        CouchManager.getInstance().getStorage().getAlertResponseRegistry().removeListener(listener);
        CouchManager.getInstance().getStorage().getServerCommandRegistry().removeListener(listener);
        service.destroy();
        CouchManager.getInstance().stop();
        server.stop();
    }

    @Test
    public void serverMessagesCommandsAndAlertResponsesReachTheirRegistries() throws Exception {
        CouchManager.getInstance().getStorage().getServerMessageRegistry().addListener(listener);
        CouchManager.getInstance().getStorage().getAlertResponseRegistry().addListener(listener);
        CouchManager.getInstance().getStorage().getServerCommandRegistry().addListener(listener);
        Database remote = server.getDatabase(DB);
        put(remote, "Message_device-1_5", "type", "Message", "AndroidId", "device-1", "name", "Visit", "content", "Coming at 5");
        put(remote, "AlertResponse_1", "type", "AlertResponse", "alarmId", "Alert_HELP_REQUEST_device-1_1",
                "caregiver_action_taken", "true");
        put(remote, "Command_device-1_7", "type", "Command", "AndroidId", "device-1", "CommandType", "UPLOAD_LOCATIONS");

        service = Robolectric.buildService(SyncService.class).create();

        waitFor(() -> received.size() == 3);
        assertEquals("Coming at 5", ((ServerMessage) received.get("Message_device-1_5")).getContent());
        assertEquals("Alert_HELP_REQUEST_device-1_1", ((CouchAlertResponse) received.get("AlertResponse_1")).getAlertId());
        assertEquals("UPLOAD_LOCATIONS", ((ServerCommand) received.get("Command_device-1_7")).getCommandType());
    }

    @Test
    public void aScoredQuestionnaireResultFromTheServerReachesTheQuestionnaire() throws Exception {
        final float[] score = {-1f};
        QuestionnaireFacade questionnaires = new QuestionnaireFacade();
        questionnaires.registerResultListener("QuestionnaireResult_RRD_1", result -> score[0] = result.getScore());
        put(server.getDatabase(DB), "QuestionnaireResult_RRD_1", "type", "QuestionnaireResult", "status", 3, "score", 7.0);

        service = Robolectric.buildService(SyncService.class).create();

        waitFor(() -> score[0] == 7f);
        questionnaires.unregisterResultListener();
    }

    @Test
    public void aSubscriptionChangeOnTheServerReachesItsObserver() throws Exception {
        final boolean[] changed = {false};
        SubscriptionChangeRepository repository = new SubscriptionChangeRepository(CouchManager.getInstance().getConnection());
        repository.getSubscriptionChange().registerObserver(new DatabaseObserver() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                changed[0] = !isLoading;
            }

            @Override
            public boolean isLoading() {
                return false;
            }
        });
        put(server.getDatabase(DB), "SubscriptionChange_" + DB, "type", "SubscriptionChange", "timestamp", 5L);

        service = Robolectric.buildService(SyncService.class).create();

        waitFor(() -> changed[0]);
        assertEquals(5L, repository.getSubscriptionChange().getTimestamp());
    }
}
