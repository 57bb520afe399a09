/*
 * Record that adds an hour and a day to MoverRecord's month and year.
 */
package pt.fraunhofer.mover.data.model.records;

public interface IHourlyRecord extends MoverRecord {

    int getHour();

    int getDay();

}
