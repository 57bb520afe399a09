package pt.fraunhofer.mover.utils;

import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.fhpsensorfusion.util.statsfeatures.FftAnalysis;

/**
 * A container used to store mathematical features of a signal : {@link #addValue(double)} adds a point into the signal; {@link #getMean()} computes the mean of all values added; {@link #reset}
 * resets all variable.
 * 
 */
public class MoverSignalFeatureContainer
{

	@SuppressWarnings("unused")
	private static final String TAG = MoverSignalFeatureContainer.class.getSimpleName();

	private FftAnalysis mFastFourierTransformAnalysis;

	// Mean value
	private double mean = Double.NaN;

	// Median
	private double median = Double.NaN;

	// Maximum value
	private double max = Double.NaN;
	// Minimum value
	private double min = Double.NaN;
	// Root mean square
	private double rms = Double.NaN;
	// Standard deviation
	private double stdDev = Double.NaN;

	// Median Deviation
	private double medianDev = Double.NaN;

	// InterQuartile Range
	private double iqr = Double.NaN;

	// Mean-crossing rate
	private int meanCrossCount = 0;

	// Energy
	private double energy = Double.NaN;

	// Entropy
	private double entropy = Double.NaN;

	// Skewness
	private double skewness = Double.NaN;

	// Kurtosis
	private double kurtosis = Double.NaN;

	// Local minimum average
	private double minAvg = Double.NaN;

	// Local maximum average
	private double maxAvg = Double.NaN;

	// Histogram
	private double[] histogram = new double[ 10 ];

	// Number of samples added to the container
	private int sampleCount = 0;

	// Vector used to store the values
	private double[] values = new double[ 155 ];

	/**
	 * Adds a point to the vector used to store values.
	 *
	 * @param val the point to be added
	 */
	public void addValue( double val )
	{
		// Once the array is full, further values are silently dropped. The capacity is
		// values.length: 155 until reset( layout ) sets another size.
		if( sampleCount > values.length - 1 )
		{
			return;
		}

		values[ sampleCount ] = val;
		sampleCount++;
	}

	/**
	 * Resets all feature values and sets the sample count to zero for new layout.
	 * @param layout the number of values the container holds
	 */
	public void reset( int layout )
	{

		mean = Double.NaN;
		median = Double.NaN;
		max = Double.NaN;
		min = Double.NaN;
		rms = Double.NaN;
		stdDev = Double.NaN;
		medianDev = Double.NaN;
		iqr = Double.NaN;
		meanCrossCount = 0;
		energy = Double.NaN;
		entropy = Double.NaN;
		skewness = Double.NaN;
		kurtosis = Double.NaN;
		minAvg = Double.NaN;
		maxAvg = Double.NaN;
		sampleCount = 0;
		mFastFourierTransformAnalysis = null;

		// The array is reallocated only when the size changes. Otherwise the old contents stay and
		// are overwritten as new values are added.
		if( values.length != layout )
		{
			this.values = new double[ layout ];
		}

	}

	/**
	 * Removes and returns the last value added. An empty container returns -1.
	 */
	public double pop()
	{
		if( sampleCount == 0 ) { return -1; }
		return values[ --sampleCount ];
	}

	/**
	 * Lazily computes the features required by the given level.
	 *
	 * @param level the desired computation level
	 */
	private void ensureCalculated( CalculationLevel level )
	{
		// if there is not enough data (ie: at least 3 points) to calculate a Magnitude don't do anything.
		if( sampleCount < 3 ) { return; }

		// Each level is computed once and cached. A NaN (or null) field marks it as still to be
		// computed. With fewer than 3 samples nothing is computed, so getters return NaN, or 0 for
		// meanCrossCount.
		switch( level )
		{
			case FIRST_LOOP:
				if( !isMeanComputed() )
				{
					computeBasicStats();
				}
				break;
			case SECOND_LOOP:
				if( !isStdDevComputed() )
				{
					// Shape stats read mean and energy, so FIRST_LOOP must run before them.
					ensureCalculated( CalculationLevel.FIRST_LOOP );
					computeShapeStats();
				}
				break;
			case MIN_MAX_AVGS:
				if( !isMinMaxAvgsComputed() )
				{
					// The thresholds in computeMinMaxAvgs need both mean and stdDev.
					ensureCalculated( CalculationLevel.SECOND_LOOP );
					try
					{
						computeMinMaxAvgs();
					}
					catch( Exception ex )
					{
						// Any exception is printed and swallowed, so minAvg and maxAvg stay NaN
						// and are tried again on the next call.
						ex.printStackTrace();
					}
				}
				break;
			case FFT:
				if( !isFftComputed() )
				{
					computeFft();
				}
				break;
			case SORTED:
				if( !isMedianComputed() )
				{
					computeSortedStats();
				}
				break;
		}
	}

