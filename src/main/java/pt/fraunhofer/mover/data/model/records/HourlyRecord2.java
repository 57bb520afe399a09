package pt.fraunhofer.mover.data.model.records;

/**
 * Activity record for one hour, identified by hour and day.
 */
public interface HourlyRecord2 extends MoverRecord {

    int getHour();

    int getDay();

}
