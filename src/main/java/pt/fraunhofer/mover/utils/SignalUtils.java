package pt.fraunhofer.mover.utils;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.MathUtils.Complex;

/**
 * This class defines a set of operations on signals.
 * 
 */
public class SignalUtils
{
	/**
	 * Returns a one-sided power spectrum of ceil((n+1)/2) bins.
	 */
	public static List<Double> magnitudeSpectrum( double[] v )
	{
		int sampleCount = v.length;
		double sampleCount2 = (double)sampleCount;
		// For n = 155 this is 78 bins. For n = 8 it is 5 bins (0..4, including the Nyquist bin).
		int uniquePts = (int)Math.ceil( ( sampleCount2 + 1.0 ) / 2.0 );

		Complex[] fft = fft( v );
		List<Double> magnitudeSpectrum = new ArrayList<Double>();
		// Only first half of values is usefull cos second half is complex conjugate of first half
		for( int i = 0; i < uniquePts; i++ )
		{
			magnitudeSpectrum.add( fft[ i ].abs() );
		}

		for( int i = 0; i < uniquePts; i++ )
		{
			// Normalizing and then squaring turns each amplitude into power.
			magnitudeSpectrum.set( i, magnitudeSpectrum.get( i ) / sampleCount2 ); //divide amplitude spectrum by number of point to normalize
			magnitudeSpectrum.set( i, magnitudeSpectrum.get( i ) * magnitudeSpectrum.get( i ) ); //Square
		}

		int from = 1;
		// For n = 8, to = 5 - 1 + 0 = 4, so bins 1 to 3 are doubled (not the Nyquist bin). For n = 155,
		// to = 78 - 1 + 1 = 78.
		int to = magnitudeSpectrum.size() - 1 + sampleCount % 2;
		for( int i = from; i < to; i++ )
		{
			magnitudeSpectrum.set( i, magnitudeSpectrum.get( i ) * 2 ); //Multiply by two to account for the discarded half of the spectrum
		}
		return magnitudeSpectrum;
	}

	public static Complex[] fft( double[] v )
	{
		int originalLength = v.length;
		DoubleFFT_1D spect = new DoubleFFT_1D( originalLength );
		// complexForward expects interleaved real/imaginary pairs. The imaginary parts are zero
		// for a real signal.
		double[] fftValues = new double[ originalLength * 2 ];
		for( int i = 0; i < originalLength; i++ )
		{
			fftValues[ 2 * i ] = v[ i ];
			fftValues[ 2 * i + 1 ] = 0.0;
		}
		spect.complexForward( fftValues );

		Complex[] fft = new Complex[ originalLength ];
		for( int i = 0; i < originalLength; i++ )
		{
			fft[ i ] = new Complex( fftValues[ 2 * i ], fftValues[ 2 * i + 1 ] );
		}
		return fft;
	}

	public static double[] histogram(final double[] totalValues, final int bins, final double min, final double max, final boolean pdf)
	{
		// Example: min -1, max 1 and 10 bins give delta 0.2. Duplicate boundaries are skipped, so
		// intervals should hold bins + 1 edges.
		double delta = (max - min) / bins;
		List<Double> intervals = new ArrayList<Double>();
		double[] result = new double[bins];
		int intervalCount = 0;
		for(int i = 0; i < bins; i++)
		{
			double start = min + (i * delta);
			double end = min + ((i + 1) * delta);
			if(intervals.isEmpty())
			{
				intervals.add(start);
				intervals.add(end);
			}
			else
			{
				if(!intervals.contains(start))
				{
					intervals.add(start);
				}
				if(!intervals.contains(end))
				{
					intervals.add(end);
				}
			}
		}
		for(int i = 0; i < totalValues.length; i++)
		{
			int pos = 0;
			for(int j = 1; j < intervals.size(); j++)
			{
				double lower = intervals.get(j - 1);
				double upper = intervals.get(j);
				// Both ends are inclusive, so a value on an inner edge is counted in two bins, and
				// intervalCount counts it twice.
				if(totalValues[i] >= lower && totalValues[i] <= upper)
				{
					result[pos]++;
					intervalCount++;
				}
				pos++;
			}
		}
		if(pdf)
		{
			for(int i = 0; i < bins; i++)
			{
				double intervalSize = intervals.get(i+1) - intervals.get(i);
				// Divides by count times width so the bin areas sum to 1. If no value fell in
				// range, this is 0/0 and gives NaN.
				result[i] /= intervalCount * intervalSize;
			}
		}
		return result;
	}
}
