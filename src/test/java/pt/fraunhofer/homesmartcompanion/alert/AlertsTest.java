package pt.fraunhofer.homesmartcompanion.alert;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import caregiversserver.CaregiversServer;

import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.couch.ShadowGoogleAuthUtil;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICaregiversInformationSettings;
import pt.fraunhofer.license_manager.worker.support.TasksWakefulReceiver;
import pt.fraunhofer.messages.SmsRadioStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alerts to the caregivers: an SMS to each caregiver, or a cascade of alarms that goes on until a
 * caregiver answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SmsRadioStandIn.class, ShadowGoogleAuthUtil.class},
        instrumentedPackages = "com.google.android.gms.auth")
public class AlertsTest {

    @Test
    public void aHelpRequestIsTextedToTheMainCaregiver() {
        SmartCompanionApplication app = Phone.setUp();
        caregiver(false);

        SmartCompanionApplication.caregivers.sendAlertWithoutDetails("HELP_REQUEST");
        // Without a precise location the request goes out when the wait for one ends.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);

        ShadowSmsManager.TextMultipartParams sms = waitForSms();
        assertEquals("+351910000001", sms.getDestinationAddress());
    }

    @Test
    public void theCallCentreCascadeEndsWhenACaregiverActs() throws Exception {
        CaregiversServer server = CaregiversServer.start(5984, Files.createTempDirectory("caregivers").toFile());
        try {
            SmartCompanionApplication app = Phone.setUp();
            caregiver(true);
            ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class).create();
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

            SmartCompanionApplication.caregivers.sendAlert("HELP_REQUEST", "alert-1");
            assertEquals(1, cascadeAlarms(alarms));

            // The caregiver acts on the alert in the portal; the answer reaches the phone by sync.
            CouchTestHost.put(server.getDatabase(SyncService.getSyncUrl()), "AlertResponse_device-1_1",
                    "type", "AlertResponse", "AndroidId", "device-1", "alarmId", "alert-1",
                    "caregiver_action_taken", "called");
            CouchTestHost.waitFor(() -> cascadeAlarms(alarms) == 0);
            sync.destroy();
        } finally {
            server.stop();
        }
    }

    /** The alarms that wake the cascade service. */
    private static int cascadeAlarms(AlarmManager alarms) {
        int count = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (CascadingAlarmsService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent()
                    .getStringExtra(TasksWakefulReceiver.SERVICE_EXTRA))) {
                count++;
            }
        }
        return count;
    }

    private static void caregiver(boolean callCentreCascade) {
        ICaregiversInformationSettings settings =
                SettingsManager.getInstance().getRepository().getCaregiversInformationSettings();
        settings.setNameMain("Ana");
        settings.setPhonesMain("+351910000001");
        settings.setUseCascadingAlarms(callCentreCascade);
        settings.setUseCallCenter(callCentreCascade);
        settings.saveSync();
    }

    /** The SMS is sent on the app's own thread. */
    private static ShadowSmsManager.TextMultipartParams waitForSms() {
        ShadowSmsManager radio = shadowOf(android.telephony.SmsManager.getDefault());
        for (int wait = 0; wait < 100 && radio.getLastSentMultipartTextMessageParams() == null; wait++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertNotNull(radio.getLastSentMultipartTextMessageParams());
        return radio.getLastSentMultipartTextMessageParams();
    }
}
