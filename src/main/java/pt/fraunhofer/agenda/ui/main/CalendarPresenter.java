/*
 * Drives a month calendar grid from a Calendar set to the 1st of the shown month. Each refresh or
 * month change starts a background task that asks the store which days in the Monday-first grid
 * range have appointments. When it finishes, the task stores that result and then tells the view's
 * week adapter to rebuild, because building the weeks reads hasEvents. The adapter's applyWeeks
 * calls back onWeeksApplied, and the view also receives the routing for the day, week, month and
 * new-appointment choices.
 */
package pt.fraunhofer.agenda.ui.main;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;
import android.util.SparseBooleanArray;

import java.util.Calendar;
import java.util.Locale;

import pt.fraunhofer.agenda.domain.AppointmentStore;

import static java.util.Calendar.DATE;
import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.DAY_OF_WEEK;
import static java.util.Calendar.DAY_OF_YEAR;
import static java.util.Calendar.HOUR;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MILLISECOND;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.SECOND;

public class CalendarPresenter {
    private final CalendarView view;
    private final AppointmentStore eventRepository;
    private Calendar month;
    private LoadEventsTask loadTask;
    /**
     * Days with appointments, keyed as day * 100 + (zero-based month + 1) by hasEvents; replaced
     * as a whole when a load completes, so it is empty until the first load.
     */
    private SparseBooleanArray eventDays = new SparseBooleanArray();

    public CalendarPresenter(CalendarView view, AppointmentStore eventRepository) {
        this.view = view;
        this.eventRepository = eventRepository;
        // Nothing is loaded here; refresh must be called before eventDays and the week adapter
        // hold any data.
        initMonth();
    }

    public void refresh() {
        loadEvents();
    }

    public void cancelLoading() {
        // Only a task in the RUNNING state is cancelled; a task still PENDING goes on to run.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadTask.cancel(true);
    }

    private void initMonth() {
        month = Calendar.getInstance();
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.HOUR, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        month.set(Calendar.DATE, 1);
    }

    public Calendar getMonth() {
        return month;
    }

    public void nextMonth() {
        month.add(Calendar.MONTH, 1);
        loadEvents();
    }

    public void previousMonth() {
        month.add(Calendar.MONTH, -1);
        loadEvents();
    }

    public void onWeeksApplied() {
        if (month.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) &&
                month.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            view.scrollToToday();
        }
    }

    public int getRowHeight() {
        // Each row is a fifth of the view width minus 3, e.g. width 1080 gives 216 - 3 = 213.
        return (int) Math.floor(view.getViewWidth() / 5) - 3;
    }

    private void loadEvents() {
        // A running load is cancelled so that its onPostExecute, which AsyncTask skips after
        // cancel, cannot overwrite the results for a newer month.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadTask.cancel(true);
        loadTask = new LoadEventsTask();
        // From Honeycomb on, the thread pool executor is named so the load does not queue behind
        // other AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            loadTask.execute();
    }

    public String getWeekdayName(int dayOfWeek) {
        return view.getWeekdayLabel(dayOfWeek);
    }

    /**
     * The key is the two-digit day followed by the two-digit one-based month, e.g. day 5, month 2
     * (March) gives "0503" = 503; the year plays no part, so the same date in another year maps to
     * the same key.
     */
    public boolean hasEvents(int day, int month) {
        return eventDays.get(Integer.parseInt(
                String.format(Locale.getDefault(), "%02d", day) +
                        String.format(Locale.getDefault(), "%02d", month + 1)));
    }

    public void onViewModeSelected(int position) {
        // Position 0 opens a new appointment at today's midnight; 1 to 3 open the day, week or
        // month screen; any other position does nothing.
        switch (position) {
            case 0:
                Calendar now = Calendar.getInstance();
                now.set(HOUR_OF_DAY, 0);
                now.set(MINUTE, 0);
                now.set(SECOND, 0);
                now.set(MILLISECOND, 0);
                long millis = now.getTimeInMillis();
                view.openNewAppointment(millis);
                break;
            default:
                Calendar cal;
                // The current month opens at today; any other month opens at the presenter's own
                // month instance, its 1st, passed without copying.
                if (getMonth().get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) &&
                        getMonth().get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))
                    cal = Calendar.getInstance();
                else
                    cal = getMonth();
                if (position == 1)
                    view.showDay(cal);
                else if (position == 2)
                    view.showWeek(cal);
                else if (position == 3)
                    view.showMonth(cal);
                break;
        }
    }

    /**
     * Spans the grid shown for cal's month by stepping back from the 1st to the Monday on or
     * before it (Sunday maps to offset 6), then forward in whole weeks. Example: a 31-day month
     * starting on Wednesday has offset 2 and extraWeek = 33 / 7 = 4, so the end is (4 + 1) * 7 =
     * 35 days after the start Monday. The end's time fields are then raised to their maxima
     * through the 12-hour HOUR field.
     */
    private Pair<Long, Long> getMonthRange(Calendar cal) {
        Calendar cal1 = (Calendar) cal.clone();
        cal1.set(DATE, 1);
        cal1.set(HOUR_OF_DAY, 0);
        cal1.set(MINUTE, 0);
        cal1.set(SECOND, 0);
        cal1.set(MILLISECOND, 0);
        int maxDay = cal1.getActualMaximum(DAY_OF_MONTH);
        int dayOfWeek = cal1.get(DAY_OF_WEEK) - 2;
        if (dayOfWeek == -1)
            dayOfWeek = 6;
        cal1.add(DAY_OF_YEAR, dayOfWeek * -1);
        long start = cal1.getTimeInMillis();
        Calendar cal2 = (Calendar) cal1.clone();
        int extraWeek = (maxDay + dayOfWeek) / 7;
        cal2.add(DAY_OF_YEAR, (extraWeek + (extraWeek == 0 ? 0 : 1)) * 7);
        cal2.set(SECOND, cal.getActualMaximum(SECOND));
        cal2.set(MINUTE, cal.getActualMaximum(MINUTE));
        cal2.set(HOUR, cal.getActualMaximum(HOUR));
        cal2.set(MILLISECOND, cal.getActualMaximum(MILLISECOND));
        long end = cal2.getTimeInMillis();
        return new Pair<>(start, end);
    }

    private class LoadEventsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Snapshot of month taken when the task is created, so later nextMonth or previousMonth
         * calls do not change the range this task queries.
         */
        private final Calendar target = (Calendar) month.clone();
        private SparseBooleanArray loaded;

        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled())
                loadEventsFor(target);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // eventDays must be replaced before the rebuild because buildWeeks calls hasEvents for
            // every cell; the rebuild uses the presenter's current month field, and applyWeeks
            // triggers onWeeksApplied before the list is notified.
            eventDays = loaded;
            view.getWeekAdapter().setCalendar(month);
            view.getWeekAdapter().applyWeeks();
            view.getWeekAdapter().notifyDataSetChanged();
        }

        private void loadEventsFor(Calendar cal) {
            Pair<Long, Long> range = getMonthRange(cal);
            long start = range.first;
            long end = range.second;
            loaded = eventRepository.getEventDays(start, end);
        }
    }
}