	/**
	 * Compute stats where the data must be sorted.
	 */
	private void computeSortedStats()
	{
		// Sorts a copy so that values keeps its insertion order for the other features. Only the
		// first sampleCount entries are used.
		double[] sortedV = Arrays.copyOf( values, sampleCount );
		Arrays.sort( sortedV );

		int len = sortedV.length;
		// With 155 values the indices are 465/4 = 116 and 155/4 = 38, and the median below takes
		// index 77.
		iqr = sortedV[ 3 * len / 4 ] - sortedV[ len / 4 ];

		median = sortedV[ len / 2 ];

		double[] devFromMedian = new double[ sampleCount ];
		for( int i = 0; i < sampleCount; i++ )
		{
			devFromMedian[ i ] = Math.abs( values[ i ] - median );
		}

		Arrays.sort( devFromMedian );
		len = devFromMedian.length;
		medianDev = devFromMedian[ len / 2 ];
		// The histogram covers only [-1, 1] in 10 bins. Values outside that range are not counted.
		histogram = SignalUtils.histogram( sortedV, 10, -1, 1, true );
	}

	private boolean isMedianComputed()
	{
		return !Double.isNaN( median );
	}

	private boolean isMeanComputed()
	{
		return !Double.isNaN( mean );
	}

	private boolean isStdDevComputed()
	{
		return !Double.isNaN( stdDev );
	}

	private boolean isMinMaxAvgsComputed()
	{
		return !Double.isNaN( maxAvg );
	}

	private boolean isFftComputed()
	{
		return mFastFourierTransformAnalysis != null;
	}

	/**
	 * Compute the mean and the energy related metrics together with the ones that depend on them.
	 */
	private void computeBasicStats()
	{
		// These start values let the first value replace both min and max.
		min = Double.MAX_VALUE;
		max = -Double.MAX_VALUE;
		double sum = 0;
		energy = 0;

		for( int i = 0; i < sampleCount; i++ )
		{
			double val = values[ i ];
			sum += val;
			if( val > max ) max = val;
			if( val < min ) min = val;

			energy += val * val;
		}

		mean = sum / sampleCount;
		rms = Math.sqrt( energy / sampleCount );
	}

	/**
	 * Compute stats that depend on standard deviation. This implies that mean must be already calculated.
	 */
	private void computeShapeStats()
	{
		stdDev = 0;
		meanCrossCount = 0;
		skewness = 0;
		kurtosis = 0;
		entropy = 0;

		int firstRemoved = 0;
		// Seeding with the first value makes the first comparison a value against itself. That
		// product is never negative, so no crossing is counted there.
		double lastMinusMean = values[ firstRemoved ] - mean;

		int pos = 0;
		for( int i = 0; i < sampleCount; i++ )
		{
			double val = values[ i ];
			stdDev += ( mean - val ) * ( mean - val );

			if( lastMinusMean * ( val - mean ) < 0 )
			{
				meanCrossCount++;
			}
			lastMinusMean = val - mean;

			if( pos != 0 )
			{
				// sam is one sample's share of the total energy. Dividing by log(2) gives a base-2
				// logarithm.
				double sam = val * val / energy;
				entropy -= sam * Math.log( sam ) / Math.log( 2.0 );
			}

			skewness += Math.pow( val - mean, 3 );
			kurtosis += Math.pow( val - mean, 4 );
			pos++;
		}

		stdDev = Math.sqrt( stdDev / sampleCount );

		// Skewness is the third central moment over stdDev^3. Subtracting 3 from the fourth-moment
		// ratio gives excess kurtosis, which is 0 for a normal distribution.
		skewness /= sampleCount * Math.pow( stdDev, 3 );
		kurtosis = kurtosis / ( sampleCount * Math.pow( stdDev, 4 ) );
		kurtosis -= 3;
	}

