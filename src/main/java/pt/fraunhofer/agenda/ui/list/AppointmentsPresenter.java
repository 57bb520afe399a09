/*
 * Computes the time range of a day, week or month view, loads that range's appointments from the
 * store on a background task and tells the view which state and list to show. currentDate holds
 * the start of the shown period, while selectedDate remembers the day to return to, so switching
 * view type recentres on it. Each reload runs the range calculation, the navigator update, the
 * title update and then the load, in that order, since the navigator date comes from the range
 * step; only the newest load may deliver.
 */
package pt.fraunhofer.agenda.ui.list;

import android.os.AsyncTask;
import android.os.Build;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.agenda.domain.AppointmentStore;
import pt.fraunhofer.agenda.domain.event.EventModelAppointment;

/**
 * View types: 353 day, 707 week, 657 month.
 * Reload causes: -1 and 1 move the date one period back or forward, any other value keeps the
 * selected date; 6 also leaves the date navigator unchanged.
 */
public class AppointmentsPresenter {
    private final AppointmentListView view;
    private final AppointmentStore repository;
    private LoadAppointmentsTask loadTask;

    private long rangeStart = 0;
    private long rangeEnd = 0;

    private Calendar currentDate;
    private Calendar selectedDate;
    private int viewType;
    /**
     * Set by the constructor so the first onStart, which follows the constructor's own load, does
     * not query the store a second time.
     */
    private boolean ignoreResume = false;


    public AppointmentsPresenter(AppointmentListView view, Calendar calendar, int viewType, AppointmentStore repository) {
        ignoreResume = true;
        this.view = view;
        this.currentDate = calendar;
        // truncateTime changes the given Calendar in place, so the caller's calendar is also moved
        // to midnight.
        this.currentDate = truncateTime(currentDate);
        this.selectedDate = (Calendar) currentDate.clone();
        this.viewType = viewType;
        this.repository = repository;
        // The initial load keeps the selected date as it is and pushes it to the navigator.
        reload(5);
    }

    public void cancelLoading() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    public void onStart() {
        if (ignoreResume) {
            ignoreResume = false;
        } else {
            reload(6);
        }
    }

    public void next() {
        updateRange(1);
        startLoading();
    }

    public void previous() {
        updateRange(-1);
        startLoading();
    }

    public void addAppointment() {
        long timeInMillis = selectedTimeMillis();
        view.openNewAppointment(timeInMillis);
    }

    public void showDayView() {
        if (viewType == 353) {
            reload(6);
        } else {
            viewType = 353;
            // Cause 4 recentres the new view type on the remembered selected day and updates the
            // navigator; picking the type already shown only reloads.
            reload(4);
        }
        updateTitle();
    }

    public void showWeekView() {
        if (viewType == 707) {
            reload(6);
        } else {
            viewType = 707;
            reload(4);
        }
        updateTitle();
    }

    public void showMonthView() {
        if (viewType == 657) {
            reload(6);
        } else {
            viewType = 657;
            reload(4);
        }
        updateTitle();
    }

    private void reload(int cause) {
        updateRange(cause);
        notifyView(cause);
        updateTitle();
        startLoading();
    }

    /**
     * Only arrow moves change selectedDate; week and month views start from it but shift
     * currentDate to the period start, so going from a Wednesday in day view to week view and back
     * shows that Wednesday again. After an arrow move in week or month view, the selected day
     * becomes that period's first day.
     */
    private void updateRange(int cause) {
        currentDate = truncateTime(currentDate);
        if (viewType == 353) {
            if (cause == -1 || cause == 1) {
                currentDate.add(Calendar.DATE, cause);
                selectedDate = (Calendar) currentDate.clone();
            } else {
                currentDate = (Calendar) selectedDate.clone();
            }
            rangeStart = currentDate.getTimeInMillis();
            rangeEnd = endAfter(Calendar.DATE, 1);
        } else if (viewType == 707) {
            if (cause == -1 || cause == 1) {
                int daysCount7 = (int) TimeUnit.DAYS.toDays(7);
                currentDate.add(Calendar.DATE, cause * daysCount7);
                selectedDate = (Calendar) currentDate.clone();
            } else {
                currentDate = (Calendar) selectedDate.clone();
            }
            // Example: Wednesday has DAY_OF_WEEK 4, so the step below adds 2 - 4 = -2 days and
            // lands on Monday.
            int dow = currentDate.get(Calendar.DAY_OF_WEEK);
            // Move to the Monday of the week; a Sunday goes back six days
            currentDate.add(Calendar.DATE, dow > 1 ? 2 - currentDate.get(Calendar.DAY_OF_WEEK) : -6);
            rangeStart = currentDate.getTimeInMillis();
            // The span is counted in calendar days: it ends at the following Monday's midnight.
            rangeEnd = endAfter(Calendar.DATE, 7);
        } else {
            if (cause == -1 || cause == 1) {
                currentDate.add(Calendar.MONTH, cause);
                selectedDate = (Calendar) currentDate.clone();
            } else {
                currentDate = (Calendar) selectedDate.clone();
            }
            currentDate.set(Calendar.DAY_OF_MONTH, 1);
            // Example: a selected 20 March gives a range from 1 March 00:00 up to 1 April 00:00.
            rangeStart = currentDate.getTimeInMillis();
            // The range ends at midnight on the first day of the following month.
            rangeEnd = endAfter(Calendar.MONTH, 1);
        }
    }

