package pt.fraunhofer.mover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.adl.ActivityClassifier;
import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.algorithms.inactivity.InactivityDetector;
import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.mover.data.model.AdlStates;
import pt.fraunhofer.mover.sensors.DefaultSensorFactory;
import pt.fraunhofer.mover.sensors.SensorController;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.sensors.vector.consumer.ConsumerRegistry;
import pt.fraunhofer.mover.sensors.vector.consumer.SampleConsumer;
import pt.fraunhofer.mover.storage.sqlite.SqliteDataStore;
import pt.fraunhofer.mover.system.DefaultFeatures;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.mover.system.MoverSettings;
import pt.fraunhofer.mover.utils.personalinfo.PersonalInfo;
import pt.fraunhofer.mover.utils.personalinfo.PersonalInfoProvider;

/** The activity-monitoring engine fed with made-up accelerometer samples through the sensor shadows. */
@RunWith(RobolectricTestRunner.class)
public class MoverEngineTest {

    private Context context;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void startEngine() {
        context = RuntimeEnvironment.getApplication();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        assertTrue(Mover.start(context, new Settings(), new DefaultFeatures()));
    }

    @After
    public void stopEngine() throws Exception {
        Mover.getInstance().shutdown();
    }

    private void screen(String action) throws Exception {
        context.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
        MoverTestHost.awaitScreenWork();
    }

    @Test
    public void aFallFollowedByALongLayRaisesTheFallOnce() throws Exception {
        AtomicInteger falls = new AtomicInteger();
        Mover.getInstance().getFallDetection().addListener(falls::incrementAndGet);
        MoverTestHost.feed(6000, 9.81f, 0, 0);                    // screen on: phone in hand, no fall detection
        screen(Intent.ACTION_SCREEN_OFF);            // back on the belt: fall detection starts
        MoverTestHost.feed(10000, 9.81f, 0, 0);                   // standing, belt upright
        assertEquals(0, falls.get());
        MoverTestHost.feed(300, 0.5f, 0.5f, 0.5f);                // free fall
        MoverTestHost.feed(60, 3f, 5f, 25f);                      // impact
        MoverTestHost.feed(8000, 0, 0, 9.81f);                    // lying still
        assertEquals(1, falls.get());
    }

    @Test
    public void walkingGivesStepsDistanceAndModerateEnergyAndLyingStillIsInactive() throws Exception {
        List<ActivityMetrics> windows = new ArrayList<>();
        ActivityClassifier classifier = Mover.getInstance().getActivityMonitor().getAlgorithms();
        classifier.addListener(windows::add);
        screen(Intent.ACTION_SCREEN_OFF);
        MoverTestHost.feed(11000, 9.81f, 0, 0);
        MoverTestHost.walk(30000);
        MoverTestHost.feed(11000, 0, 0, 9.81f);

        List<ActivityMetrics> walks = new ArrayList<>();
        for (ActivityMetrics window : windows) if (window.getActivity() == ADLConstants.PhysicalActivity.WALK) walks.add(window);
        assertEquals(6, walks.size());                                // six 5-s windows of walking
        ActivityMetrics last = walks.get(5);
        assertEquals(11, last.getSteps());                            // 2.2 steps/s for 5 s
        assertEquals(0.62, last.getDistance() / last.getSteps(), 0.05); // stride in metres
        assertTrue(last.getMet() > 3 && last.getMet() < 6);           // moderate
        assertEquals(last.getMet() * 1.05 * 5 / 3600 * 70, last.getEnergy(), 1e-4); // kcal for 70 kg
        AdlStates day = classifier.getEnergyModel();
        assertEquals(66, day.getWalking().getSteps());
        assertEquals(30, day.getStepCount());                         // moderate seconds
        ActivityMetrics lying = windows.get(windows.size() - 1);
        assertEquals(ADLConstants.PhysicalActivity.INACTIVE, lying.getActivity());
        assertEquals(ADLConstants.Stance.LAY, lying.getStance());
    }

    @Test
    public void stillnessArmsTheInactivityAlarmThatAlertsAndWalkingPutsItOff() throws Exception {
        Mover.getInstance().shutdown();
        Settings settings = new Settings();
        settings.fallDetection = false;
        settings.inactivity = true;
        assertTrue(Mover.start(context, settings, new DefaultFeatures()));
        List<Long> alerts = new ArrayList<>();
        Mover.getInstance().getActivityMonitor().getInactivityMonitor().addListener(alerts::add);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        screen(Intent.ACTION_SCREEN_OFF);

        MoverTestHost.feed(11000, 0, 0, 9.81f);
        long hour = 3600_000L;
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + hour, alarm.getTriggerAtMs(), 60_000);
        MoverTestHost.walk(11000);
        assertEquals(System.currentTimeMillis() + hour, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 60_000);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(alerts.isEmpty());

