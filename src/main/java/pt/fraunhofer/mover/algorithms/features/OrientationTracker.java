/*
 * Tracks orientation one sample at a time, where FeatureExtractor works on a whole list. update()
 * ignores null samples and near-zero vectors, seeds orientation from the first accepted sample and
 * runs LowPassFilter.filter over orientation and filteredOrientation. It then stores the norms and
 * magnitudes. Angles are cached: update() marks them stale with NaN, and each getter computes its
 * value once per update. pushOrientation() must be called for the 300-entry smoothing window to
 * receive anything, and getWindowOrientation() reads its filtered result.
 */
package pt.fraunhofer.mover.algorithms.features;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.filters.LowPassFilter;
import pt.fraunhofer.mover.utils.filters.Vector3Smoother;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class OrientationTracker {

    /**
     * Passed to the filter as the third argument, and its length is reported as gyroNorm.
     */
    CachedVector3 filteredOrientation = new CachedVector3();
    CachedVector3 orientation;
    /**
     * smoothedMagnitude starts at the field default 0.0, so the first blend mixes the first
     * magnitude with zero.
     */
    double magnitude, smoothedMagnitude;
    double pitchDeg, rollDeg, yawDeg;
    double filteredNorm;
    double gyroNorm;
    Vector3Smoother window = new Vector3Smoother(300);
    VectorInfo sample;

    public void update(final VectorInfo current) throws MoverNotCreatedException {
        if (current == null) {
            return;
        }

        // Assumes getVector() is non-null. A vector of length 0.05 is dropped, leaving every
        // stored value from the previous accepted sample unchanged.
        if (current.getVector().getLength() < 0.1) {
            return;
        }

        this.sample = current;

        if (orientation == null) {
            //Init
            orientation = new CachedVector3(sample.getVector());
        }

        //Update
        LowPassFilter.filter(sample, orientation, filteredOrientation);

        filteredNorm = orientation.getLength();
        gyroNorm = filteredOrientation.getLength();

        magnitude = sample.getVector().getLength();
        smoothedMagnitude = LowPassFilter.blend(magnitude, smoothedMagnitude);

        //Angles are computed lazily by their getters
        pitchDeg = Double.NaN;
        rollDeg = Double.NaN;
        yawDeg = Double.NaN;
    }

    public double getMagnitude() {
        return magnitude;
    }

    public double getSmoothedMagnitude() {
        return smoothedMagnitude;
    }

    public double getPitch() {
        if (Double.isNaN(pitchDeg)) {
            pitchDeg = Math.toDegrees(TimeUtils.angleToX(orientation));
        }
        return pitchDeg;
    }

    public double getRoll() {
        if (Double.isNaN(rollDeg)) {
            rollDeg = Math.toDegrees(TimeUtils.angleToY(orientation));
        }
        return rollDeg;
    }

    public double getYaw() {
        if (Double.isNaN(yawDeg)) {
            yawDeg = Math.toDegrees(TimeUtils.angleToZ(orientation));
        }
        return yawDeg;
    }

    public VectorInfo getSample() {
        return sample;
    }

    public CachedVector3 getOrientation() {
        return orientation;
    }

    public double getGyroNorm() {
        return gyroNorm;
    }

    /**
     * Call after update() so the window receives the orientation of the latest accepted sample.
     */
    public void pushOrientation() {
        window.add(orientation);
    }

    public CachedVector3 getWindowOrientation() {
        return window.getFiltered();
    }
}
