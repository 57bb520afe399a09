/*
 * Computes mean, median and quartiles over lists of doubles. Quartiles take the median, split the
 * input around it, and take the median of each half. interquartileRange subtracts the first
 * quartile from the third.
 */
package pt.fraunhofer.fhpsensorfusion.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatsUtils {

    public static double mean(List<Double> x) {

        // An empty list yields 0 rather than the NaN that 0/0 would give.
        if (x.size() == 0)
            return 0;

        double sum = 0;

        for (int i = 0; i < x.size(); i++) {
            sum += x.get(i);
        }

        return sum / x.size();
    }

    public static double interquartileRange(List<Double> input) throws Exception {

        double[] quartiles = quartiles(input);

        return quartiles[2] - quartiles[0];

    }

    public static double[] quartiles(List<Double> input) throws Exception {

        if (input.size() < 3) {
            throw new Exception("This method is not designed to handle lists with fewer than 3 elements.");
        }

        double middle = median(input);


        // Both halves keep values equal to the median, so for odd sizes the median lands in each:
        // [1,2,3,4,5] gives median 3, lower [1,2,3] and upper [3,4,5], hence quartiles 2 and 4.
        List<Double> lower = filterBelow(input, middle, true);
        List<Double> upper = filterAbove(input, middle, true);

        double first = median(lower);

        double third = median(upper);

        double[] result = new double[]{first, middle, third};

        return result;
    }

    public static double median(List<Double> input) {

        // Sorts a copy, so the caller's list order is left unchanged; an empty input throws
        // IndexOutOfBoundsException in the lookup below.
        List<Double> list = new ArrayList<>();

        for (int i = 0; i < input.size(); i++) {
            list.add(input.get(i));
        }

        Collections.sort(list);
        double median = 0.0;

        // Odd size 5 picks index (6/2)-1 = 2; even size 4 averages indexes 1 and 2.
        if (list.size() % 2 == 1) {
            median = list.get(((list.size() + 1) / 2) - 1);
        } else {
            double lower = list.get(list.size() / 2 - 1);
            double upper = list.get(list.size() / 2);
            median = (lower + upper) / 2.0;
        }

        return median;
    }

    private static List<Double> filterAbove(List<Double> input, double threshold, boolean includeEquals) {

        List<Double> output = new ArrayList<>();

        for (double value : input) {

            if (value > threshold || (value == threshold && includeEquals)) {
                output.add(value);
            }
        }

        return output;
    }

    private static List<Double> filterBelow(List<Double> input, double threshold, boolean includeEquals) {

        List<Double> output = new ArrayList<>();

        for (double value : input) {

            if (value < threshold || (value == threshold && includeEquals)) {
                output.add(value);
            }
        }

        return output;
    }
}
