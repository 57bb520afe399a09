/*
 * Sets start and end hour and minute together through setTime, which returns a boolean, and reads
 * each value back through its own getter.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype;

public interface ITimeInterval {
    boolean setTime(int startHour, int startMinute, int endHour, int endMinute);
    int getStartHour();
    int getStartMinute();
    int getEndHour();
    int getEndMinute();
}
