/*
 * Weekly record identified by the first day of its week, in addition to its month and year.
 */
package pt.fraunhofer.mover.data.model.records;

public interface IWeeklyRecord extends MoverRecord {

    public int getFirstDayOfWeek();

}
