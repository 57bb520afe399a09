/*
 * Defines the SQLite schema for hourly, daily, weekly and monthly activity rows, fall events,
 * daily fall risk and an activity log, and converts records to and from rows. The store builds
 * ContentValues with the *Values methods for insert or replace, and calls the read* methods on a
 * cursor already positioned on a row. Period tables carry a UNIQUE date key with ON CONFLICT
 * REPLACE, so writing the same key again swaps the old row for the new one. A version upgrade
 * drops every table and recreates it, discarding stored data.
 */
package pt.fraunhofer.mover.storage.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import pt.fraunhofer.mover.data.model.records.DailyGoal;
import pt.fraunhofer.mover.data.model.records.FallRiskRecord;
import pt.fraunhofer.mover.data.model.records.IHourlyRecord;
import pt.fraunhofer.mover.data.model.records.MoverRecord;
import pt.fraunhofer.mover.data.model.records.PeriodRecord;
import pt.fraunhofer.mover.data.model.records.IWeeklyRecord;
import pt.fraunhofer.mover.records.ActivityRecord;

public class DatabaseHelper extends SQLiteOpenHelper {


    @Override
    public void onCreate(SQLiteDatabase db) {

        // A second write for the same hour, day, month and year deletes the earlier row and
        // inserts the new one, which gets a fresh _id unless the values carry one.
        db.execSQL("create table hourly_records( _id integer primary key autoincrement, day integer, month integer, year integer, hour integer, category text COLLATE NOCASE, \"raw/adls\" text COLLATE NOCASE, UNIQUE (hour, day, month, year) ON CONFLICT REPLACE);");

        db.execSQL("create table daily_records( _id integer primary key autoincrement, day integer, month integer, year integer, category text COLLATE NOCASE, \"raw/adls\" text COLLATE NOCASE, UNIQUE(day, month, year)ON CONFLICT REPLACE);");

        // Weekly rows are keyed by the date of the week's first day, held in the day, month and
        // year columns.
        db.execSQL("create table weekly_records( _id integer primary key autoincrement, day integer, month integer, year integer, category text COLLATE NOCASE, \"raw/adls\" text COLLATE NOCASE, UNIQUE(day, month, year) ON CONFLICT REPLACE);");

        // There is no day column here, so adding a day value for this table would make the write
        // fail; the key is month and year only.
        db.execSQL("create table monthly_records( _id integer primary key autoincrement, month integer, year integer, category text COLLATE NOCASE, \"raw/adls\" text COLLATE NOCASE, UNIQUE(month, year)ON CONFLICT REPLACE);");


        //Create table for fall records
        db.execSQL("create table fall_records( _id integer primary key autoincrement, timestamp integer, was_cancelled integer, was_real_fall);");



        //Create table for fall risk of the day
        db.execSQL("create table fall_risk_records( _id integer primary key autoincrement, day integer, month integer, year text COLLATE NOCASE, risk text COLLATE NOCASE, UNIQUE(day, month, year)ON CONFLICT REPLACE);");

        /*
         * Create an activity history table. Each record contains the start and
         * end time, activity, stance and additional info
         */
        db.execSQL("create table daily_log( _id integer primary key autoincrement, start_time integer, end_time integer, activity text COLLATE NOCASE, stance text COLLATE NOCASE, additional_info text COLLATE NOCASE);");


        /*
         * Create a trigger that deletes the records beyond 5000, ordered by id.
         * Since the id is autoincrement, the oldest records are removed first
         */
        db.execSQL("CREATE TRIGGER delete_till_x INSERT ON daily_log WHEN (select count(*) from daily_log)>5000 BEGIN DELETE FROM daily_log WHERE daily_log._id IN  (SELECT daily_log._id FROM daily_log ORDER BY daily_log._id limit (select count(*) -5000 from daily_log)); END;");

    }

