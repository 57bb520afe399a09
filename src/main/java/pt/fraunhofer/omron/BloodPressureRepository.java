/*
 * Reads and writes blood pressure measures in a document database whose query keys have the form
 * type_subtype_number. Both reads use a QueryRange between two fixed keys that carry this
 * measure's prefix with the smallest and largest long. Recent pages walk the range in descending
 * order, while size counts every id in ascending order. Saving wraps the given measure in a
 * BloodPressureMeasure and calls saveAsync on it.
 */
package pt.fraunhofer.omron;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.couch.database.DatabaseOperations;
import pt.fraunhofer.homesmartcompanion.couch.database.query.QueryRange;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.omron.domain.MeasureRepository;
import pt.fraunhofer.omron.domain.pojo.IBloodPressureMeasure;
import pt.fraunhofer.omron.pojo.BloodPressureMeasure;

public class BloodPressureRepository implements MeasureRepository<IBloodPressureMeasure> {

    /**
     * Lower bound of the query range, built from this measure's type and subtype; maxKey below
     * uses the same prefix with Long.MAX_VALUE.
     */
    private static final String minKey = DatabaseModelType.BLOOD_PRESSURE_MEASURE.getType() + "_" +
            DatabaseModelType.BLOOD_PRESSURE_MEASURE.getSubtype() + "_" + Long.MIN_VALUE;
    private static final String maxKey = DatabaseModelType.BLOOD_PRESSURE_MEASURE.getType() + "_" +
            DatabaseModelType.BLOOD_PRESSURE_MEASURE.getSubtype() + "_" + Long.MAX_VALUE;

    private final DatabaseOperations database;

    public BloodPressureRepository(DatabaseOperations database) {
        this.database = database;
    }

    @Override
    public List<IBloodPressureMeasure> getPage(int page) {
        // Pages always hold at most 4 measures.
        return getRecentMeasures(page,4);
    }

    @SuppressWarnings("unchecked")
    public List<IBloodPressureMeasure> getRecentMeasures(int page, int pageSize) {
        // Because the query is descending, the start key is the maximum and the end key the
        // minimum; swapping them would return nothing in this order.
        QueryRange range = new QueryRange.QueryRangeBuilder()
                .startKey(maxKey)
                .endKey(minKey)
                .descending(true)
                .limit(pageSize)
                .skip(page)
                .build();

        // queryDocuments is given the concrete class, and its untyped result is returned as the
        // interface type; the unchecked warning is suppressed for that.
        List bloodPressureMeasures = database.getViewRunner().queryDocuments(range, BloodPressureMeasure.class);
        // A null result becomes an empty list, so this method never returns null.
        return bloodPressureMeasures != null ? bloodPressureMeasures : Collections.emptyList();
    }

    @Override
    public int size() {
        QueryRange range = new QueryRange.QueryRangeBuilder()
                .startKey(minKey)
                .endKey(maxKey)
                .build();
        // Counts by fetching every matching id and taking the list size; a null list counts as
        // zero.
        List<String> bloodPressureMeasures = database.getViewRunner().queryIds(range);
        return bloodPressureMeasures != null ? bloodPressureMeasures.size() : 0;
    }

    @Override
    public void save(IBloodPressureMeasure item) {
        // Copies the item into a new BloodPressureMeasure before saving; no result or error is
        // returned to the caller.
        new BloodPressureMeasure(item).saveAsync();
    }

    @Override
    public IBloodPressureMeasure createMeasure() {
        // Returns a new BloodPressureMeasure on each call.
        return new BloodPressureMeasure();
    }
}
