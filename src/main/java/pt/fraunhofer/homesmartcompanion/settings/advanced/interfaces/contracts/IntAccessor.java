/*
 * Reads and writes three separate int values through getter and setter pairs.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts;

public interface IntAccessor {
    int getFirstValue();

    void setFirstValue(int firstValue);

    int getSecondValue();

    void setSecondValue(int secondValue);

    int getThirdValue();

    void setThirdValue(int thirdValue);
}
