/*
 * Keeps a growing list of recent float samples and averages them. add drops the oldest sample once
 * the list is past the window size, and getAverage takes the plain mean of whatever is held.
 */
package pt.fraunhofer.mover.utils.filters;

import java.util.ArrayList;
import java.util.List;

public class MovingAverage {
    int windowSize;

    List<Float> values;

    public MovingAverage(int windowSize) {
        this.windowSize = windowSize;
        this.values = new ArrayList<>();
    }

    public void add(float value) {
        // The check runs before appending, so the list settles at windowSize + 1 values; with
        // windowSize 3 it holds four.
        if (values.size() > windowSize) {
            values.remove(0);
        }
        values.add(value);
    }

    public float getAverage() {
        return MovingAverage.average(values);
    }

    public static float average(List<Float> values) {
        int values_size = values.size();
        // An empty list yields 0 instead of dividing by zero.
        if (values_size == 0) return 0;

        float sum = 0;
        for (int i = 0; i < values_size; i++) {
            sum += values.get(i);
        }
        return sum / values_size;
    }
}
