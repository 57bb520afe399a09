/*
 * Base record shared by the daily, hourly, weekly and period records: ADL states as an object and
 * as JSON, an id, a settable category and the month and year it covers.
 */
package pt.fraunhofer.mover.data.model.records;

import pt.fraunhofer.mover.algorithms.energy.calculators.CategoryCalculator;
import pt.fraunhofer.mover.data.model.AdlStates;

public interface MoverRecord {

    String getADLsJSON();

    AdlStates getAdls();

    String getId();

    CategoryCalculator.Category getCategory();

    void setCategory(CategoryCalculator.Category category);

    int getMonth();

    int getYear();

}
