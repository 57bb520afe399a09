package pt.fraunhofer.agenda.domain.event;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * An RFC 5545 recurrence rule, the value of an event's RRULE, e.g. "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,FR".
 * parse checks each part and keeps it; toString writes the parts in a fixed order, so a rule written
 * by toString is read back the same. occurrences expands the rule from an event start in the default
 * time zone, honouring FREQ (DAILY and longer), INTERVAL, COUNT, UNTIL, BYMONTH, BYMONTHDAY and BYDAY.
 */
public class EventRecurrence implements Serializable {

    public static final String DAILY = "DAILY";
    public static final String WEEKLY = "WEEKLY";
    public static final String MONTHLY = "MONTHLY";
    public static final String YEARLY = "YEARLY";

    /** Weekday codes, indexed by Calendar.DAY_OF_WEEK - 1. */
    static final List<String> WEEKDAYS = Arrays.asList("SU", "MO", "TU", "WE", "TH", "FR", "SA");

    private static final String WEEKDAY = "(SU|MO|TU|WE|TH|FR|SA)";

    /** The rule parts in the order toString writes them, each with the pattern of its value. */
    private static final String[][] PARTS = {
            {"FREQ", "SECONDLY|MINUTELY|HOURLY|DAILY|WEEKLY|MONTHLY|YEARLY"},
            {"UNTIL", "\\d{8}(T\\d{6}Z?)?"},
            {"COUNT", "[1-9]\\d*"},
            {"INTERVAL", "[1-9]\\d*"},
            {"BYSECOND", list("\\d{1,2}")},
            {"BYMINUTE", list("\\d{1,2}")},
            {"BYHOUR", list("\\d{1,2}")},
            {"BYDAY", list("([+-]?\\d{1,2})?" + WEEKDAY)},
            {"BYMONTHDAY", list("[+-]?\\d{1,2}")},
            {"BYYEARDAY", list("[+-]?\\d{1,3}")},
            {"BYWEEKNO", list("[+-]?\\d{1,2}")},
            {"BYMONTH", list("\\d{1,2}")},
            {"BYSETPOS", list("[+-]?\\d{1,3}")},
            {"WKST", WEEKDAY}};

    private final Map<String, String> parts = new HashMap<>();

    private static String list(String item) {
        return item + "(," + item + ")*";
    }

    /**
     * Reads a rule such as "FREQ=MONTHLY;BYMONTHDAY=15", replacing what this object held.
     *
     * @throws IllegalArgumentException when a part is unknown, repeated or malformed, FREQ is
     *                                  missing, or both UNTIL and COUNT are given
     */
    public void parse(String rule) {
        parts.clear();
        for (String part : rule.toUpperCase(Locale.ROOT).split(";")) {
            String[] nameValue = part.split("=", 2);
            String pattern = patternOf(nameValue[0]);
            if (pattern == null || nameValue.length < 2 || !nameValue[1].matches(pattern)) {
                throw new IllegalArgumentException("Bad rule part \"" + part + "\" in " + rule);
            }
            if (parts.put(nameValue[0], nameValue[1]) != null) {
                throw new IllegalArgumentException("Repeated rule part " + nameValue[0] + " in " + rule);
            }
        }
        if (get("FREQ") == null || (get("UNTIL") != null && get("COUNT") != null)) {
            throw new IllegalArgumentException("Bad rule " + rule);
        }
    }

    private static String patternOf(String name) {
        for (String[] part : PARTS) {
            if (part[0].equals(name)) {
                return part[1];
            }
        }
        return null;
    }

    String get(String name) {
        return parts.get(name);
    }

    /** Sets a part; a null value removes it. */
    void set(String name, Object value) {
        if (value == null) {
            parts.remove(name);
        } else {
            parts.put(name, value.toString());
        }
    }

