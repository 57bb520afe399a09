package pt.fraunhofer.mover.algorithms.inactivity;

/**
 * A daily time window, from start hour and minute to end hour and minute.
 */
public class InactivityDetector {

    private final int startHour;
    private final int startMinute;
    private final int endHour;
    private final int endMinute;

    public InactivityDetector(int startHour, int startMinute, int endHour, int endMinute) {
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }
}
