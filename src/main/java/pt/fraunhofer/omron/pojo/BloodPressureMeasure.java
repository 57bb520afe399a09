/*
 * Stores a blood-pressure reading as a database document. Jackson maps each field to the JSON key
 * named in its JsonProperty annotation. The copy constructor turns any IBloodPressureMeasure into
 * a document with the blood-pressure type and subtype and an id built from them and the timestamp.
 * The no-argument constructor sets none of these, so a bare instance gets its values only from
 * setters or from deserialization.
 */
package pt.fraunhofer.omron.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.omron.domain.pojo.IBloodPressureMeasure;

public class BloodPressureMeasure extends ScCouchDocument implements IBloodPressureMeasure {
    @JsonProperty("systolic")
    private short systolicVal;
    @JsonProperty("diastolic")
    private short diastolicVal;
    @JsonProperty("meanAp")
    private short meanApVal;
    @JsonProperty("pulseRate")
    private short pulseRateVal;
    /**
     * There is no getter or setter for subType; only the copy constructor and Jackson write it.
     */
    @JsonProperty("subtype")
    private String subType;
    @JsonProperty("unit")
    private String unit;
    @JsonProperty("bodyMovement")
    private boolean bodyMovement;
    @JsonProperty("irregularPulse")
    private boolean irregularPulse;
    @JsonProperty("measureTimestamp")
    private long measureTimestamp;


    public BloodPressureMeasure(){}

    /**
     * Copies every value from measure, so measure must be non-null; later changes to measure do
     * not reach this document.
     */
    public BloodPressureMeasure(IBloodPressureMeasure measure) {
        super(DatabaseModelType.BLOOD_PRESSURE_MEASURE.getType());

        subType = DatabaseModelType.BLOOD_PRESSURE_MEASURE.getSubtype();
        systolicVal = measure.getSystolicVal();
        diastolicVal = measure.getDiastolicVal();
        meanApVal = measure.getMeanApVal();
        pulseRateVal = measure.getPulseRateVal();
        unit = measure.getUnit();
        bodyMovement = measure.isBodyMovement();
        irregularPulse = measure.isIrregularPulse();
        measureTimestamp = measure.getMeasureTimestamp();

        // The id joins type, subtype and timestamp with underscores, e.g. type T, subtype S and
        // timestamp 1000 give T_S_1000, so two readings with the same timestamp get the same id.
        setId(DatabaseModelType.BLOOD_PRESSURE_MEASURE.getType() + "_" + subType + "_" + measureTimestamp);
    }

    @Override
    public void setSystolicVal(short systolic) {
        this.systolicVal = systolic;
    }

    @Override
    public short getSystolicVal() {
        return systolicVal;
    }

    @Override
    public void setDiastolicVal(short diastolic) {
        this.diastolicVal = diastolic;
    }

    @Override
    public short getDiastolicVal() {
        return diastolicVal;
    }

    @Override
    public void setMeanApVal(short meanApVal) {
        this.meanApVal = meanApVal;
    }

    @Override
    public short getMeanApVal() {
        return meanApVal;
    }

    @Override
    public void setPulseRateVal(short pulse) {
        this.pulseRateVal = pulse;
    }

    @Override
    public short getPulseRateVal() {
        return pulseRateVal;
    }

    @Override
    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public void setBodyMovement(boolean bodyMovement) {
        this.bodyMovement = bodyMovement;
    }

    @Override
    public boolean isBodyMovement() {
        return bodyMovement;
    }

    @Override
    public void setIrregularPulse(boolean irregularPulse) {
        this.irregularPulse = irregularPulse;
    }

    @Override
    public boolean isIrregularPulse() {
        return irregularPulse;
    }

    @Override
    public void setMeasureTimestamp(long measureTimestamp) {
        // Changing the timestamp here leaves the id set by the copy constructor as it was.
        this.measureTimestamp = measureTimestamp;
    }

    @Override
    public long getMeasureTimestamp() {
        return measureTimestamp;
    }
}