	/**
	 * Compute the low and high points averages.
	 */
	private void computeMinMaxAvgs()
	{
		// Only local peaks above mean + stdDev and troughs below mean - stdDev are averaged. Both
		// use absolute values, so minAvg is a magnitude.
		final double upThreshold = mean + stdDev;
		final double downThreshold = mean - stdDev;

		// Both start at 0, so the first two iterations compare against zeros rather than real
		// samples.
		double lastLast = 0;
		double last = 0;
		double low = 0, high = 0;
		int lowLen = 0, highLen = 0;

		for( int i = 0; i < sampleCount; i++ )
		{
			double val = values[ i ];
			double abval = Math.abs( last );
			if( last > mean && val < last && last >= lastLast )
			{
				if( last > upThreshold )
				{
					high += abval;
					highLen++;
				}
			}
			if( last < mean && val > last && last <= lastLast )
			{
				if( last < downThreshold )
				{
					low += abval;
					lowLen++;
				}
			}
			lastLast = last;
			last = val;
		}

		// With no qualifying peak or trough this is 0/0 = NaN. The result then counts as not
		// computed and is recomputed on every call.
		minAvg = low / lowLen;
		maxAvg = high / highLen;
	}

	/**
	 * Compute the magnitude spectrum and analyse it.
	 */
	private void computeFft()
	{
		List<Double> spectrum = SignalUtils.magnitudeSpectrum( Arrays.copyOf( values, sampleCount ) );
		mFastFourierTransformAnalysis = new FftAnalysis();
		mFastFourierTransformAnalysis.analyze( spectrum );
	}

	public double getMean()
	{
		ensureCalculated( CalculationLevel.FIRST_LOOP );
		return mean;
	}

	public double getMax()
	{
		ensureCalculated( CalculationLevel.FIRST_LOOP );
		return max;
	}

	public double getMin()
	{
		ensureCalculated( CalculationLevel.FIRST_LOOP );
		return min;
	}

	public double getRms()
	{
		ensureCalculated( CalculationLevel.FIRST_LOOP );
		return rms;
	}

	public double getStdDev()
	{
		ensureCalculated( CalculationLevel.SECOND_LOOP );
		return stdDev;
	}

	public double getVariance()
	{
		ensureCalculated( CalculationLevel.SECOND_LOOP );
		return stdDev * stdDev;
	}

	public double getRange()
	{
		ensureCalculated( CalculationLevel.FIRST_LOOP );
		return max - min;
	}

	public double getMedian()
	{
		ensureCalculated( CalculationLevel.SORTED );
		return median;
	}

	public double getSkewness()
	{
		ensureCalculated( CalculationLevel.SECOND_LOOP );
		return skewness;
	}

	public double getMedianDev()
	{
		ensureCalculated( CalculationLevel.SORTED );
		return medianDev;
	}

	public double getIqr()
	{
		ensureCalculated( CalculationLevel.SORTED );
		return iqr;
	}

	public int getMeanCrossCount()
	{
		ensureCalculated( CalculationLevel.SECOND_LOOP );
		return meanCrossCount;
	}

	public double getMinAvg()
	{
		ensureCalculated( CalculationLevel.MIN_MAX_AVGS );
		return minAvg;
	}

	public double getMaxAvg()
	{
		ensureCalculated( CalculationLevel.MIN_MAX_AVGS );
		return maxAvg;
	}

	public FftAnalysis getFastFourierTransformAnalysis()
	{
		ensureCalculated( CalculationLevel.FFT );
		return mFastFourierTransformAnalysis;
	}

	public double getKurtosis()
	{
		ensureCalculated( CalculationLevel.SECOND_LOOP );
		return kurtosis;
	}

	@Override
	public String toString()
	{
		return "DataFeature [mean=" + mean
				+ ", median=" + median
				+ ", max=" + max
				+ ", min=" + min
				+ ", rms=" + rms
				+ ", stdDev=" + stdDev
				+ ", medianDev=" + medianDev
				+ ", iqr=" + iqr
				+ ", meanCrossCount=" + meanCrossCount
				+ ", energy=" + energy
				+ ", entropy=" + entropy
				+ ", skewness=" + skewness
				+ ", kurtosis=" + kurtosis
				+ ", minAvg=" + minAvg
				+ ", maxAvg=" + maxAvg
				+ ", mFastFourierTransformAnalysis=" + mFastFourierTransformAnalysis
				+ ", values=" + Arrays.toString( values )
				+ "]";
	}

	/**
	 * Level identifiers used by the on demand calculation strategy.
	 */
	private enum CalculationLevel
	{
		FIRST_LOOP,
		SECOND_LOOP,
		MIN_MAX_AVGS,
		FFT,
		SORTED
	}

}
