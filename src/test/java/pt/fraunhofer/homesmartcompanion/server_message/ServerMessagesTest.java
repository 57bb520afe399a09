package pt.fraunhofer.homesmartcompanion.server_message;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.file.Files;
import java.util.List;

import com.couchbase.lite.Database;

import caregiversserver.CaregiversServer;

import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.couch.ShadowGoogleAuthUtil;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.couch.manager.sync.messages.ServerMessage;
import pt.fraunhofer.homesmartcompanion.server_message.message.ui.ServerMessageDialogService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages that the caregivers send from their portal: the app shows each over the screen, with
 * the buttons and actions the message names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleAuthUtil.class, instrumentedPackages = "com.google.android.gms.auth")
public class ServerMessagesTest {

    @Test
    public void aMessageFromThePortalAsksTheSeniorAndDialsOnYes() throws Exception {
        CaregiversServer server = CaregiversServer.start(5984, Files.createTempDirectory("caregivers").toFile());
        try {
            SmartCompanionApplication app = Phone.setUp();
            CouchTestHost.put(server.getDatabase(SyncService.getSyncUrl()), "Message_device-1_5",
                    "type", "Message", "AndroidId", "device-1", "content", "Shall I call you?",
                    "yes", "Yes", "no", "No", "action_yes_type", "dial", "action_yes_value", "+351910000001",
                    "action_no_value", "dismiss");
            ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class).create();
            Intent[] started = new Intent[1];
            CouchTestHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                    && ServerMessageDialogService.class.getName().equals(started[0].getComponent().getClassName()));

            View dialog = show(started[0]);
            assertEquals("Shall I call you?", ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
            ((ViewGroup) dialog.findViewById(R.id.buttonsLayout)).getChildAt(0).performClick();

            Intent call = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:%2B351910000001", call.getDataString());
            sync.destroy();
        } finally {
            server.stop();
        }
    }

    @Test
    public void aCommandFromThePortalIsDoneAndAttachesTheLocationsDatabase() throws Exception {
        CaregiversServer server = CaregiversServer.start(5984, Files.createTempDirectory("caregivers").toFile());
        try {
            Phone.setUp();
            Database portal = server.getDatabase(SyncService.getSyncUrl());
            CouchTestHost.put(portal, "Command_device-1_7", "type", "Command", "AndroidId", "device-1",
                    "CommandType", "LOCATIONS_DB_UPLOAD");
            ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class).create();

            // The command is done and its document on the server carries the locations database.
            CouchTestHost.waitFor(() -> Boolean.TRUE.equals(portal.getDocument("Command_device-1_7").getProperty("Completed"))
                    && !portal.getDocument("Command_device-1_7").getCurrentRevision().getAttachments().isEmpty());
            assertTrue(portal.getDocument("Command_device-1_7").getCurrentRevision().getAttachments().get(0).getLength() >= 2048);
            sync.destroy();
        } finally {
            server.stop();
        }
    }

    @Test
    public void aMessageWithOnlyANoButtonRunsTheNoAction() {
        SmartCompanionApplication app = Phone.setUp();
        ServerMessage message = new ServerMessage();
        message.init();
        message.setContent("The visit is cancelled");
        message.setNo("OK");
        message.setActionYesType("dial");
        message.setActionYesValue("+351910000001");
        message.setActionNoValue("dismiss");

        View dialog = show(new Intent(app, ServerMessageDialogService.class).putExtra("EXTRA_MESSAGE", message));
        ((ViewGroup) dialog.findViewById(R.id.buttonsLayout)).getChildAt(0).performClick();

        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }
        assertTrue(message.isUserRespondedNo());
    }

    /** The service the app started shows the message over the screen. */
    private static View show(Intent intent) {
        ServerMessageDialogService service = Robolectric.buildService(ServerMessageDialogService.class, intent)
                .create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(service.getWindowManager())).getViews();
        assertEquals(1, views.size());
        return views.get(0);
    }
}
