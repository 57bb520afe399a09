/*
 * Copies values between boxed lists and primitive arrays; the two list-to-array methods map a null
 * list to an empty array, while toIntegerList needs a non-null array.
 */
package pt.fraunhofer.fhpsensorfusion.util;

import java.util.ArrayList;
import java.util.List;

public class ListConverter {

    public static double[] toDoubleArray(List<Double> input) {

        if (input != null) {

            double[] converted = new double[input.size()];

            for (int i = 0; i < converted.length; i++) {
                // Unboxing throws NullPointerException if an element is null.
                converted[i] = input.get(i);
            }

            return converted;
        }

        return new double[0];
    }

    public static int[] toIntArray(List<Integer> input) {

        if (input != null) {

            int[] converted = new int[input.size()];

            for (int i = 0; i < converted.length; i++) {
                converted[i] = input.get(i);
            }

            return converted;
        }

        return new int[0];
    }

    public static List<Integer> toIntegerList(int[] input) {

        // Returns a new ArrayList, so callers may add to or change it.
        List<Integer> converted = new ArrayList<>();

        for (int i = 0; i < input.length; i++) {
            converted.add(input[i]);
        }

        return converted;
    }

}
