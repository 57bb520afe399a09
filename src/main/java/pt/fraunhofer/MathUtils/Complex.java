package pt.fraunhofer.MathUtils;

/**
 * A complex number, as the FFT helpers build it from an interleaved real/imaginary array.
 */
public class Complex {

    private final double real;
    private final double imaginary;

    public Complex(double real, double imaginary) {
        this.real = real;
        this.imaginary = imaginary;
    }

    /** The modulus, sqrt(re² + im²). */
    public double abs() {
        return Math.hypot(real, imaginary);
    }
}
