package pt.fraunhofer.mover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.homesmartcompanion.FreshProcessRunner;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.mover.adapters.SettingsAdapter;
import pt.fraunhofer.mover.algorithms.inactivity.InactivityBroadcastReceiver;
import pt.fraunhofer.mover.alerts.FallAlertDialogService;
import pt.fraunhofer.mover.couch.MoverRecordCouchStore;
import pt.fraunhofer.mover.data.model.AdlStates;
import pt.fraunhofer.mover.storage.DataStore;
import pt.fraunhofer.messages.SmsRadioStandIn;
import pt.fraunhofer.mover.system.Mover;

/** Mover's jobs as the app runs them: started by the app, fed by the phone's accelerometer. */
@RunWith(FreshProcessRunner.class)
@Config(application = MoverTestApplication.class, shadows = SmsRadioStandIn.class)
public class MoverJobsTest {

    @After
    public void stop() {
        MoverTestHost.stopApp();
    }

    @Test
    public void theAppStartsMonitoringAndTheActivityMonitoringAppStateStopsAndRestartsIt() throws Exception {
        MoverTestHost.startApp(settings -> { });
        assertTrue(Mover.isRunning());
        assertTrue(Mover.getInstance().getSettings() instanceof SettingsAdapter);
        assertTrue(Mover.getInstance().getStorage() instanceof MoverRecordCouchStore);
        assertFalse(MoverTestHost.sensors().getListeners().isEmpty());

        AppFacade monitoring = SmartCompanionApplication.getAppsHolder().getApp(AppIds.ACTIVITY_MONITORING);
        monitoring.setActive(false, true);
        assertFalse(Mover.isRunning());
        assertTrue(MoverTestHost.sensors().getListeners().isEmpty());
        monitoring.setActive(true, true);
        assertTrue(Mover.isRunning());
    }

    private static void startWithFallDetection() {
        MoverTestHost.startApp(settings -> {
            settings.getActivityMonitoringSettings().setFallDetection(true);
            settings.getActivityMonitoringSettings().setFallSensitivity(1);
            settings.getPrivacySettings().setAlertFall(true);
            settings.getCaregiversInformationSettings().setPhonesMain("910000001");
        });
    }

