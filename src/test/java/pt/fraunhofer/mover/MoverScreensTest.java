package pt.fraunhofer.mover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import com.yanzhenjie.wheel.WheelView;

import pt.fraunhofer.activitylevel.ui.ActivityLevelSettingsActivity;
import pt.fraunhofer.activitylevel.ui.home.ActivityLevelHomeActivity;
import pt.fraunhofer.activitylevel.ui.onboarding.ActivityLevelOnBoardingActivity;
import pt.fraunhofer.activitylevel.ui.onboarding.ActivityLevelOnBoardingStepsActivity;
import pt.fraunhofer.activitylevel.ui.pickers.WheelPickerActivity;
import pt.fraunhofer.falldetect.FallDetectionMainActivity;
import pt.fraunhofer.fallrisk.details.GenericDetailsActivity;
import pt.fraunhofer.fallrisk.history.FallRiskHistoryActivity;
import pt.fraunhofer.fallrisk.main.FallRiskMainScreenView;
import pt.fraunhofer.fallrisk.onboarding.FallRiskOnBoardingActivity;
import pt.fraunhofer.fallrisk.settings.FallRiskSettingsActivity;
import pt.fraunhofer.homesmartcompanion.FreshProcessRunner;
import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsRepository;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.system.MoverConstants;

/** The fall-risk, fall-detection and activity-level screens, opened from the launcher as the senior does. */
@RunWith(FreshProcessRunner.class)
@Config(application = MoverTestApplication.class)
public class MoverScreensTest {

    @After
    public void stop() {
        MoverTestHost.stopApp();
    }

    /**
     * Taps the launcher button and opens the screen it asks for. The licence stand-in refuses, so the
     * test makes the Mover apps paid first, as a valid licence's purchase step does.
     */
    private static <T extends Activity> ActivityController<T> open(int label, Class<T> screen) {
        paid();
        Phone.tap(Phone.home().get(), RuntimeEnvironment.getApplication().getString(label));
        paid();                                     // the licence's refusal may have come in meanwhile
        Intent intent = Phone.nextStarted(screen);
        assertNotNull(intent);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static void paid() {
        for (int app : new int[]{AppIds.MOVER, AppIds.FALL_RISK, AppIds.FALL_DETECTION}) {
            SmartCompanionApplication.getAppsHolder().findApp(app, false).setActive(true, false);
        }
    }

    /** Opens the screen that the given one started, for the result it asked for. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A tap; ButterKnife takes the next one only after the main looper has run. */
    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        CouchTestHost.idle();
    }

    /** The caller receives the result that the screen it started for one finished with. */
    private static void answer(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        CouchTestHost.idle();
    }

    private static SettingsRepository settings() {
        return SettingsManager.getInstance().getRepository();
    }

    @Test
    public void fallRiskOpensItsOnboardingFirstThenShowsTheScoreHistoryAndSettings() throws Exception {
        MoverTestHost.startApp(settings -> { });
        FallRiskMainScreenView main = open(R.string.fall_risk_label, FallRiskMainScreenView.class).get();

        FallRiskOnBoardingActivity onboarding = follow(main, FallRiskOnBoardingActivity.class);
        for (int page = 0; page < 3; page++) tap(onboarding, R.id.next_button);
        tap(onboarding, R.id.done);
        assertTrue(settings().getActivityMonitoringSettings().isFallRiskOnBoardingDone());
        answer(main, onboarding);

        TextView message = main.findViewById(R.id.risk_label);
        CouchTestHost.waitFor(() -> message.length() > 0);
        assertEquals(main.getString(R.string.fall_risk_high_score_msg), message.getText().toString());

        assertFalse(main.findViewById(R.id.action).isShown());   // the header's action, put aside for its settings icon
        tap(main, R.id.fall_risk_history_button);
        FallRiskHistoryActivity history = follow(main, FallRiskHistoryActivity.class);
        assertEquals(main.getString(R.string.fall_risk_history), ((TextView) history.findViewById(R.id.title)).getText().toString());

        tap(main, R.id.alt_action);
        FallRiskSettingsActivity fallRiskSettings = follow(main, FallRiskSettingsActivity.class);
        boolean shared = settings().getPrivacySettings().isShareFallRiskAlerts();
        Phone.tapText(fallRiskSettings, main.getString(R.string.share_fall_risk_with_caregivers));
        tap(fallRiskSettings, R.id.save_btn);
        assertEquals(!shared, settings().getPrivacySettings().isShareFallRiskAlerts());
    }

