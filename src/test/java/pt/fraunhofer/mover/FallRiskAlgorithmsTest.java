package pt.fraunhofer.mover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.fhpsensorfusion.util.FftUtils;
import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.mover.algorithms.fallrisk.category.GaitCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.PersonalInfoRiskCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.PhysicalActivityRiskCategory;
import pt.fraunhofer.mover.algorithms.transition.TransitionDetector;
import pt.fraunhofer.mover.fallrisk.sqlite.FallRiskReport;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;

/** The fall-risk inputs and categories on made-up values. */
@RunWith(RobolectricTestRunner.class)
public class FallRiskAlgorithmsTest {

    private long now = 0;

    /** Phone in a trouser pocket: the angle to the Y axis is ~3° standing and ~87° sitting, swaying ±2°. */
    private void pocket(TransitionDetector detector, long millis, double degrees) {
        for (long end = now + millis; now < end; now += 30) {
            double angle = Math.toRadians(degrees + 2 * Math.sin(Math.PI * now / 1000.0));
            detector.accept(new VectorInfo(now, new CachedVector3(0, (float) (9.81 * Math.cos(angle)), (float) (9.81 * Math.sin(angle)))));
        }
    }

    @Test
    public void sittingDownAndStandingUpCountOneTransitionEachAndKeepFiveSecondsOfHistory() {
        TransitionDetector detector = new TransitionDetector();
        pocket(detector, 70_000, 3);                // 10 s warm-up, then a minute standing
        assertTrue(detector.timestamps.get(detector.timestamps.size() - 1) - detector.timestamps.get(0) <= 5000);
        pocket(detector, 30_000, 87);               // sits down
        pocket(detector, 30_000, 3);                // stands up
        assertEquals(1, detector.getHighCount());
        assertEquals(1, detector.getLowCount());
        // each transition spans the smoothing (25 samples at 30 Hz) and at most one 2-s sway period
        assertTrue(detector.getAverageHighDuration() > 800 && detector.getAverageHighDuration() < 3000);
        assertTrue(detector.getAverageLowDuration() > 800 && detector.getAverageLowDuration() < 3000);
    }

    @Test
    public void personalRiskWeighsHealthConditionsAndNotTheMedicineCount() {
        PersonalInfoRiskCategory personal = new PersonalInfoRiskCategory();
        personal.setAge(65);
        personal.setBmi(21.75f);
        personal.setGender(0);
        personal.setRecentFalls(0);
        personal.setNumMedicines(1);
        personal.setHealthConditions(5);            // score 10, weight 0.18
        assertEquals(1.8f, personal.getFallRisk(), 1e-4);
        personal.setHealthConditions(1);
        personal.setNumMedicines(5);                // weight 0
        assertEquals(0f, personal.getFallRisk(), 1e-4);
    }

    @Test
    public void gaitScoresSlowAndIrregularWalkingHigher() {
        GaitCategory gait = new GaitCategory();
        gait.setMeanSpeed(2.75f);                   // halfway from 3.5 km/h (0) to 2 km/h (10)
        gait.setStepTimeVariability(0.175f);        // halfway from 0.10 (0) to 0.25 (10)
        assertEquals(5f, gait.getFallRisk(), 1e-4);
    }

    @Test
    public void aStoredReportWithoutItsMetGivesTheActivityCategoryNone() {
        FallRiskReport stored = new GsonBuilder().create().fromJson("{\"fallRiskScore\":5.0}", FallRiskReport.class);
        assertEquals(0f, new PhysicalActivityRiskCategory(stored).getMet(), 0);
    }

    @Test
    public void powerSpectrumPeaksAtTheSignalsFrequency() {
        List<Double> sine = new ArrayList<>();
        for (int i = 0; i < 64; i++) sine.add(Math.sin(2 * Math.PI * 4 * i / 64));
        List<Double> power = FftUtils.magnitudeSpectrum(sine);
        assertEquals(33, power.size());
        assertEquals(0.5, power.get(4), 1e-9);      // a unit sine carries half its power
        assertEquals(0, power.get(5), 1e-9);
    }
}