    /**
     * Works on a copy so currentDate stays at the period start; adding calendar fields keeps the
     * end at local midnight even on a daylight-saving day that is not 24 hours long.
     */
    private long endAfter(int field, int amount) {
        Calendar end = (Calendar) currentDate.clone();
        end.add(field, amount);
        return end.getTimeInMillis();
    }

    /**
     * Proposes the start day of a new appointment, at midnight: the shown day in day view,
     * otherwise today when it lies inside the shown range.
     */
    private long selectedTimeMillis() {
        Calendar startFrom = Calendar.getInstance();
        startFrom.set(Calendar.HOUR_OF_DAY, 0);
        startFrom.set(Calendar.MINUTE, 0);
        startFrom.set(Calendar.SECOND, 0);
        startFrom.set(Calendar.MILLISECOND, 0);
        if (viewType == 353) {
            startFrom.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH));
            startFrom.set(Calendar.MONTH, currentDate.get(Calendar.MONTH));
            startFrom.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
        } else if (startFrom.getTimeInMillis() < rangeStart || startFrom.getTimeInMillis() >= rangeEnd) {
            // Today is outside the shown week or month, so that period's first day is proposed
            startFrom.setTimeInMillis(rangeStart);
        }
        return startFrom.getTimeInMillis();
    }

    private void notifyView(int cause) {
        // Cause 6 reloads the same period, so the navigator keeps its current state.
        if (cause == 6) return;
        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH);
        int day = currentDate.get(Calendar.DAY_OF_MONTH);
        if (viewType == 353) {
            view.setDayDate(year, month, day);
        } else if (viewType == 707) {
            view.setWeekDate(year, month, day);
        } else if (viewType == 657) {
            view.setMonthDate(year, month, day);
        }
    }

    private void updateTitle() {
        if (viewType == 353) {
            view.showDayTitle();
        } else if (viewType == 707) {
            view.showWeekTitle();
        } else if (viewType == 657) {
            view.showMonthTitle();
        }
    }

    private Calendar truncateTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Cancelling the running task makes its deliverResult return early, so a slow load for an
     * older range cannot overwrite a newer one.
     */
    private void startLoading() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadAppointmentsTask();
        // From Honeycomb on, plain execute runs tasks one after another; the thread pool lets a
        // new load start without waiting for a cancelled one to finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }
    }

    private class LoadAppointmentsTask extends AsyncTask<Void, Void, List<EventModelAppointment>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppointmentsPresenter.this.view.showLoading();
        }

        @Override
        protected List<EventModelAppointment> doInBackground(Void... voids) {
            return loadAppointments();
        }

        @Override
        protected void onPostExecute(List<EventModelAppointment> appointments) {
            deliverResult(appointments);
        }

        /**
         * Runs on the background thread and reads rangeStart and rangeEnd at that moment; returns
         * null without querying when already cancelled.
         */
        protected List<EventModelAppointment> loadAppointments() {
            List<EventModelAppointment> eventList = null;
            if (!isCancelled()) {
                eventList = repository.getAppointments(rangeStart, rangeEnd);
            }
            return eventList;
        }

        protected void deliverResult(List<EventModelAppointment> events) {
            if (isCancelled()) return;
            if (events.size() == 0) {
                AppointmentsPresenter.this.view.showEmpty();
            } else {
                AppointmentsPresenter.this.view.showList();
                AppointmentsPresenter.this.view.showAppointments(events, viewType);
            }
        }
    }
}
