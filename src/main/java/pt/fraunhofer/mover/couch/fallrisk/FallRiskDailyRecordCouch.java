/*
 * Stores one device's fall-risk result for a calendar day as a document: the date fields, an
 * overall risk value and a FallRiskReportCouch, under the JSON names the annotations give. The id
 * is derived from the date and the device, so MoverRecordCouchStore can fetch a day directly and
 * query day ranges by key. When no report is stored, one is built on demand from the running
 * Mover.
 */
package pt.fraunhofer.mover.couch.fallrisk;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.GsonBuilder;

import java.util.Calendar;

import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.mover.data.model.MotionMetrics;
import pt.fraunhofer.mover.data.model.records.FallRiskRecord;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Properties in stored documents that have no matching field are skipped on read instead of
 * failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FallRiskDailyRecordCouch extends ScCouchDocument implements FallRiskRecord {
    @JsonProperty("Day")
    int day;

    @JsonProperty("Month")
    int month;

    @JsonProperty("Year")
    int year;

    @JsonProperty("RiskValue")
    float riskValue;

    @JsonProperty("FallRiskReport")
    FallRiskReportCouch fallRiskReport;

    /**
     * No-argument constructor needed for Jackson deserialization; it sets no type, device id or
     * document id.
     */
    public FallRiskDailyRecordCouch() {
    }

    public FallRiskDailyRecordCouch(int day, int month, int year, float riskValue) {
        this.setType(DatabaseModelType.FALL_RISK_DAILY_RECORD.getType());
        this.setAndroidId(DeviceInfo.getAndroidId());

        this.day = day;
        this.month = month;
        this.year = year;
        this.riskValue = riskValue;

        this.setId(createId(day, month, year));
    }

    /**
     * Leaves riskValue at its default 0, which saveFallRisk keeps when it is given -1.
     */
    public FallRiskDailyRecordCouch(int day, int month, int year) {
        this.setType(DatabaseModelType.FALL_RISK_DAILY_RECORD.getType());
        this.setAndroidId(DeviceInfo.getAndroidId());

        this.day = day;
        this.month = month;
        this.year = year;

        this.setId(createId(day, month, year));
    }

    @Override
    public int getDay() {
        return day;
    }

    @Override
    public int getMonth() {
        return month;
    }

    @Override
    public int getYear() {
        return year;
    }

    @Override
    public float getRiskValue() {
        return riskValue;
    }

    @Override
    public void setRiskValue(float riskValue) {
        this.riskValue = riskValue;
    }

    /**
     * When no report is set, asks the Mover fall-risk component to build one. If Mover is not
     * created, the stack trace is printed and null is returned, so callers must handle null. The
     * cast throws ClassCastException if the built report is another MotionMetrics type.
     */
    @Override
    public MotionMetrics getFallRiskReport() {
        if (this.fallRiskReport == null) {
            try {
                this.fallRiskReport = (FallRiskReportCouch) Mover.getInstance().getFallRisk().buildFallRiskReport();
            } catch (MoverNotCreatedException MoverNotCreatedException) {
                MoverNotCreatedException.printStackTrace();
            }
        }

        return this.fallRiskReport;
    }


    @Override
    @JsonIgnore
    public String getRiskJSON() {
        // Serializes the field directly, so no report is built lazily. Gson ignores the Jackson
        // names and writes the Java field names, and a null report gives the string null.
        return new GsonBuilder().create().toJson(fallRiskReport);
    }

    @Override
    public void updateFallRiskReport(MotionMetrics fallRiskReport) {
        // Accepts null; a non-null report must be a FallRiskReportCouch, or the cast throws.
        this.fallRiskReport = (FallRiskReportCouch) fallRiskReport;
    }

    /**
     * Zeroes the time fields and sets the date on the current local Calendar, so the millisecond
     * part is local midnight of that day and depends on the device time zone. listRecords builds
     * its range keys from the same instant.
     */
    public static String createId(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);

        return DatabaseModelType.FALL_RISK_DAILY_RECORD.getType().replace(" ", "_") + "_" +
                DeviceInfo.getAndroidId() + "_" + calendar.getTimeInMillis();
    }
}
