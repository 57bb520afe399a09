package pt.fraunhofer.agenda.domain.utils;

import java.util.GregorianCalendar;

/**
 * Month lengths of the Gregorian calendar.
 */
public final class MonthDays {

    private MonthDays() {
    }

    /** The number of days of a month; the month is 0-based, as in java.util.Calendar. */
    public static int getDaysInMonth(int year, int zeroBasedMonth) {
        return new GregorianCalendar(year, zeroBasedMonth, 1).getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    }
}
