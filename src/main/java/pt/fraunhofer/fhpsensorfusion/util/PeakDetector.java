package pt.fraunhofer.fhpsensorfusion.util;

import java.util.List;

/**
 * Contains routines for finding peaks (maxima and minima) in signals.
 * <p>
 * This class receives a samples signal (usually represented by doubles),
 * and finds the local maximums or minimums of this signal, searching
 * forwards or backwards from a given position in the array.
 */
public class PeakDetector {

    /**
     * Searching backwards, finds the previous sample that is lower than both its neighbours.
     *
     * @param signal  - The samples signal.
     * @param startAt - The position in the array to start from.
     * @return -1 if there isn't a previous peak. Otherwise, the method returns the position of the
     * previous peak.
     */
    public static int findPrevMaximum(List<Double> signal, int startAt) {

        // A startAt past the end is clamped to the last index. An empty list clamps to -1 and
        // returns -1.
        if (startAt >= signal.size()) {
            startAt = signal.size() - 1;
        }

        // The sample at startAt serves only as a right neighbour, so the result is at most
        // startAt-1. Comparisons are strict, so flat stretches never match. A list shorter than 3
        // returns -1.
        for (int i = startAt; i >= 2; i--) {

            if (signal.get(i - 2) > signal.get(i - 1) && signal.get(i - 1) < signal.get(i)) {
                return i - 1;
            }
        }

        return -1;
    }

    /**
     * Searching backwards, finds the previous sample that is higher than both its neighbours.
     *
     * @param signal  - The samples signal.
     * @param startAt - The position in the array to start from.
     * @return -1 if there isn't a previous peak. Otherwise, the method returns the position of the
     * previous peak.
     */
    public static int findPrevMinimum(List<Double> signal, int startAt) {

        if (startAt >= signal.size()) {
            startAt = signal.size() - 1;
        }

        // Same scan as findPrevMaximum with the comparisons reversed. The result is at most
        // startAt-1, and flat stretches never match.
        for (int i = startAt; i >= 2; i--) {

            if (signal.get(i - 2) < signal.get(i - 1) && signal.get(i - 1) > signal.get(i)) {
                return i - 1;
            }
        }

        return -1;
    }

    /**
     * Searching forwards, finds the next sample that is lower than both its neighbours.
     *
     * @param signal  - The samples signal.
     * @param startAt - The position in the array to start from.
     * @return -1 if there isn't a next peak. Otherwise, the method returns the position of the
     * next peak.
     */
    public static int findNextMaximum(List<Double> signal, int startAt) {

        // A negative start is clamped to 0. A startAt at or past size-2 returns -1.
        if (startAt < 0) {
            startAt = 0;
        }

        // The sample at startAt serves only as a left neighbour, so the result is at least
        // startAt+1.
        for (int i = startAt; i < signal.size() - 2; i++) {

            if (signal.get(i) > signal.get(i + 1) && signal.get(i + 1) < signal.get(i + 2)) {
                return i + 1;
            }
        }

        return -1;
    }

    /**
     * Searching forwards, finds the next sample that is higher than both its neighbours.
     *
     * @param signal  - The samples signal.
     * @param startAt - The position in the array to start from.
     * @return -1 if there isn't a next peak. Otherwise, the method returns the position of the
     * next peak.
     */
    public static int findNextMinimum(List<Double> signal, int startAt) {

        if (startAt < 0) {
            startAt = 0;
        }

        // Same scan as findNextMaximum with the comparisons reversed. The result is at least
        // startAt+1.
        for (int i = startAt; i < signal.size() - 2; i++) {

            if (signal.get(i) < signal.get(i + 1) && signal.get(i + 1) > signal.get(i + 2)) {
                return i + 1;
            }
        }

        return -1;
    }
}