        alarms.peekNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(1, alerts.size());
    }

    @Test
    public void anExternalSensorTakesOverTheSampleConsumers() throws Exception {
        List<ActivityMetrics> windows = new ArrayList<>();
        Mover.getInstance().getActivityMonitor().getAlgorithms().addListener(windows::add);
        screen(Intent.ACTION_SCREEN_OFF);
        Wearable wearable = new Wearable();
        SensorController controller = Mover.getInstance().getSensorManager();
        assertTrue(controller.switchSensorFactory(new DefaultSensorFactory(context) {
            @Override
            public ConsumerRegistry createVectorProvider() {
                return wearable;
            }
        }));
        assertTrue(sensors.getListeners().isEmpty());          // the phone's accelerometer is let go
        for (long t = MoverTestHost.now; t < MoverTestHost.now + 11_000; t += 30) {
            for (SampleConsumer consumer : new ArrayList<>(wearable.consumers)) {
                consumer.accept(new VectorInfo(t, new CachedVector3(0, 0, 9.81f)));
            }
        }
        assertEquals(2, windows.size());                        // batches now come from the wearable
        assertEquals(ADLConstants.Stance.LAY, windows.get(1).getStance());
    }

    @Test
    public void withoutTheActivityMonitorMoverShutsDownAndStartsAgain() throws Exception {
        Mover.getInstance().shutdown();
        Settings settings = new Settings();
        settings.activityMonitor = false;            // nothing asks for the store before the shutdown
        assertTrue(Mover.start(context, settings, new DefaultFeatures()));
        Mover.getInstance().shutdown();
        assertTrue(Mover.start(context, new Settings(), new DefaultFeatures()));
        assertTrue(Mover.isRunning());
    }

    @Test
    public void theFallbackStoreKeepsEachHourAndAddsTheHoursUpForTheDayAndTheWeek() throws Exception {
        SqliteDataStore store = (SqliteDataStore) Mover.getInstance().getStorage();
        AdlStates hour = store.createAdls();
        hour.addModerateActivityTime(30);
        store.saveHourly(hour, 9, 4, Calendar.MARCH, 2024);     // a Monday: its week starts on Sunday 3 March
        store.saveHourly(hour, 10, 4, Calendar.MARCH, 2024);
        store.saveHourly(hour, 9, 5, Calendar.MARCH, 2024);
        assertEquals(30, store.findHourly(10, 4, Calendar.MARCH, 2024).getAdls().getStepCount());
        assertEquals(60, store.findDaily(4, Calendar.MARCH, 2024).getAdls().getStepCount());
        assertEquals(90, store.findWeekly(3, Calendar.MARCH, 2024).getAdls().getStepCount());
    }

    /** A wearable's sample feed, as an external sensor factory hands it in. */
    static class Wearable implements ConsumerRegistry {
        final List<SampleConsumer> consumers = new ArrayList<>();
        public List<SampleConsumer> getConsumers() { return consumers; }
        public void setCapacity(int capacity) { }
        public void addConsumer(SampleConsumer consumer) { if (!consumers.contains(consumer)) consumers.add(consumer); }
        public void removeConsumer(SampleConsumer consumer) { consumers.remove(consumer); }
        public boolean register() { return true; }
        public void reset() { consumers.clear(); }
    }

    static class Settings implements MoverSettings {
        boolean fallDetection = true;
        boolean inactivity = false;
        boolean activityMonitor = true;
        int hours = 1;

        public MoverConstants.SensorSource getSensorSource() { return MoverConstants.SensorSource.PHONE; }
        public MoverConstants.PhoneUsage getPhoneUsage() { return MoverConstants.PhoneUsage.BELT; }
        public MoverConstants.FallDetectorSensibility getFallDetectorSensibility() { return MoverConstants.FallDetectorSensibility.MEDIUM; }
        public PersonalInfoProvider getPersonalInfo() { return new PersonalInfo(70, 170, 70, PersonalInfo.Gender.MALE, 1, 2, 3); }
        public boolean isFallDetectionEnabled() { return fallDetection; }
        public boolean isFallRiskEnabled() { return false; }
        public boolean isActivityMonitorEnabled() { return activityMonitor; }
        public boolean isInactivityDetectionEnabled() { return inactivity; }
        public InactivityDetector getInactivityDetector() { return new InactivityDetector(0, 0, 23, 59); }
        public InactivityDetector getSecondaryInactivityDetector() { return null; }
        public boolean isSecondaryInactivityDetectorEnabled() { return false; }
        public int getAlertFrequency() { return hours; }
        public boolean isDataSaverEnabled() { return false; }
        public boolean isShareActivity() { return true; }
        public boolean isExternalSensorConnected() { return false; }
        public boolean isMetricUnits() { return true; }
    }
}
