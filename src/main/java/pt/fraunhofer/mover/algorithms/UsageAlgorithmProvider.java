/*
 * Chooses algorithm components by the phone usage that the usage detector reports at call time.
 * The constructor fills four maps, one per component kind, with a fixed set per usage. Each getter
 * looks up the current usage and falls back to a logged default when that usage has no entry.
 * Registered components are shared instances returned on every call, while defaults and the
 * calorie calculator are built new on each call. getFallThresholds also stamps the configured fall
 * sensitivity onto the thresholds it returns.
 */
package pt.fraunhofer.mover.algorithms;

import java.util.HashMap;
import java.util.Map;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.adl.activity.PhysicalActivityClassifier;
import pt.fraunhofer.mover.algorithms.adl.activity.SimplePhysicalActivityClassifier;
import pt.fraunhofer.mover.algorithms.adl.activity.TreeActivityClassifier;
import pt.fraunhofer.mover.algorithms.adl.activity.WalkTreeClassifier;
import pt.fraunhofer.mover.algorithms.adl.activity.PhysicalActivityTreeClassifier;
import pt.fraunhofer.mover.algorithms.adl.activity.features.calorie.CalorieCalculator;
import pt.fraunhofer.mover.algorithms.adl.activity.features.calorie.VarianceCalorieCalculator;
import pt.fraunhofer.mover.algorithms.adl.activity.features.stepcounter.StepAnalyzer;
import pt.fraunhofer.mover.algorithms.adl.activity.features.stepcounter.StepCounter;
import pt.fraunhofer.mover.algorithms.adl.stance.ConstantStanceClassifier;
import pt.fraunhofer.mover.algorithms.adl.stance.SitStandTreeClassifier;
import pt.fraunhofer.mover.algorithms.adl.stance.StandTreeClassifier;
import pt.fraunhofer.mover.algorithms.adl.stance.StanceClassifier;
import pt.fraunhofer.mover.algorithms.adl.stance.StanceTreeClassifier;
import pt.fraunhofer.mover.algorithms.fall.threshold.FallThresholds;
import pt.fraunhofer.mover.algorithms.fall.threshold.NormalThresholds;
import pt.fraunhofer.mover.algorithms.fall.threshold.SensitiveThresholds;
import pt.fraunhofer.mover.algorithms.fall.threshold.StrictThresholds;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.mover.system.MoverConstants.PhoneUsage;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Provides the algorithms according to the phone usage
 *
 */
public class UsageAlgorithmProvider implements AlgorithmProvider {

    /**
     * Prefixes the warnings from logDefault and the debug line in getFallThresholds.
     */
    private final String tag = UsageAlgorithmProvider.class.getSimpleName();

    /**
     * Keys are PhoneUsage values, filled only through registerAlgorithms; a usage missing from a
     * map makes the matching getter return its default.
     */
    Map<MoverConstants.PhoneUsage, StanceClassifier> adlAlgorithms = new HashMap<>();
    Map<MoverConstants.PhoneUsage, PhysicalActivityClassifier> activityDetectors = new HashMap<>();
    Map<MoverConstants.PhoneUsage, FallThresholds> fallDetectors = new HashMap<>();
    Map<MoverConstants.PhoneUsage, StepAnalyzer> stepCounters = new HashMap<>();

    public UsageAlgorithmProvider() {
        // BELT and POCKET share the tree activity classifier but differ in stance tree and fall
        // thresholds. Every usage except PLUGGED gets its own StepCounter instance.
        registerAlgorithms(PhoneUsage.BELT, new StanceTreeClassifier(), new TreeActivityClassifier(), new SensitiveThresholds(), new StepCounter());
        registerAlgorithms(PhoneUsage.POCKET, new SitStandTreeClassifier(), new TreeActivityClassifier(), new StrictThresholds(), new StepCounter());
        // HAND and CALL report a constant USING_PHONE stance and register no fall thresholds, so
        // getFallThresholds gives them the StrictThresholds default.
        registerAlgorithms(PhoneUsage.HAND, new ConstantStanceClassifier(ADLConstants.Stance.USING_PHONE), new TreeActivityClassifier(), null, new StepCounter());
        registerAlgorithms(PhoneUsage.GLW, new StandTreeClassifier(), new PhysicalActivityTreeClassifier(), new NormalThresholds(), new StepCounter());
        registerAlgorithms(PhoneUsage.CALL, new ConstantStanceClassifier(ADLConstants.Stance.USING_PHONE), new WalkTreeClassifier(), null, new StepCounter());
        // Null is stored as a value for some usages. Because containsKey still matches, the
        // getters other than getFallThresholds return that stored null instead of the logged default.
        registerAlgorithms(PhoneUsage.PLUGGED, new ConstantStanceClassifier(ADLConstants.Stance.NO_USAGE), new SimplePhysicalActivityClassifier(), null, null);
    }

