/*
 * Builds parallel per-sample feature series from a list of sensor samples: raw, filtered, delta
 * and smoothed magnitudes, signed and absolute axis values, and pitch, roll and yaw in degrees.
 * process() clears all per-run state and resets every container with the same count, then feeds
 * the samples in order to accumulate(). accumulate() seeds a reference vector from the first
 * non-null sample and hands it, with a delta vector, to LowPassFilter.filter. It then reads the
 * filtered and delta features back from those two vectors. Filter state and the smoothed magnitude
 * carry from one sample to the next, so each series depends on sample order.
 */
package pt.fraunhofer.mover.algorithms.features;

import java.util.List;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.utils.MoverSignalFeatureContainer;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.filters.LowPassFilter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class FeatureExtractor {

    //Internal working data
    List<VectorInfo> samples;
    /**
     * Null at the start of each run until the first non-null sample seeds it. After that,
     * LowPassFilter.filter receives it on every sample, and the filtered magnitude, axes and
     * angles are read from it.
     */
    CachedVector3 referenceOrientation;
    /**
     * Replaced with a new vector at the start of each run. It is passed to LowPassFilter.filter as
     * the third argument, and the delta magnitude and axes are read from it.
     */
    CachedVector3 deltaOrientation = new CachedVector3();

    private double firstAngle = Double.NaN;
    private double secondAngle = Double.NaN;
    private double thirdAngle = Double.NaN;
    private double fourthAngle = Double.NaN;
    private double fifthAngle = Double.NaN;
    private double sixthAngle = Double.NaN;

    /**
     * Holds the previous smoothed magnitude between samples. hasSmoothedMag is false only before
     * the first non-null sample of a run, and until then the previous value comes from the
     * container instead.
     */
    private double lastSmoothedMag = Double.NaN;
    private boolean hasSmoothedMag = false;

    //Magnitude
    public MoverSignalFeatureContainer smoothedMagnitude = new MoverSignalFeatureContainer();
    public MoverSignalFeatureContainer magnitude = new MoverSignalFeatureContainer();
    public MoverSignalFeatureContainer filteredMagnitude = new MoverSignalFeatureContainer();
    public MoverSignalFeatureContainer deltaMagnitude = new MoverSignalFeatureContainer();



    //Axis values
    public MoverSignalFeatureContainer rawX = new MoverSignalFeatureContainer();
    public MoverSignalFeatureContainer rawY = new MoverSignalFeatureContainer();
    public MoverSignalFeatureContainer rawZ = new MoverSignalFeatureContainer();

    public MoverSignalFeatureContainer filteredX = new MoverSignalFeatureContainer();
    public MoverSignalFeatureContainer filteredY = new MoverSignalFeatureContainer();
    public MoverSignalFeatureContainer filteredZ = new MoverSignalFeatureContainer();

    public MoverSignalFeatureContainer deltaX = new MoverSignalFeatureContainer();
    public MoverSignalFeatureContainer deltaY = new MoverSignalFeatureContainer();
    public MoverSignalFeatureContainer deltaZ = new MoverSignalFeatureContainer();



    //Absolute axis values
    public MoverSignalFeatureContainer absRawX = new MoverSignalFeatureContainer();
    public MoverSignalFeatureContainer absRawY = new MoverSignalFeatureContainer();
    public MoverSignalFeatureContainer absRawZ = new MoverSignalFeatureContainer();

    public MoverSignalFeatureContainer absFilteredX = new MoverSignalFeatureContainer();
    public MoverSignalFeatureContainer absFilteredY = new MoverSignalFeatureContainer();
    public MoverSignalFeatureContainer absFilteredZ = new MoverSignalFeatureContainer();

    public MoverSignalFeatureContainer absDeltaX = new MoverSignalFeatureContainer();
    public MoverSignalFeatureContainer absDeltaY = new MoverSignalFeatureContainer();
    public MoverSignalFeatureContainer absDeltaZ = new MoverSignalFeatureContainer();



    //Orientation
    public MoverSignalFeatureContainer pitch = new MoverSignalFeatureContainer();
    public MoverSignalFeatureContainer roll = new MoverSignalFeatureContainer();
    public MoverSignalFeatureContainer yaw = new MoverSignalFeatureContainer();



    /**
     * samples must not be null, since size() is called on it. The list reference itself is kept
     * for getSamples(), and every call starts a fresh run.
     */
    public void process(List<VectorInfo> samples) throws MoverNotCreatedException {
        this.samples = samples;

        referenceOrientation = null;
        deltaOrientation = new CachedVector3();

        firstAngle = Double.NaN;
        secondAngle = Double.NaN;
        thirdAngle = Double.NaN;
        fourthAngle = Double.NaN;
        fifthAngle = Double.NaN;
        sixthAngle = Double.NaN;

        lastSmoothedMag = Double.NaN;
        hasSmoothedMag = false;

        // The sample count is capped at 155 and passed to every container's reset. For example,
        // 200 samples give 155 and 40 samples give 40.
        int featureCount = Math.min(samples.size(), 155);
        smoothedMagnitude.reset(featureCount);
        magnitude.reset(featureCount);
        filteredMagnitude.reset(featureCount);
        deltaMagnitude.reset(featureCount);

        rawX.reset(featureCount);
        rawY.reset(featureCount);
        rawZ.reset(featureCount);

        filteredX.reset(featureCount);
        filteredY.reset(featureCount);
        filteredZ.reset(featureCount);

        deltaX.reset(featureCount);
        deltaY.reset(featureCount);
        deltaZ.reset(featureCount);

        absRawX.reset(featureCount);
        absRawY.reset(featureCount);
        absRawZ.reset(featureCount);

        absFilteredX.reset(featureCount);
        absFilteredY.reset(featureCount);
        absFilteredZ.reset(featureCount);

        absDeltaX.reset(featureCount);
        absDeltaY.reset(featureCount);
        absDeltaZ.reset(featureCount);

        pitch.reset(featureCount);
        roll.reset(featureCount);
        yaw.reset(featureCount);

        // Order matters: each call advances the shared filter vectors and the smoothed magnitude
        // used by the next sample.
        for (VectorInfo sample : samples) {
            accumulate(sample);
        }
    }

    private void accumulate(VectorInfo sample) throws MoverNotCreatedException {
        CachedVector3 rawValue = sample.getVector();

        // A sample without a vector adds nothing to any series, so the series can be shorter than
        // the sample list. They still stay equal in length to each other.
        if (rawValue == null) {
            return;
        }

        //Init
        if (referenceOrientation == null) {
            // Only the first non-null sample of a run reaches this point. From then on the filter
            // carries the reference forward.
            referenceOrientation = new CachedVector3(rawValue);
        }

        //Update
        LowPassFilter.filter(sample, referenceOrientation, deltaOrientation);

        //Magnitude
        double filteredMag = referenceOrientation.getLength();
        filteredMagnitude.addValue(filteredMag);

        double deltaMag = deltaOrientation.getLength();
        deltaMagnitude.addValue(deltaMag);

        double mag = rawValue.getLength();
        magnitude.addValue(mag);

        // This step blends the magnitude just added with the last smoothed value.
        double previousSmoothMag = hasSmoothedMag ? lastSmoothedMag : smoothedMagnitude.pop();
        double smoothMag = LowPassFilter.blend(mag, previousSmoothMag);
        smoothedMagnitude.addValue(smoothMag);
        // Kept outside the container so the next sample can blend against it without reading the
        // series back.
        lastSmoothedMag = smoothMag;
        hasSmoothedMag = true;

        //Orientation
        double pitchVal = Math.toDegrees(TimeUtils.angleToX(referenceOrientation));
        pitch.addValue(pitchVal);

        double rollVal = Math.toDegrees(TimeUtils.angleToY(referenceOrientation));
        roll.addValue(rollVal);

        double yawVal = Math.toDegrees(TimeUtils.angleToZ(referenceOrientation));
        yaw.addValue(yawVal);

        //Axis values
        rawX.addValue(rawValue.getXAxis());
        rawY.addValue(rawValue.getYAxis());
        rawZ.addValue(rawValue.getZAxis());

        // The absolute series mirror the signed ones sample for sample. For example, a raw X of
        // -0.4 adds -0.4 to rawX and 0.4 to absRawX.
        absRawX.addValue(Math.abs(rawValue.getXAxis()));
        absRawY.addValue(Math.abs(rawValue.getYAxis()));
        absRawZ.addValue(Math.abs(rawValue.getZAxis()));

        filteredX.addValue(referenceOrientation.getXAxis());
        filteredY.addValue(referenceOrientation.getYAxis());
        filteredZ.addValue(referenceOrientation.getZAxis());

        absFilteredX.addValue(Math.abs(referenceOrientation.getXAxis()));
        absFilteredY.addValue(Math.abs(referenceOrientation.getYAxis()));
        absFilteredZ.addValue(Math.abs(referenceOrientation.getZAxis()));

        deltaX.addValue(deltaOrientation.getXAxis());
        deltaY.addValue(deltaOrientation.getYAxis());
        deltaZ.addValue(deltaOrientation.getZAxis());

        absDeltaX.addValue(Math.abs(deltaOrientation.getXAxis()));
        absDeltaY.addValue(Math.abs(deltaOrientation.getYAxis()));
        absDeltaZ.addValue(Math.abs(deltaOrientation.getZAxis()));
    }

    /**
     * Returns the list given to the last process() call, or null if process() has never run.
     */
    public List<VectorInfo> getSamples() {
        return samples;
    }
}
