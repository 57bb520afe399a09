/*
 * Holds one day's fall-risk report for the SQLite store. It is either created empty for a date or
 * rebuilt from a cursor row whose risk column holds the report as JSON.
 */
package pt.fraunhofer.mover.fallrisk.sqlite;

import android.database.Cursor;

import com.google.gson.GsonBuilder;

import pt.fraunhofer.mover.data.model.MotionMetrics;
import pt.fraunhofer.mover.storage.sqlite.DatabaseHelper;

public class FallRiskRecord implements pt.fraunhofer.mover.data.model.records.FallRiskRecord {

    int day;
    int month;
    int year;
    MotionMetrics fallRiskReport;

    public FallRiskRecord(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public FallRiskRecord(Cursor cursor) {
        year = DatabaseHelper.readYear(cursor);
        month = DatabaseHelper.readMonth(cursor);
        day = DatabaseHelper.readDay(cursor);

        String json = DatabaseHelper.readRisk(cursor);
        // Gson builds the FallRiskReport through its no-argument constructor, so risk values
        // absent from the JSON stay empty FallRiskValue objects; a null json string gives a null
        // report.
        fallRiskReport = new GsonBuilder().create().fromJson(json, FallRiskReport.class);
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
    public MotionMetrics getFallRiskReport() {
        return fallRiskReport;
    }

    @Override
    public String getRiskJSON() {
        // For a record built from a date and never updated, the report is null and Gson returns
        // the text null.
        return new GsonBuilder().create().toJson(fallRiskReport);
    }

    @Override
    public void updateFallRiskReport(MotionMetrics fallRiskReport) {
        this.fallRiskReport = fallRiskReport;
    }

    @Override
    public float getRiskValue() {
        return 0;
    }

    @Override
    public void setRiskValue(float riskValue) {

    }

}
