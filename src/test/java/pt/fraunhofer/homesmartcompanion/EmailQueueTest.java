package pt.fraunhofer.homesmartcompanion;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.subethamail.smtp.server.SMTPServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import pt.fraunhofer.homesmartcompanion.util.ProjectProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The e-mail queue: alerts' e-mails go to the SMTP server that project.properties names (here a
 * served SMTP server library on this machine); what cannot go out waits in the queue file.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailQueueTest {

    private final List<String> received = new CopyOnWriteArrayList<>();

    @Test
    public void anEmailThatCannotGoOutWaitsAndLeavesWhenTheNetworkIsBack() throws Exception {
        SmartCompanionApplication app = Phone.setUp();
        File queue = new File(app.getFilesDir(), "email_queue");

        SmartCompanionApplication.emailManager.enqueue("Help request", "Ana needs help", "carer@example.org");
        // No mail server yet: the e-mail stays in the saved queue.
        waitFor(queue::exists);

        SMTPServer server = SMTPServer.port(Integer.parseInt(ProjectProperties.smtpPort))
                .messageHandler((context, from, to, data) -> received.add(to + "\n" + new String(data, StandardCharsets.UTF_8)))
                .build();
        server.start();
        try {
            // The device-state service hears the network come back.
            Robolectric.buildService(StateService.class).create();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                            NetworkInfo.State.CONNECTED)));
            ShadowLooper.idleMainLooper();
            waitFor(() -> !received.isEmpty());
        } finally {
            server.stop();
        }
        assertEquals(1, received.size());
        assertTrue(received.get(0).startsWith("carer@example.org"));
        assertTrue(received.get(0).contains("Subject: Help request"));
    }

    /** The e-mails are sent on the queue's own thread. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int wait = 0; wait < 200 && !condition.call(); wait++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