    /**
     * Any version change discards all stored data: the seven tables are dropped and onCreate
     * rebuilds them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS hourly_records");
        db.execSQL("DROP TABLE IF EXISTS daily_records");
        db.execSQL("DROP TABLE IF EXISTS monthly_records");
        db.execSQL("DROP TABLE IF EXISTS weekly_records");
        // Dropping daily_log also drops its trimming trigger, so onCreate can create it again
        // without a name clash.
        db.execSQL("DROP TABLE IF EXISTS daily_log");
        db.execSQL("DROP TABLE IF EXISTS fall_records");
        db.execSQL("DROP TABLE IF EXISTS fall_risk_records");

        onCreate(db);
    }

    /**
     * Utility methods for column value extraction from the cursor
     */

    public static String readAdlsJson(Cursor cursor) {
        // The column name contains a slash. baseValues writes it quoted, since insert and replace
        // put the key into their SQL as it is; the cursor names the column without the quotes.
        return cursor.getString(cursor.getColumnIndexOrThrow(
                "raw/adls"));
    }

    /**
     * Each reader looks its column up by name and throws IllegalArgumentException if the cursor
     * lacks it; the cursor must already be on a row.
     */
    public static int readHour(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndexOrThrow("hour"));
    }

    public static int readDay(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndexOrThrow("day"));
    }

    public static int readMonth(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndexOrThrow("month"));
    }

    public static int readYear(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndexOrThrow("year"));
    }

    public static String readCategory(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("category"));
    }

    public static String readRisk(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("risk"));
    }

    /**
     * Unlike the other readers, returns null instead of throwing when the result has no _id
     * column.
     */
    public static Long readId(Cursor cursor) {
        if (cursor.getColumnIndex("_id")==-1) return null;
        return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }

    /**
     * Fills the columns shared by date-keyed records. getId must return a non-null string, since
     * equals is called on it. The string "null" counts as no id, so the row gets a new
     * autoincrement id; any other id is written, so a replace overwrites that same row.
     */
    private static ContentValues baseValues(MoverRecord data) {
            ContentValues values = new ContentValues();

            String id = data.getId();

            if (!id.equals("null"))
                values.put("_id", id);

            values.put("\"raw/adls\"", data.getADLsJSON());
            values.put("month", data.getMonth());
            values.put("year", data.getYear());
            return values;
    }


    /**
     * Utility methods to transfer data to Database
     */
    public static ContentValues hourlyValues(IHourlyRecord data) {
        // Adds hour and day; with month and year from baseValues they complete the table's unique
        // key.
        ContentValues values = baseValues(data);

        values.put("day", data.getDay());
        values.put("hour", data.getHour());
        return values;
    }
    public static ContentValues dailyValues(DailyGoal data) {
        ContentValues values = baseValues((MoverRecord) data);

        values.put("day", data.getDay());
        return values;
    }

    public static ContentValues monthlyValues(PeriodRecord data) {
        ContentValues values = baseValues((MoverRecord) data);
        // Writes the category's name field, so the category must be set before this call, as the
        // store does just before replacing; a null category throws here.
        values.put("category", data.getCategory().name);
        return values;
    }

    public static ContentValues weeklyValues(IWeeklyRecord data) {
        ContentValues values = baseValues((MoverRecord) data);
        values.put("day", data.getFirstDayOfWeek());
        values.put("category", data.getCategory().name);

        return values;
    }

    /**
     * Builds one daily_log row: start and end times in milliseconds, stance and activity through
     * toString, and the label as additional info.
     */
    public static ContentValues activityValues(ActivityRecord data) {

        ContentValues values = new ContentValues();

        String id = data.getId();

        if (!id.equals("null"))
            values.put("_id", id);

        values.put("start_time", data.getStartMillis());
        values.put("end_time", data.getEndMillis());
        values.put("stance", data.getStance().toString());
        values.put("activity", data.getActivity().toString());
        values.put("additional_info", data.getLabel());
        return values;
    }


    /**
     * No _id is set, so an existing row for the date is replaced through the UNIQUE(day, month,
     * year) constraint rather than by id.
     */
    public static ContentValues fallRiskValues(FallRiskRecord data) {
        ContentValues values = new ContentValues();

        values.put("risk", data.getRiskJSON());
        values.put("day", data.getDay());
        values.put("month", data.getMonth());
        values.put("year", data.getYear());

        return values;
    }


    /**
     * Default constructor: without a context or name the database is kept in memory.
     */
    protected DatabaseHelper() {
        super(null, null, null, 1);
    }

}
