package pt.fraunhofer.fhpsensorfusion.util;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.MathUtils.Complex;

public class FftUtils {

    /**
     * Returns all N complex bins. Input is packed as interleaved real/imaginary pairs with zero
     * imaginary parts, and complexForward transforms it in place.
     */
    public static Complex[] computeSpectrum(List<Double> timeDomain) {

        //create an FFT object with input length
        DoubleFFT_1D fft = new DoubleFFT_1D(timeDomain.size());

        double[] arr = new double[timeDomain.size() * 2];
        for (int i = 0; i < timeDomain.size(); i++) {
            arr[2 * i] = timeDomain.get(i);
            arr[2 * i + 1] = 0.0;
        }


        //compute FFT
        fft.complexForward(arr);


        //construct a complex values array from the interleaved real/imaginary output
        Complex[] freqDomain = new Complex[timeDomain.size()];

        for (int i = 0; i < timeDomain.size(); i++) {
            freqDomain[i] = new Complex(arr[2 * i], arr[2 * i + 1]);
        }

        return freqDomain;
    }

    public static List<Double> magnitudeSpectrum(List<Double> input) {

        // One-sided length: N=8 gives ceil(4.5)=5 bins (0..4), N=7 gives 4 bins (0..3).
        double n = Math.ceil((input.size() + 1.0) / 2.0);


        Complex[] F = FftUtils.computeSpectrum(input);
        List<Double> power = new ArrayList<>();

        for (int i = 0; i < n; i++) {

            power.add(F[i].abs());

        }

        // Each bin becomes (|F|/N)².
        for (int i = 0; i < n; i++) {
            power.set(i, power.get(i) / input.size());

            power.set(i, power.get(i) * power.get(i));

        }

        // Bins 1..freqend-1 are doubled. For N=8, freqend=5+0-1=4, so bins 1..3. For N=7,
        // freqend=4+1-1=4, so bins 1..3.
        int freqend = power.size() + input.size() % 2 - 1;

        for (int i = 1; i < freqend; i++) {
            power.set(i, power.get(i) * 2);
        }


        return power;
    }


}
