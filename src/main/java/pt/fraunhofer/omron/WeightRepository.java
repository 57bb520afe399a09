/*
 * Repository for weight measures that mirrors the blood pressure one: the same key range scheme,
 * built from the weight measure type and subtype. Pages of recent measures are read newest key
 * first, and size counts every id in range. save hands a WeightMeasure copy to saveAsync.
 */
package pt.fraunhofer.omron;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.couch.database.DatabaseOperations;
import pt.fraunhofer.homesmartcompanion.couch.database.query.QueryRange;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.omron.domain.MeasureRepository;
import pt.fraunhofer.omron.domain.pojo.IWeightMeasure;
import pt.fraunhofer.omron.pojo.WeightMeasure;

public class WeightRepository implements MeasureRepository<IWeightMeasure> {

    /**
     * The minimum and maximum keys share the type_subtype prefix and end in Long.MIN_VALUE and
     * Long.MAX_VALUE, bracketing every weight key.
     */
    private static final String minKey = DatabaseModelType.WEIGHT_MEASURE.getType() + "_" +
            DatabaseModelType.WEIGHT_MEASURE.getSubtype() + "_" + Long.MIN_VALUE;
    private static final String maxKey = DatabaseModelType.WEIGHT_MEASURE.getType() + "_" +
            DatabaseModelType.WEIGHT_MEASURE.getSubtype() + "_" + Long.MAX_VALUE;

    private final DatabaseOperations database;

    public WeightRepository(DatabaseOperations database) {
        this.database = database;
    }

    @Override
    public List<IWeightMeasure> getPage(int page) {
        // Uses a fixed page size of 4.
        return getRecentMeasures(page,4);
    }

    @SuppressWarnings("unchecked")
    public List<IWeightMeasure> getRecentMeasures(int page, int pageSize) {
        // Descending order requires the start key to be maxKey and the end key minKey.
        QueryRange range = new QueryRange.QueryRangeBuilder()
                .startKey(maxKey)
                .endKey(minKey)
                .descending(true)
                .limit(pageSize)
                .skip(page)
                .build();

        // The untyped list from queryDocuments is returned as List<IWeightMeasure>, which is why
        // the unchecked warning is suppressed.
        List weightMeasures = database.getViewRunner().queryDocuments(range, WeightMeasure.class);
        // Maps a null result to an empty list so callers can iterate without a null check.
        return weightMeasures != null ? weightMeasures : Collections.emptyList();
    }

    @Override
    public int size() {
        QueryRange range = new QueryRange.QueryRangeBuilder()
                .startKey(minKey)
                .endKey(maxKey)
                .build();
        // Only ids are fetched, enough to count matches; a null list gives 0.
        List<String> weightMeasures = database.getViewRunner().queryIds(range);
        return weightMeasures != null ? weightMeasures.size() : 0;
    }

    @Override
    public void save(IWeightMeasure item) {
        // Wraps the item in a new WeightMeasure and calls saveAsync; the caller gets no result
        // back.
        new WeightMeasure(item).saveAsync();
    }

    @Override
    public IWeightMeasure createMeasure() {
        // Returns a new WeightMeasure on each call.
        return new WeightMeasure();
    }
}
