/*
 * Smooths altitude readings from a pressure source and hands out their mean on demand. The
 * constructor registers this object with the source. After that, each sample passes through a
 * 20-sample moving average, and the smoothed value is added to a feature container.
 * getFilteredFeature returns that container's mean and clears it. startCalibration takes the
 * latest smoothed value as the baseline and starts collecting raw altitudes.
 */
package pt.fraunhofer.mover.algorithms.filter;

import pt.fraunhofer.fhpsensorfusion.util.filtering.impl.MovingAverageFilter;
import pt.fraunhofer.fhpsensorfusion.util.filtering.impl.SignalFilter;
import pt.fraunhofer.fhpsensorfusion.util.statsfeatures.SignalFeatureContainer;
import pt.fraunhofer.mover.sensors.pressure.PressureSample;
import pt.fraunhofer.mover.sensors.pressure.source.PressureListener;
import pt.fraunhofer.mover.sensors.pressure.source.PressureSource;

public class FilteredSignal implements PressureListener {

    SignalFeatureContainer calibrationFeatures;
    SignalFilter smoothingFilter;
    boolean calibrating = false;
    SignalFeatureContainer features = new SignalFeatureContainer(20);
    double filteredValue = Double.NaN;
    double baseline = Double.NaN;
    PressureSource source;

    public FilteredSignal(PressureSource source) {
        this.smoothingFilter = new MovingAverageFilter(20);
        this.source = source;
        source.addListener(this);
    }

    @Override
    public void onPressure(PressureSample pressureSample) {
        this.filteredValue = smoothingFilter.filter(pressureSample.getAltitude());

        if (calibrating && calibrationFeatures != null) {
            calibrationFeatures.add(pressureSample.getAltitude());
        }
        this.features.add(this.filteredValue);
    }

    /**
     * Clearing after reading means consecutive calls average separate stretches of samples.
     */
    public double getFilteredFeature() {
        double mean = this.features.getMean();
        this.features.reset();
        return mean;
    }

    public void startCalibration() {
        calibrating = true;
        calibrationFeatures = new SignalFeatureContainer();

        // Before the first sample, filteredValue is still NaN, so a calibration started that early
        // leaves a NaN baseline.
        baseline = filteredValue;
    }

    public double getBaseline() {
        return baseline;
    }
}
