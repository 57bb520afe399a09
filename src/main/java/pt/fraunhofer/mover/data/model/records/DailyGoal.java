/*
 * Daily record that adds a goal type and goal value, a day and a save call to the shared
 * MoverRecord fields.
 */
package pt.fraunhofer.mover.data.model.records;

public interface DailyGoal extends MoverRecord {

    int getGoalType();

    int getGoalValue();


    int getDay();

    void save();

    void setGoalType(int type);

    void setGoalValue(int value);

}
