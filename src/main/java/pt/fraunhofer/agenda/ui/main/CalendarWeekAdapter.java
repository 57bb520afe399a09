/*
 * Feeds a ListView with one row per week of a month grid, each row holding seven day cells
 * starting on Monday. The presenter calls setCalendar to build the weeks, applyWeeks to publish
 * them, and then notifies the list. getView binds each Day to its cell, tags the cell with it and
 * attaches one shared touch listener. A touch highlights the cell and its shown neighbours, and
 * releasing it starts AgendaDaySelectionZoomInActivity with their Days. Neighbours are found by
 * scanning the rows the ListView currently shows, so only on-screen cells can join a selection.
 */
package pt.fraunhofer.agenda.ui.main;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.agenda.R;
import pt.fraunhofer.agenda.domain.pojo.Day;

public class CalendarWeekAdapter extends BaseAdapter {
    /**
     * Index i is the i-th column of a week row and matches index i of each Day[] and of
     * dayTextIds.
     */
    private final int[] dayContainerIds = {R.id.day0_container, R.id.day1_container, R.id.day2_container,
            R.id.day3_container, R.id.day4_container, R.id.day5_container, R.id.day6_container};
    private final int[] dayTextIds = {R.id.day0, R.id.day1, R.id.day2,
            R.id.day3, R.id.day4, R.id.day5, R.id.day6};
    /**
     * Weeks the list currently shows; starts empty, so getCount is 0 until the first applyWeeks.
     */
    private ArrayList<Day[]> displayedWeeks = new ArrayList<>();
    /**
     * Weeks built by setCalendar that stay hidden until applyWeeks moves the reference into
     * displayedWeeks.
     */
    private ArrayList<Day[]> weeks;
    private final CalendarPresenter presenter;
    private final ListView listView;
    private final View.OnTouchListener dayTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event marks the Day touched and recomputes the neighbour set; only down, up
            // and cancel are consumed, so other actions such as moves return false and leave the
            // Day marked.
            boolean consumed = false;
            int action = event.getAction();
            Day day = (Day) v.getTag();
            day.setTouched(true);
            Iterable<View> selections = getNeighbourViews(v);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    DayViewStyler.applyDayState(v, day, true);
                    DayViewStyler.applySelectionToAll(selections, true);
                    consumed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    DayViewStyler.applyDayState(v, day, false);
                    DayViewStyler.applySelectionToAll(selections, false);
                    day.setTouched(false);
                    // Release clears the highlight and then opens the zoom-in screen with the
                    // neighbour set computed for this event.
                    openDaySelection(v, selections);
                    consumed = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    DayViewStyler.applyDayState(v, day, false);
                    DayViewStyler.applySelectionToAll(selections, false);
                    day.setTouched(false);
                    consumed = true;
                    break;
            }
            return consumed;
        }
    };

    public CalendarWeekAdapter(CalendarPresenter presenter, ListView listView) {
        this.presenter = presenter;
        this.listView = listView;
    }

    public void setCalendar(Calendar calendar) {
        weeks = buildWeeks(calendar);
    }

    public void applyWeeks() {
        displayedWeeks = weeks;
        presenter.onWeeksApplied();
    }

    @Override
    public int getCount() {
        return displayedWeeks.size();
    }

    @Override
    public Object getItem(int i) {
        return displayedWeeks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Day[] days = displayedWeeks.get(i);
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.agenda_fragment_week, viewGroup, false);
        }
        // Height is set on every bind, recycled rows included, so each row follows the presenter's
        // width-based height.
        view.getLayoutParams().height = presenter.getRowHeight();
        LinearLayout container;
        TextView dayText;
        for (int index = 0; index < days.length; index++) {
            Day day = days[index];
            // The Day objects are changed at bind time: weekday name, edge flags and week index
            // come from the column and row here, and getNeighbourViews depends on these edge
            // flags.
            day.setWeekdayName(presenter.getWeekdayName(index));
            if (index == 0) {
                day.setFirstOfWeek(true);
            } else if (index == days.length - 1) {
                day.setLastOfWeek(true);
            }
            day.setWeekIndex(i);
            container = view.findViewById(dayContainerIds[index]);
            dayText = view.findViewById(dayTextIds[index]);
            dayText.setText(String.valueOf(day.getDay()));
            day.setDayView(dayText);
            // The touch listener, findDayView and toDays all read the Day back from this tag.
            container.setTag(day);
            container.setOnTouchListener(dayTouchListener);
            DayViewStyler.applyDayState(container, day, false);
        }
        return view;
    }

    /**
     * Builds the Monday-first weeks for calendar's month. The first week is padded with the
     * previous month's last days, then full weeks follow, and the final week is padded with the
     * next month's first days. Months in each Day are zero-based like Calendar.MONTH, and the
     * today flag is only set when calendar's month is the current one.
     */
    private ArrayList<Day[]> buildWeeks(Calendar calendar) {
        Calendar month = (Calendar) calendar.clone();
        ArrayList<Day[]> weeks = new ArrayList<>();
        int curMonth = month.get(Calendar.MONTH);
        int curYear = month.get(Calendar.YEAR);
        Calendar today = Calendar.getInstance();
        int todayDay = -1;
        if (month.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                month.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            todayDay = today.get(Calendar.DATE);
        }
        int daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);

        // DATE 0 rolls back to the previous month's last day, and its DAY_OF_WEEK minus 1 is the
        // count of leading cells; e.g. Sunday (1) gives 0, so a month starting on Monday has no
        // padding.
        month.set(Calendar.DATE, 0);
        int emptyDays = month.get(Calendar.DAY_OF_WEEK) - 1;
        if (emptyDays == -1)
            emptyDays = 6;
        // The extra step back leaves prevEndDay one short of the previous month's length, and the
        // + 1 here and in date cancel that. Example: a 31-day previous month with 2 empty cells
        // gives prevEndDay 30, skippedPrevDays 29, and dates 30 and 31.
        month.add(Calendar.DAY_OF_MONTH, -1);
        int prevEndDay = month.get(Calendar.DAY_OF_MONTH);
        int skippedPrevDays = prevEndDay - emptyDays + 1;
        Day[] week = new Day[7];
        for (int i = 0; i < emptyDays; i++) {
            int date = skippedPrevDays + i + 1;
            int m = curMonth - 1;
            if (m < 0)
                m = 11;
            boolean inbox = presenter.hasEvents(date, m);
            // Padding days belong to the previous month, which for January is December of the year
            // before.
            Day day = new Day(date, m, curMonth - 1 < 0 ? curYear - 1 : curYear, false, false, inbox);
            week[i] = day;
        }
        int actualEndDay = 0;
        for (int i = emptyDays; i < 7; i++) {
            actualEndDay++;
            boolean inbox = presenter.hasEvents(actualEndDay, curMonth);
            Day day = new Day(actualEndDay, curMonth, curYear, true, todayDay == actualEndDay, inbox);
            week[i] = day;
        }
        weeks.add(week);

        // Remaining days of the month, padded with days of the next month to complete the last week
        week = new Day[7];
        // Runs while days of the month remain or a week is part filled. In a 31-day month,
        // actualEndDay 30 gives the 31st with rel 0, and 31 gives the next month's 1st with rel 1.
        // Example: a 30-day month starting on Saturday puts 1-2 in the first week, then fills 3-9
        // through 24-30 and stops at i 0, five weeks in all.
        for (int i = 0; actualEndDay < daysInMonth || i != 0; i++) {
            int date = actualEndDay % daysInMonth + 1;
            int rel = actualEndDay / daysInMonth;
            int m = rel == 0 ? curMonth : curMonth + 1;
            if (m == 12)
                m = 0;
            boolean inbox = presenter.hasEvents(date, m);
            Day day = new Day(date, m,
                    rel == 0 || curMonth + 1 != 12 ? curYear : curYear + 1,
                    rel == 0, todayDay == actualEndDay + 1, inbox);
            actualEndDay++;
            week[i] = day;
            if (i == 6) {
                weeks.add(week);
                week = new Day[7];
                // After the loop increment i is 0, which starts a new week; the loop can only stop
                // with i at 0, so no part-filled week is left unadded.
                i = -1;
            }
        }
        return weeks;
    }

    // Collects the touched cell together with its visible neighbours one day and about one week away.
    private Iterable<View> getNeighbourViews(View view) {
        List<View> childViews = new ArrayList<>();
        Day day = (Day) view.getTag();
        // The presenter's month is cloned only to get a Calendar that is then filled with this
        // Day's year, month and date.
        Calendar day1 = (Calendar) presenter.getMonth().clone();
        day1.set(Calendar.YEAR, day.getYear());
        day1.set(Calendar.MONTH, day.getMonth());
        day1.set(Calendar.DATE, day.getDay());
        day1.set(Calendar.MINUTE, 0);
        day1.set(Calendar.HOUR, 0);
        day1.set(Calendar.SECOND, 0);
        day1.set(Calendar.MILLISECOND, 0);
        Calendar cal;
        View cur;

        // Offsets -8, -7 and -6 are the row above, -1 and +1 the same row, and +6, +7 and +8 the
        // row below in a seven-column grid; they are added in that order with the touched cell in
        // the middle.
        cal = (Calendar) day1.clone();
        cal.add(Calendar.DATE, -8);
        // This Day's first-of-week flag goes in as skipLastOfWeek and its last-of-week flag as
        // skipFirstOfWeek, so edge cells skip dates that wrap to the far column. For example, -1
        // from a Monday is the Sunday that ends the row above.
        cur = findDayView(cal.get(Calendar.DATE), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), day.isFirstOfWeek(), day.isLastOfWeek());
        if (cur != null)
            childViews.add(cur);

        cal = (Calendar) day1.clone();
        cal.add(Calendar.DATE, -7);
        cur = findDayView(cal.get(Calendar.DATE), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), day.isFirstOfWeek(), day.isLastOfWeek());
        if (cur != null)
            childViews.add(cur);

        cal = (Calendar) day1.clone();
        cal.add(Calendar.DATE, -6);
        cur = findDayView(cal.get(Calendar.DATE), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), day.isFirstOfWeek(), day.isLastOfWeek());
        if (cur != null)
            childViews.add(cur);

        cal = (Calendar) day1.clone();
        cal.add(Calendar.DATE, -1);
        cur = findDayView(cal.get(Calendar.DATE), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), day.isFirstOfWeek(), day.isLastOfWeek());
        if (cur != null)
            childViews.add(cur);
        childViews.add(view);
        cal = (Calendar) day1.clone();
        cal.add(Calendar.DATE, 1);
        cur = findDayView(cal.get(Calendar.DATE), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), day.isFirstOfWeek(), day.isLastOfWeek());
        if (cur != null)
            childViews.add(cur);
        cal = (Calendar) day1.clone();
        cal.add(Calendar.DATE, 6);
        cur = findDayView(cal.get(Calendar.DATE), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), day.isFirstOfWeek(), day.isLastOfWeek());
        if (cur != null)
            childViews.add(cur);
        cal = (Calendar) day1.clone();
        cal.add(Calendar.DATE, 7);
        cur = findDayView(cal.get(Calendar.DATE), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), day.isFirstOfWeek(), day.isLastOfWeek());
        if (cur != null)
            childViews.add(cur);
        cal = (Calendar) day1.clone();
        cal.add(Calendar.DATE, 8);
        cur = findDayView(cal.get(Calendar.DATE), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), day.isFirstOfWeek(), day.isLastOfWeek());
        if (cur != null)
            childViews.add(cur);
        return childViews;
    }

    // Finds the visible cell for the given date, optionally skipping cells on the opposite edge of a week.
    private View findDayView(int day, int month, int year, boolean skipLastOfWeek, boolean skipFirstOfWeek) {
        View cur = null;
        ViewGroup row;
        int i, j;
        // Returns the first shown cell whose Day matches the date and edge filters, or null when
        // that row is out of view or the cell is filtered; children that are not LinearLayouts are
        // skipped.
        for (i = 0; i < listView.getChildCount(); i++) {
            cur = listView.getChildAt(i);
            if (!(cur instanceof LinearLayout))
                continue;
            row = (LinearLayout) cur;
            for (j = 0; j < row.getChildCount(); j++) {
                cur = row.getChildAt(j);
                if (!(cur instanceof LinearLayout))
                    continue;
                // Each LinearLayout cell is expected to hold the Day tag set in getView.
                Day curDay = (Day) cur.getTag();
                if (
                        curDay.getDay() == day &&
                                curDay.getMonth() == month &&
                                curDay.getYear() == year &&
                                (!skipLastOfWeek || !curDay.isLastOfWeek()) &&
                                (!skipFirstOfWeek || !curDay.isFirstOfWeek()))
                    return cur;
            }
        }
        return null;
    }

    private void openDaySelection(View v, Iterable<View> selections) {
        ArrayList<Day> days = toDays(selections);
        Intent intent = new Intent(v.getContext(), AgendaDaySelectionZoomInActivity.class);
        // Carries the presenter's month time, the touched Day and all selected Days in neighbour
        // order; Day goes into a Parcelable list extra.
        intent.putExtra("pt.fraunhofer.agenda.CURRENT_DATE_TIME_IN_MILLIS_KEY", presenter.getMonth().getTimeInMillis());
        intent.putExtra("pt.fraunhofer.agenda.SELECTED_DAY_KEY", (Day) v.getTag());
        intent.putParcelableArrayListExtra("pt.fraunhofer.agenda.DAYS_KEY", days);
        v.getContext().startActivity(intent);
    }

    private ArrayList<Day> toDays(Iterable<View> selections) {
        ArrayList<Day> days = new ArrayList<>();
        for (View view : selections) {
            days.add((Day) view.getTag());
        }
        return days;
    }
}
