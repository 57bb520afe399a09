package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype;

/**
 * It demands all methods that allow to adjust all necessary fields.
 */
public interface IDate {
    /**
     * Day, month and year are separate integer fields, each set on its own.
     */
    void setDay(int day);
    void setMonth(int month);
    void setYear(int year);
    int getDay();
    int getMonth();
    int getYear();
}