    @Test
    public void theSpeedDetailsOfADayWithoutGaitDataStandUnderTheirTitle() throws Exception {
        MoverTestHost.startApp(settings -> settings.getActivityMonitoringSettings().setFallRiskOnBoardingDone(true));
        FallRiskMainScreenView main = open(R.string.fall_risk_label, FallRiskMainScreenView.class).get();
        tap(main, R.id.fall_risk_history_button);
        FallRiskHistoryActivity history = follow(main, FallRiskHistoryActivity.class);
        CouchTestHost.waitFor(() -> history.findViewById(R.id.speed_card).isShown());   // the day is loaded

        tap(history, R.id.speed_card);
        GenericDetailsActivity details = follow(history, GenericDetailsActivity.class);
        assertEquals(details.getString(R.string.avg_speed), ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals(details.getString(R.string.not_enough_data), ((TextView) details.findViewById(R.id.main_details_value)).getText().toString());
    }

    @Test
    public void fallDetectionSettingsTurnItOnWithTheChosenSensitivity() throws Exception {
        MoverTestHost.startApp(settings -> settings.getActivityMonitoringSettings().setFallDetection(false));
        FallDetectionMainActivity screen = open(R.string.fall_detection_label, FallDetectionMainActivity.class).get();
        View low = screen.findViewById(R.id.low_sensibility_radio_btn);
        assertFalse(low.isShown());                 // the options fold away with the switch off
        Phone.tapText(screen, screen.getString(R.string.fall_detection_label));
        assertTrue(low.isShown());
        tap(screen, low.getId());                   // Low over the stored Medium
        tap(screen, R.id.save_btn);

        assertTrue(settings().getActivityMonitoringSettings().isFallDetectionEnable());
        assertEquals(MoverConstants.FallDetectorSensibility.LOW, Mover.getInstance().getSettings().getFallDetectorSensibility());
        CouchTestHost.waitFor(() -> Mover.getInstance().getFallDetection() != null);
        MoverTestHost.feed(6_000, 0, 9.81f, 0);     // in the hand, then back in the pocket:
        MoverTestHost.pocket();                     // the running engine now watches for falls
    }

    @Test
    public void activityLevelSetsAStepsGoalOnItsWheelAndHomeSettingsAndTheLauncherWidgetShowIt() throws Exception {
        MoverTestHost.startApp(settings -> { });
        ActivityLevelOnBoardingActivity onboarding = open(R.string.mover_app_label, ActivityLevelOnBoardingActivity.class).get();
        ActivityLevelOnBoardingStepsActivity pages = follow(onboarding, ActivityLevelOnBoardingStepsActivity.class);
        for (int page = 0; page < 4; page++) tap(pages, R.id.next_button);
        tap(pages, R.id.done);
        answer(onboarding, pages);
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.content).getVisibility());

        tap(onboarding, R.id.steps_button);
        WheelPickerActivity wheel = follow(onboarding, WheelPickerActivity.class);
        ((WheelView) wheel.findViewById(R.id.wheel_view)).setCurrentItem(7);
        tap(wheel, R.id.done);
        answer(onboarding, wheel);
        assertEquals(12000, settings().getActivityMonitoringSettings().getGoalValue());

        ActivityLevelHomeActivity home = follow(onboarding, ActivityLevelHomeActivity.class);
        TextView title = home.findViewById(R.id.activity_title);
        CouchTestHost.waitFor(() -> title.length() > 0);
        assertEquals(home.getString(R.string.activity_daily_steps_title), title.getText().toString());

        tap(home, R.id.settings_button);
        ActivityLevelSettingsActivity activitySettings = follow(home, ActivityLevelSettingsActivity.class);
        boolean shared = settings().getPrivacySettings().isShareActivity();
        Phone.tapText(activitySettings, home.getString(R.string.share_activity_with_caregivers));
        tap(activitySettings, R.id.save_btn);
        assertEquals(!shared, settings().getPrivacySettings().isShareActivity());

        TextView widget = Phone.home().get().findViewById(R.id.goal_label);
        CouchTestHost.waitFor(() -> widget != null && widget.length() > 0);
        assertEquals("0/12000 steps", widget.getText().toString());
    }

    @Test
    public void theWeeklyGoalShowsItsWeekFromMondayToSunday() throws Exception {
        MoverTestHost.startApp(settings -> {
            settings.getActivityMonitoringSettings().setOnBoardingDone(true);
            settings.getActivityMonitoringSettings().setTypeOfGoal(1);
            settings.getActivityMonitoringSettings().setGoalValue(150);
        });
        ActivityLevelOnBoardingActivity onboarding = open(R.string.mover_app_label, ActivityLevelOnBoardingActivity.class).get();
        ActivityLevelHomeActivity home = follow(onboarding, ActivityLevelHomeActivity.class);
        TextView title = home.findViewById(R.id.activity_title);
        CouchTestHost.waitFor(() -> title.length() > 0);
        assertEquals(home.getString(R.string.activity_weekly_activity_title), title.getText().toString());

        // The test locale's weeks start on Sunday; the card's week still runs from Monday to Sunday
        Calendar monday = Calendar.getInstance();
        monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals(monday.get(Calendar.DAY_OF_MONTH) + " " + home.getString(R.string.to) + " "
                        + new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(sunday.getTime()),
                ((TextView) home.findViewById(R.id.date_picker_date)).getText().toString());
    }
}