    /** The fall alarm's overlay, as the system starts the service the alarm asked for. */
    private static View fallDialog() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(FallAlertDialogService.class.getName())) {
                FallAlertDialogService service = Robolectric.buildService(FallAlertDialogService.class, i).create().startCommand(0, 1).get();
                List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(service.getWindowManager())).getViews();
                return views.isEmpty() ? null : views.get(0);
            }
        }
        return null;
    }

    @Test
    public void aFallRaisesTheAlarmAndHalfAMinuteLaterTheCaregiverIsTexted() throws Exception {
        startWithFallDetection();
        MoverTestHost.feed(6_000, 0, 9.81f, 0);     // screen on: the phone is in the hand
        MoverTestHost.pocket();
        MoverTestHost.fall();
        View dialog = fallDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_text_fall_detected),
                ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        CouchTestHost.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null);
        assertEquals("910000001", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void cancellingTheFallAlarmStoresTheFallAndTellsNoCaregiver() throws Exception {
        startWithFallDetection();
        MoverTestHost.feed(6_000, 0, 9.81f, 0);
        MoverTestHost.pocket();
        MoverTestHost.fall();
        ((ViewGroup) fallDialog().findViewById(R.id.buttonsLayout)).getChildAt(0).performClick();   // Cancel
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        CouchTestHost.waitFor(() -> MoverTestHost.documents("Alert_FALL_DETECTED").size() == 1);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    @Test
    public void theInactivityAlarmTextsTheCaregiverTheInactiveTimeFromTheLastActivity() throws Exception {
        MoverTestHost.startApp(settings -> {
            settings.getActivityMonitoringSettings().setInactivity(true);
            settings.getPrivacySettings().setAlertInactivity(true);
            settings.getCaregiversInformationSettings().setPhonesMain("910000001");
            settings.getPersonalInformationSettings().setName("Ana");
        });
        Calendar last = Calendar.getInstance();
        last.add(Calendar.HOUR_OF_DAY, -3);         // the last activity, three hours back
        ReflectionHelpers.setField(Mover.getInstance().getActivityMonitor().getInactivityMonitor(), "lastActivity", last);
        Context app = RuntimeEnvironment.getApplication();
        Calendar before = Calendar.getInstance();
        app.sendBroadcast(new Intent(app, InactivityBroadcastReceiver.class));   // the alarm goes off
        CouchTestHost.idle();
        CouchTestHost.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null);
        Calendar after = Calendar.getInstance();

        String sms = String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
        assertTrue(sms, sms.equals(inactivityText(last, before)) || sms.equals(inactivityText(last, after)));
    }

    /** The caregivers' text for an inactive window, the alert's minute as the end. */
    private static String inactivityText(Calendar start, Calendar end) {
        return RuntimeEnvironment.getApplication().getString(R.string.inactivity_alert_text, "Ana",
                String.format(Locale.ROOT, "%dh%02dmin", start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)),
                String.format(Locale.ROOT, "%dh%02dmin", end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE)));
    }

    @Test
    public void walkingIsRecordedWhenTheHourTurnsWithTheDaysFallRiskScore() throws Exception {
        Calendar hour = Calendar.getInstance();
        hour.add(Calendar.HOUR_OF_DAY, -1);         // the recorder last saved an hour ago: the hour turns
        walkAndSaveAfter(hour);

        int h = hour.get(Calendar.HOUR_OF_DAY), d = hour.get(Calendar.DAY_OF_MONTH), m = hour.get(Calendar.MONTH), y = hour.get(Calendar.YEAR);
        DataStore store = Mover.getInstance().getStorage();
        CouchTestHost.waitFor(() -> store.findHourly(h, d, m, y) != null && store.findFallRisk(d, m, y) != null);
        AdlStates walked = store.findHourly(h, d, m, y).getAdls();
        assertTrue(walked.getWalking().getSteps() > 0);
        assertTrue(walked.getStepCount() > 0);                          // moderate seconds
        assertEquals(0.68, store.findFallRisk(d, m, y).getRiskValue(), 0.01); // the personal risk alone, 6.8 of 10
    }

    @Test
    public void aWalkSavedUnderTheDayBeforeGivesThatDayAFallRiskReportOfItsOwnData() throws Exception {
        Calendar before = Calendar.getInstance();
        before.add(Calendar.DAY_OF_MONTH, -1);      // the recorder last saved the day before, as over midnight
        before.add(Calendar.HOUR_OF_DAY, -1);
        walkAndSaveAfter(before);

        int d = before.get(Calendar.DAY_OF_MONTH), m = before.get(Calendar.MONTH), y = before.get(Calendar.YEAR);
        DataStore store = Mover.getInstance().getStorage();
        CouchTestHost.waitFor(() -> store.findFallRisk(d, m, y) != null);
        assertTrue(store.findFallRisk(d, m, y).getFallRiskReport().getUnknownState().getMin() > 0);   // that day's steps
    }

    @Test
    public void twoSavesOfAnEarlyMarchDayAddUpInTheWeekThatStartedInFebruary() throws Exception {
        MoverTestHost.startApp(settings -> { });
        MoverRecordCouchStore store = (MoverRecordCouchStore) Mover.getInstance().getStorage();
        AdlStates hour = store.createAdls();
        hour.addModerateActivityTime(30);
        store.saveWeeklyRecord(hour, 2, Calendar.MARCH, 2024);   // a Saturday: its week starts on Sunday 25 February
        CouchTestHost.waitFor(() -> store.findWeeklyRecord(2, Calendar.MARCH, 2024) != null);
        store.saveWeeklyRecord(hour, 2, Calendar.MARCH, 2024);
        CouchTestHost.waitFor(() -> store.findWeeklyRecord(2, Calendar.MARCH, 2024).getAdls().getStepCount() == 60);
    }

    /** Walks with fall detection on, then lets the recorder save as if it last saved at the given time. */
    private static void walkAndSaveAfter(Calendar lastSaved) throws Exception {
        startWithFallDetection();
        MoverTestHost.feed(6_000, 0, 9.81f, 0);
        MoverTestHost.pocket();
        MoverTestHost.walk(30_000);
        ReflectionHelpers.setField(ReflectionHelpers.getField(Mover.getInstance(), "dataSaver"), "lastSaved", lastSaved.clone());
        MoverTestHost.feed(6_000, 0, 9.81f, 0);
    }
}