    /**
     * Puts one entry into each of the four maps. Registering the same usage twice keeps only the
     * later components, because HashMap.put replaces the value.
     */
    private void registerAlgorithms(PhoneUsage usage, StanceClassifier stanceAlgorithm, PhysicalActivityClassifier activityDetector, FallThresholds fallDetector, StepAnalyzer stepCounter) {
        adlAlgorithms.put(usage, stanceAlgorithm);
        activityDetectors.put(usage, activityDetector);
        stepCounters.put(usage, stepCounter);
        fallDetectors.put(usage, fallDetector);
    }

    @Override
    public StanceClassifier getAdlAlgorithm() throws MoverNotCreatedException {
        // The usage is read anew on every call, so the result follows usage changes; a registered
        // usage always gets back the same cached object.
        PhoneUsage usage = Mover.getInstance().getUsageDetector().getPhoneUsage();
        if (adlAlgorithms.containsKey(usage)) {
            return adlAlgorithms.get(usage);
        }
        logDefault(usage, SitStandTreeClassifier.class.getSimpleName());
        return new SitStandTreeClassifier();
    }

    @Override
    public PhysicalActivityClassifier getActivityDetector() throws MoverNotCreatedException {
        PhoneUsage usage = Mover.getInstance().getUsageDetector().getPhoneUsage();
        if (activityDetectors.containsKey(usage)) {
            return activityDetectors.get(usage);
        }
        logDefault(usage, TreeActivityClassifier.class.getSimpleName());
        return new TreeActivityClassifier();
    }

    @Override
    public FallThresholds getFallThresholds() throws MoverNotCreatedException {
        FallThresholds fallbackDetector;
        PhoneUsage usage = Mover.getInstance().getUsageDetector().getPhoneUsage();
        // Unlike the other getters this tests the value, not the key. A stored null (HAND, CALL,
        // PLUGGED) and an unknown usage both yield a fresh StrictThresholds.
        if (fallDetectors.get(usage) != null) {
            fallbackDetector = fallDetectors.get(usage);
        } else {
            logDefault(usage, StrictThresholds.class.getSimpleName());
            fallbackDetector = new StrictThresholds();
        }

        MoverConstants.FallDetectorSensibility sensibility = Mover.getInstance().getSettings().getFallDetectorSensibility();
        // For registered usages this changes the shared thresholds object, so the sensitivity from
        // the latest call applies to every holder of that instance.
        fallbackDetector.setSensibility(sensibility);

        LoggerFactory.getInstance().debug(tag, "Providing " + fallbackDetector.getClass().getSimpleName() + " with " + sensibility + " sensibility");
        return fallbackDetector;
    }

    @Override
    public StepAnalyzer getStepCounter() throws MoverNotCreatedException {
        PhoneUsage usage = Mover.getInstance().getUsageDetector().getPhoneUsage();
        if (stepCounters.containsKey(usage)) {
            return stepCounters.get(usage);
        }
        logDefault(usage, StepCounter.class.getSimpleName());
        return new StepCounter();
    }

    @Override
    public CalorieCalculator getFeatureExtractor() throws MoverNotCreatedException {
        // No map is used here; a new VarianceCalorieCalculator is built on each call and given the
        // current usage.
        return new VarianceCalorieCalculator(Mover.getInstance().getUsageDetector().getPhoneUsage());
    }

    private void logDefault(PhoneUsage usage, String name) {
        LoggerFactory.getInstance().warn(tag, "Usage " + usage + " not found, applying " + name + " as default!");
    }
}
