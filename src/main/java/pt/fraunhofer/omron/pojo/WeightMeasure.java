/*
 * Stores a weight reading as a database document. Jackson serializes the weight under weightKg,
 * plus the subtype and timestamp. The copy constructor takes any IWeightMeasure and assigns the
 * weight type, subtype and an id derived from the timestamp. The no-argument constructor leaves
 * all of these unset.
 */
package pt.fraunhofer.omron.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.omron.domain.pojo.IWeightMeasure;

public class WeightMeasure extends ScCouchDocument implements IWeightMeasure
{
    /**
     * Stored as given; nothing here converts units.
     */
    @JsonProperty("weightKg")
    private double weight;
    @JsonProperty("subtype")
    private String subType;
    @JsonProperty("measureTimestamp")
    private long measureTimestamp;


    public WeightMeasure(){}

    public WeightMeasure(IWeightMeasure weightmeasure) {
        super(DatabaseModelType.WEIGHT_MEASURE.getType());

        subType = DatabaseModelType.WEIGHT_MEASURE.getSubtype();
        weight = weightmeasure.getWeight();
        measureTimestamp = weightmeasure.getMeasureTimestamp();
        // Same scheme as blood pressure: type T, subtype S and timestamp 1000 give T_S_1000, so
        // readings with equal timestamps share an id.
        setId(DatabaseModelType.WEIGHT_MEASURE.getType() + "_" + subType + "_" + measureTimestamp);
    }

    @Override
    public void setWeight(double weight) {
        this.weight = weight;
    }

    @Override
    public double getWeight() {
        return weight;
    }

    @Override
    public long getMeasureTimestamp() {
        return measureTimestamp;
    }

    @Override
    public void setMeasureTimestamp(long measureTimestamp) {
        this.measureTimestamp = measureTimestamp;
    }

}
