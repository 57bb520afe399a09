/*
 * Contract for one blood-pressure reading: systolic, diastolic, meanAp and pulse values as shorts,
 * a unit string, body-movement and irregular-pulse flags, and a timestamp. Extending Serializable
 * lets a reading be passed as an Intent extra.
 */
package pt.fraunhofer.omron.domain.pojo;

import java.io.Serializable;

public interface IBloodPressureMeasure extends Serializable {
    void setSystolicVal(short systolic);

    short getSystolicVal();

    void setDiastolicVal(short diastolic);

    short getDiastolicVal();

    void setMeanApVal(short meanApVal);

    short getMeanApVal();

    void setPulseRateVal(short pulse);

    short getPulseRateVal();

    void setUnit(String unit);

    String getUnit();

    void setBodyMovement(boolean bodyMovement);

    boolean isBodyMovement();

    void setIrregularPulse(boolean irregularPulse);

    boolean isIrregularPulse();

    void setMeasureTimestamp(long measureTimestamp);

    long getMeasureTimestamp();

}
