package pt.fraunhofer.homesmartcompanion.security;

import android.app.AlarmManager;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import caregiversserver.CaregiversServer;
import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.ShadowGoogleAuthUtil;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherActivity;
import pt.fraunhofer.homesmartcompanion.security.blocker.BlockingActivity;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.license_manager.blocker.PackageBlocker;
import pt.fraunhofer.license_manager.worker.support.ValidationsIntentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The licence check at each start: the app runs on a provisional licence while it waits for the
 * server, whose stand-in always refuses; then it blocks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleAuthUtil.class, instrumentedPackages = "com.google.android.gms.auth")
public class LicenceTest {

    private CaregiversServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void withoutAnAnswerTheAppBlocksAfterTheWait() {
        SmartCompanionApplication app = Phone.setUp();
        assertFalse(Phone.home().get().isFinishing());

        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);

        assertBlockedWith(app, R.string.license_check_default);
        assertFalse(PackageBlocker.isComponentEnabled(app, LauncherActivity.class));
        assertTrue(Phone.home().get().isFinishing());
    }

    @Test
    public void theServersRefusalBlocksTheApp() throws Exception {
        server = CaregiversServer.start(5984, Files.createTempDirectory("caregivers").toFile());
        SmartCompanionApplication app = Phone.setUp();

        runScheduledValidation(app);

        assertBlockedWith(app, R.string.license_check_expired);
    }

    /** The app opened the blocking screen, which gives the reason. */
    private static void assertBlockedWith(SmartCompanionApplication app, int reason) {
        Intent blocking = Phone.nextStarted(BlockingActivity.class);
        assertNotNull(blocking);
        BlockingActivity screen = Robolectric.buildActivity(BlockingActivity.class, blocking).create().get();
        assertEquals(app.getString(reason, app.getString(R.string.app_name_spaced), GoogleAuthHelper.getAccountName(app)),
                ((TextView) screen.findViewById(R.id.tv_license_expired)).getText().toString());
    }

    /** The worker's alarm fires: the receiver hands the task to the validation service. */
    private static void runScheduledValidation(SmartCompanionApplication app) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        alarms.peekNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        Intent task = shadowOf(app).getNextStartedService();
        while (task != null && !ValidationsIntentService.class.getName().equals(task.getComponent().getClassName())) {
            task = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildIntentService(ValidationsIntentService.class, task).handleIntent();
        ShadowLooper.idleMainLooper();
    }
}