    int getInt(String name, int defaultValue) {
        String value = get(name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    /** The rule with the UNTIL part replaced by the given instant (any COUNT is dropped). */
    public void setUntil(long untilMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        set("COUNT", null);
        set("UNTIL", format.format(untilMillis));
    }

    /** An empty string when no part is set. */
    @Override
    public String toString() {
        StringBuilder rule = new StringBuilder();
        for (String[] part : PARTS) {
            String value = get(part[0]);
            if (value != null) {
                rule.append(rule.length() == 0 ? "" : ";").append(part[0]).append('=').append(value);
            }
        }
        return rule.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EventRecurrence && ((EventRecurrence) other).parts.equals(parts);
    }

    @Override
    public int hashCode() {
        return parts.hashCode();
    }

    /**
     * The occurrences of a series starting at dtstart that begin in [from, to), at most limit of
     * them, in ascending order. The start itself is the first occurrence.
     */
    public List<Long> occurrences(long dtstart, long from, long to, int limit) {
        List<Long> result = new ArrayList<>();
        String freq = get("FREQ");
        int field = DAILY.equals(freq) ? Calendar.DAY_OF_MONTH : WEEKLY.equals(freq) ? Calendar.WEEK_OF_YEAR
                : MONTHLY.equals(freq) ? Calendar.MONTH : YEARLY.equals(freq) ? Calendar.YEAR : -1;
        if (field < 0) {
            return result;
        }
        long until = parseUntil();
        int count = getInt("COUNT", Integer.MAX_VALUE);
        int interval = getInt("INTERVAL", 1);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(dtstart);
        int seen = 0;
        for (int period = 0; result.size() < limit; period += interval) {
            Calendar periodStart = (Calendar) start.clone();
            if (field == Calendar.WEEK_OF_YEAR) {
                periodStart.add(Calendar.DAY_OF_MONTH, 7 * period);
            } else if (field == Calendar.DAY_OF_MONTH) {
                periodStart.add(Calendar.DAY_OF_MONTH, period);
            } else {
                // Counted from the first of the month, so a start on the 31st does not slide
                periodStart.set(Calendar.DAY_OF_MONTH, 1);
                periodStart.add(field, period);
            }
            if (periodStart.getTimeInMillis() >= to && field != Calendar.WEEK_OF_YEAR
                    || periodStart.getTimeInMillis() - 7 * 24 * 3600 * 1000L >= to
                    || periodStart.getTimeInMillis()
                            - (field == Calendar.WEEK_OF_YEAR ? 7 * 24 * 3600 * 1000L : 0) > until
                    // ends rules that select no day, such as the 30th of February
                    || periodStart.get(Calendar.YEAR) > start.get(Calendar.YEAR) + 200) {
                break;
            }
            for (long time : candidates(periodStart, start, field)) {
                if (time < dtstart) {
                    continue;
                }
                if (time > until || ++seen > count || time >= to) {
                    return result;
                }
                if (time >= from && result.size() < limit) {
                    result.add(time);
                }
            }
        }
        return result;
    }

    /** The first occurrence after the given time, or -1 when the series has ended by then. */
    public long nextOccurrence(long dtstart, long after) {
        List<Long> next = occurrences(dtstart, after + 1, Long.MAX_VALUE, 1);
        return next.isEmpty() ? -1 : next.get(0);
    }

    private long parseUntil() {
        String until = get("UNTIL");
        if (until == null) {
            return Long.MAX_VALUE;
        }
        try {
            if (until.length() == 8) {
                // A date alone includes the whole of that day
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
                return format.parse(until).getTime() + 24 * 3600 * 1000L - 1;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ROOT);
            if (until.endsWith("Z")) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            return format.parse(until.substring(0, 15)).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad UNTIL " + until, e);
        }
    }

    /** The sorted times that the BY parts select in one period, at the start's time of day. */
    private List<Long> candidates(Calendar period, Calendar start, int field) {
        List<Calendar> days = new ArrayList<>();
        if (field == Calendar.DAY_OF_MONTH) {
            days.add(period);
        } else if (field == Calendar.WEEK_OF_YEAR) {
            // The week runs from Monday (or WKST) around the period's day
            Calendar day = (Calendar) period.clone();
            int weekStart = WEEKDAYS.indexOf(get("WKST") == null ? "MO" : get("WKST")) + 1;
            day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - weekStart + 7) % 7));
            for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
                if (get("BYDAY") != null || day.get(Calendar.DAY_OF_WEEK) == start.get(Calendar.DAY_OF_WEEK)) {
                    days.add((Calendar) day.clone());
                }
            }
        } else {
            List<Integer> months = new ArrayList<>();
            if (field == Calendar.YEAR && get("BYMONTH") == null) {
                months.add(start.get(Calendar.MONTH));
            } else if (field == Calendar.YEAR) {
                for (String month : get("BYMONTH").split(",")) {
                    months.add(Integer.parseInt(month) - 1);
                }
            } else {
                months.add(period.get(Calendar.MONTH));
            }
            for (int month : months) {
                Calendar day = (Calendar) period.clone();
                day.set(Calendar.MONTH, month);
                int length = day.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int dayOfMonth = 1; dayOfMonth <= length; dayOfMonth++) {
                    day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    boolean byParts = get("BYMONTHDAY") != null || get("BYDAY") != null;
                    if (byParts || dayOfMonth == start.get(Calendar.DAY_OF_MONTH)) {
                        days.add((Calendar) day.clone());
                    }
                }
            }
        }
        List<Long> times = new ArrayList<>();
        for (Calendar day : days) {
            if (matches(day, field)) {
                day.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
                day.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
                day.set(Calendar.SECOND, start.get(Calendar.SECOND));
                day.set(Calendar.MILLISECOND, start.get(Calendar.MILLISECOND));
                times.add(day.getTimeInMillis());
            }
        }
        Collections.sort(times);
        return times;
    }

    private boolean matches(Calendar day, int field) {
        if (get("BYMONTH") != null && !contains(get("BYMONTH"), day.get(Calendar.MONTH) + 1, 0)) {
            return false;
        }
        int length = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
        if (get("BYMONTHDAY") != null && !contains(get("BYMONTHDAY"), dayOfMonth, dayOfMonth - length - 1)) {
            return false;
        }
        if (get("BYDAY") == null) {
            return true;
        }
        String weekday = WEEKDAYS.get(day.get(Calendar.DAY_OF_WEEK) - 1);
        for (String byDay : get("BYDAY").split(",")) {
            if (!byDay.endsWith(weekday)) {
                continue;
            }
            String ordinal = byDay.substring(0, byDay.length() - 2).replace("+", "");
            // An ordinal counts the weekday within the month (the n-th or, negative, from the end)
            if (ordinal.isEmpty() || field == Calendar.DAY_OF_MONTH || field == Calendar.WEEK_OF_YEAR
                    || Integer.parseInt(ordinal) == (dayOfMonth + 6) / 7
                    || Integer.parseInt(ordinal) == -((length - dayOfMonth) / 7 + 1)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String list, int value, int fromEnd) {
        for (String item : list.split(",")) {
            int number = Integer.parseInt(item.replace("+", ""));
            if (number == value || number == fromEnd) {
                return true;
            }
        }
        return false;
    }
}
