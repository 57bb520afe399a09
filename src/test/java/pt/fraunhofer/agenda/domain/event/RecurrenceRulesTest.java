package pt.fraunhofer.agenda.domain.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.agenda.domain.utils.EventProjections;
import pt.fraunhofer.agenda.domain.utils.RecurrencePresets;

@RunWith(RobolectricTestRunner.class)
public class RecurrenceRulesTest {

    private static EventRecurrence parse(String rule) {
        EventRecurrence recurrence = new EventRecurrence();
        recurrence.parse(rule);
        return recurrence;
    }

    private static long time(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    private static List<String> days(String rule, long start, int count) {
        List<String> days = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for (long occurrence : parse(rule).occurrences(start, start, Long.MAX_VALUE, count)) {
            calendar.setTimeInMillis(occurrence);
            days.add(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                    + calendar.get(Calendar.DAY_OF_MONTH) + "@" + calendar.get(Calendar.HOUR_OF_DAY));
        }
        return days;
    }

    @Test
    public void aWrittenRuleIsReadBackTheSame() {
        for (String rule : new String[]{"FREQ=DAILY", "FREQ=WEEKLY;INTERVAL=2", "FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR",
                "FREQ=MONTHLY;INTERVAL=12;BYMONTHDAY=15", "FREQ=MONTHLY;UNTIL=20250301T000000Z;BYDAY=2TU,-1FR",
                "FREQ=YEARLY;COUNT=3;BYMONTH=2,8;BYSETPOS=-1;WKST=SU"}) {
            assertEquals(rule, parse(rule).toString());
            assertEquals(parse(rule), parse(parse(rule).toString()));
        }
        // Parts come back in the written order, whatever order they were read in
        assertEquals("FREQ=WEEKLY;INTERVAL=3;BYDAY=MO", parse("byday=MO;INTERVAL=3;FREQ=WEEKLY").toString());
    }

    @Test
    public void malformedRulesAreRefused() {
        for (String rule : new String[]{"", "INTERVAL=2", "FREQ=FORTNIGHTLY", "FREQ=DAILY;FREQ=WEEKLY",
                "FREQ=DAILY;COUNT=2;UNTIL=20250101", "FREQ=DAILY;INTERVAL=0", "FREQ=WEEKLY;BYDAY=XX",
                "FREQ=DAILY;COLOR=red", "FREQ=DAILY;INTERVAL"}) {
            try {
                parse(rule);
                fail(rule);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }

    @Test
    public void rulesExpandFromTheStart() {
        assertEquals(Arrays.asList("2024-1-31@9", "2024-3-31@9", "2024-5-31@9"),
                days("FREQ=MONTHLY", time(2024, 1, 31, 9), 3));
        assertEquals(Arrays.asList("2024-1-5@8", "2024-1-8@8", "2024-1-9@8"),
                days("FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR", time(2024, 1, 5, 8), 3));
        assertEquals(Arrays.asList("2024-1-10@8", "2024-1-24@8"),
                days("FREQ=WEEKLY;INTERVAL=2;UNTIL=20240130T000000Z", time(2024, 1, 10, 8), 10));
        assertEquals(Arrays.asList("2024-2-29@7", "2028-2-29@7"), days("FREQ=YEARLY", time(2024, 2, 29, 7), 2));
        assertEquals(Arrays.asList("2024-1-9@10", "2024-1-26@10", "2024-2-13@10"),
                days("FREQ=MONTHLY;COUNT=3;BYDAY=2TU,-1FR", time(2024, 1, 1, 10), 10));
        assertEquals(Arrays.asList("2024-1-15@9", "2024-4-15@9"),
                days("FREQ=MONTHLY;INTERVAL=3;BYMONTHDAY=15", time(2024, 1, 15, 9), 2));
        // A rule that selects no day ends instead of looping
        assertEquals(new ArrayList<String>(), days("FREQ=YEARLY;BYMONTH=2;BYMONTHDAY=30", time(2024, 1, 1, 9), 1));
    }

    @Test
    public void aWeeklyRuleKeepsTheDaysOfItsLastWeekBeforeItsEnd() {
        // Mondays and Fridays from Friday the 5th until Tuesday the 16th: Monday the 15th is the last
        assertEquals(Arrays.asList("2024-1-5@8", "2024-1-8@8", "2024-1-12@8", "2024-1-15@8"),
                days("FREQ=WEEKLY;UNTIL=20240116T000000Z;BYDAY=MO,FR", time(2024, 1, 5, 8), 10));
    }

    @Test
    public void theNextRepetitionFollowsTheRuleAndEnds() {
        EventModel medication = new EventModel();
        medication.mStart = time(2024, 3, 1, 9);
        medication.mRrule = "FREQ=DAILY;COUNT=2";
        assertEquals(time(2024, 3, 2, 9), medication.getNextRepetitionDate(time(2024, 3, 1, 9)));
        assertEquals(-1, medication.getNextRepetitionDate(time(2024, 3, 2, 9)));
        medication.mRrule = "";
        assertEquals(-1, medication.getNextRepetitionDate(time(2024, 3, 1, 9)));
    }

    @Test
    public void everyPresetReadsBackAsItself() {
        EventProjections.MONTHLY_DAY.dayOfMonth = 15;
        EventProjections.YEARLY_NUMBER.dayOfMonth = 15;
        // The editor also sets a day on WEEKDAYS, which its rule does not carry
        EventProjections.WEEKDAYS.dayOfMonth = 15;
        RecurrencePresets.MONTHLY.dayOfMonth = 31;
        RecurrenceModel[] presets = {EventProjections.DAILY, EventProjections.WEEKLY, EventProjections.BI_WEEKLY,
                EventProjections.TRI_WEEKLY, EventProjections.MONTHLY, EventProjections.QUARTERLY,
                EventProjections.YEARLY_DATE, EventProjections.WEEKDAYS, EventProjections.MONTHLY_DAY,
                EventProjections.YEARLY_NUMBER, RecurrencePresets.MONTHLY};
        String[] rules = {"FREQ=DAILY", "FREQ=WEEKLY", "FREQ=WEEKLY;INTERVAL=2", "FREQ=WEEKLY;INTERVAL=3",
                "FREQ=MONTHLY", "FREQ=MONTHLY;INTERVAL=3", "FREQ=YEARLY", "FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR",
                "FREQ=MONTHLY;BYMONTHDAY=15", "FREQ=MONTHLY;INTERVAL=12;BYMONTHDAY=15", "FREQ=MONTHLY;BYMONTHDAY=31"};
        for (int i = 0; i < presets.length; i++) {
            EventRecurrence recurrence = new EventRecurrence();
            RecurrenceModel.toEventRecurrence(presets[i], recurrence);
            assertEquals(rules[i], recurrence.toString());
            RecurrenceModel read = new RecurrenceModel(RecurrenceModel.NONE);
            RecurrenceModel.fromEventRecurrence(parse(recurrence.toString()), read);
            assertEquals(rules[i], presets[i], read);
        }
        assertSame(EventProjections.NO_RECURRENCE, EventProjections.NEVER);
        // A rule no preset describes leaves the model unmatched
        RecurrenceModel other = new RecurrenceModel(RecurrenceModel.NONE);
        RecurrenceModel.fromEventRecurrence(parse("FREQ=MONTHLY;BYDAY=2TU"), other);
        assertEquals(RecurrenceModel.NONE, other.type);
    }
}
