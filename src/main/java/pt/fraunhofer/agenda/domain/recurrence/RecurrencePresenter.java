package pt.fraunhofer.agenda.domain.recurrence;

import android.os.AsyncTask;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.agenda.domain.event.EventModel;
import pt.fraunhofer.agenda.domain.event.EventModelOmron;
import pt.fraunhofer.agenda.domain.event.EventModelQuestionnaire;
import pt.fraunhofer.agenda.domain.event.RecurrenceModel;
import pt.fraunhofer.agenda.domain.recurrence.schedules.Schedule;
import pt.fraunhofer.agenda.domain.utils.EventProjections;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Holds the reminder editing state for one questionnaire (mode 0) or measurement type (modes 1 and
 * 2). It starts a background load on construction and tracks changed, so closing can ask whether
 * to save.
 */
public class RecurrencePresenter {
    private static final String TAG = "c";
    private SaveTask saveTask;
    private RecurrenceView view;

    private final int mode;
    private final String questionnaireId;
    private ArrayList<Schedule> schedules;
    private ArrayList<String> options;
    private String selectedOption;
    private int year = -1, month = -1, day = -1;
    private int selectedIndex;
    private boolean reminderEnabled;
    private List<EventModel> events;
    private LoadTask loadTask;
    private final EventDataSource dataSource;
    private boolean changed;


    /**
     * Recurrence models, in the same order as the repetition options.
     */
    private static final RecurrenceModel[] RECURRENCE_MODELS = new RecurrenceModel[]{
            EventProjections.NEVER,
            EventProjections.DAILY,
            EventProjections.WEEKLY,
            EventProjections.BI_WEEKLY,
            EventProjections.TRI_WEEKLY,
            EventProjections.MONTHLY,
            EventProjections.QUARTERLY
    };

    public RecurrencePresenter(RecurrenceView view,
                               int rec_mode,
                               String rec_questionnaireId, EventDataSource eventDataSource) {
        this.view = view;
        this.mode = rec_mode;
        this.questionnaireId = rec_questionnaireId;
        this.dataSource = eventDataSource;

        // The date defaults to today until events arrive, so the date picker always has a value.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Shows zero schedules while loading.
        this.view.setSchedulesCount(0);
        loadTask = new LoadTask(questionnaireId);
        // From API 11 execute() runs tasks one after another; the thread pool lets this load run
        // alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }
        changed = false;
    }

    /**
     * Cancels the running load and save tasks.
     */
    public void cancelTasks() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }

    }

    /**
     * The View will ask the presenter to close itself. Asks to save the changes
     * before terminating the View if there are any.
     */
    public void close() {
        if (changed) {
            view.confirmSaveChanges();
        } else {
            view.close();
        }
    }

    /**
     * It receives the loaded events and decides the default state of the View.
     */
    private void onEventsReceived(List<EventModel> eventList) {
        AppLog.logDebugWithTag(TAG, "onEventReceived() called with: " + eventList.size() + " events");
        events = eventList;
        Calendar calendar = Calendar.getInstance();
        // Options are first built for today's day. updateDate rebuilds them with the loaded day.
        options = view.buildRepetitionOptions(calendar.get(Calendar.DAY_OF_MONTH));

        if (events.isEmpty()) {
            reminderEnabled = false;
            selectedIndex = 0;
            selectedOption = options.get(selectedIndex);
        } else {
            reminderEnabled = true;
            // The selection is found by text match, so formatEvent must produce a string exactly
            // equal to one of the options.
            selectedOption = view.formatEvent(events.get(0));
            // The options must name the loaded series' day for its text to be found among them
            calendar.setTimeInMillis(events.get(0).getEventTime());
            options = view.buildRepetitionOptions(calendar.get(Calendar.DAY_OF_MONTH));
            selectedIndex = options.indexOf(selectedOption);
            schedules = new ArrayList<>();
            for (EventModel event : events) {
                AppLog.logDebugWithTag(TAG, "onEventReceived: " + event.toString());
                // The calendar ends on the last event's time, so the start date below is taken
                // from the last event.
                calendar.setTimeInMillis(event.getEventTime());
                schedules.add(new Schedule(calendar));
            }
            view.setSchedulesCount(schedules.size());
        }
        // The fields are set before updateDate, so loading alone does not mark changed.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        view.setRepetitionLabel(options.get(selectedIndex));
        view.showContent();
        // No animation, because the view has only just appeared.
        view.setToggleState(reminderEnabled, false);

    }

    /**
     * Verifies if the schedules and the date are valid. If they are not,
     * displays a warning to the user.
     *
     * @return true if it is possible to save, false otherwise
     */
    private boolean isReminderValid() {
        // A disabled reminder always passes validation.
        if (reminderEnabled) {
            if (schedules == null || schedules.isEmpty()) {
                AppLog.logDebugWithTag(TAG, "isReminderValid: no schedules");
                view.showNoSchedulesWarning();
                return false;
            } else if (selectedIndex == 0) { //Only a non-repeating reminder is checked against the current date
                int res = compareToToday(year, month, day);
                if (res == 1) {
                    AppLog.logDebugWithTag(TAG, "isReminderValid: day in the past");
                    view.showPastDateWarning();
                    return false;
                } else if (res == 0) {
                    //If year, month and day are the same as the current time, one should verify
                    //that the first scheduled time is not in the past.
                    Calendar calendar = Calendar.getInstance();
                    Schedule now = new Schedule(calendar);
                    // A first schedule equal to the current time counts as past.
                    if (schedules.get(0).compareToSchedule(now) == -1
                            ||
                            schedules.get(0).compareToSchedule(now) == 0) {
                        AppLog.logDebugWithTag(TAG, "isReminderValid: schedule in the past");
                        view.showPastScheduleWarning();
                        return false;
                    }
                }
            }

        }
        return true;
    }

    /**
     * Toggles the reminder on or off.
     */
    public void toggleReminder() {
        // Every toggle counts as a change, even one that switches back.
        changed = true;

        reminderEnabled = !reminderEnabled;
        view.setToggleState(reminderEnabled, true);
    }

    /**
     * Shows the list of repetition options.
     */
    public void showRepetitionOptions() {
        view.showOptionDialog(options, selectedIndex);
    }

    /**
     * Opens the schedule editor.
     */
    public void openScheduleEditor() {
        view.openScheduleEditor(schedules);
    }

    /**
     * Shows the start date picker.
     */
    public void showDatePicker() {
        view.showDatePicker(year, month, day);
    }

    /**
     * Executed when the user has chosen one of the recurrence options.
     */
    public void selectRepetition(int index) {
        selectedOption = options.get(index);
        view.setRepetitionLabel(selectedOption);
        // Choosing the same option again does not mark changed.
        if (selectedIndex != index) {
            changed = true;
        }
        selectedIndex = index;
    }

    /**
     * Sets the schedules chosen in the schedule editor.
     */
    public void setSchedules(ArrayList<Schedule> newSchedules) {
        // When no schedules exist yet, any result counts as a change.
        if (schedules == null || !schedules.equals(newSchedules)) {
            changed = true;
        }
        schedules = newSchedules;
        view.setSchedulesCount(schedules.size());
    }

    /**
     * Updates the date in the presenter.
     */
    public void setStartDate(int year, int month, int day) {
        updateDate(year, month, day);
        if (RECURRENCE_MODELS[selectedIndex].type == RecurrenceModel.MONTHLY) {
            // the label of this option is rebuilt with the chosen day
            view.setRepetitionLabel(options.get(selectedIndex));
        }
    }

    /**
     * Compares a date to today. If the date is in the past the method returns 1. If it
     * is the same day it returns 0. If the date is in the future returns -1.
     */
    private int compareToToday(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DAY_OF_MONTH, day);
        //Compare days
        long diff = today.getTimeInMillis() - date.getTimeInMillis();
        // date keeps the current time of day, so diff is a whole number of days. For example,
        // yesterday gives 86,400,000 ms and d = 1.
        long d = diff / TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

        if (d > 0) {
            return 1;
        } else if (d < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Updates the date of this view.
     */
    private void updateDate(int year, int month, int day) {
        if (this.year != year || this.month != month || this.day != day) {
            changed = true;
        }
        this.year = year;
        this.month = month;
        this.day = day;

        // Rebuilt so that options containing the day show the new day.
        options = view.buildRepetitionOptions(this.day);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, this.year);
        calendar.set(Calendar.MONTH, this.month);
        calendar.set(Calendar.DAY_OF_MONTH, this.day);
        // Gives the full weekday name, a two-digit day, the short month and a four-digit year.
        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.getDefault());
        view.setStartDateLabel(format.format(calendar.getTime()));
    }

    /**
     * Saves the reminders through the data source.
     */
    public void save() {
        // When the reminder is disabled and nothing is stored, this closes without writing.
        if (!reminderEnabled && events.size() == 0) {
            //save pressed without any actions (nothing was there to show events - disabled)
            view.close();
        } else if (isReminderValid()) {
            List<EventModel> eventsToSave = new ArrayList<>();
            if (reminderEnabled) {
                for (Schedule schedule : schedules) {
                    // Modes other than 0, 1 and 2 produce no events.
                    if (mode == 0) {
                        eventsToSave.add(EventModelQuestionnaire.createInstance(
                                questionnaireId,
                                RECURRENCE_MODELS[selectedIndex],
                                year,
                                month,
                                day,
                                schedule.getHour(),
                                schedule.getMinute(),
                                true
                        ));
                    } else if (mode == 1 || mode == 2) {
                        eventsToSave.add(EventModelOmron.createInstance(
                                (mode == 1) ? "OmronBloodPressureType" : "OmronWeightType",
                                RECURRENCE_MODELS[selectedIndex],
                                year,
                                month,
                                day,
                                schedule.getHour(),
                                schedule.getMinute(),
                                true
                        ));
                    }
                }
            }

            //Set a list enumerating the action we want to perform - 0 is Update, 1 is Add
            List<EventModel> list = new ArrayList<>();
            List<Integer> actionList = new ArrayList<>();

            // Stored events come first and new ones after. actionList must stay parallel to list,
            // because SaveTask pairs the two by index.
            int oldSize = events.size();
            if (oldSize > 0) {
                list.addAll(events);
                for (int i = 0; i < oldSize; i++) {
                    actionList.add(1);
                }
            }

            list.addAll(eventsToSave);
            int newSize = eventsToSave.size();
            for (int i = 0; i < newSize; i++) {
                actionList.add(0);
            }

            // A disabled reminder with stored events sends only the old events.
            if (list.size() > 0) {
                // An earlier save that is still running is cancelled before the new one starts.
                if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
                    saveTask.cancel(true);
                }

                saveTask = new SaveTask(list, actionList);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    saveTask.execute();
                }
            }
        }
    }

    private class SaveTask extends AsyncTask<Void, Void, Void> {
        private final List<EventModel> events;
        private final List<Integer> actions;

        public SaveTask(List<EventModel> events, List<Integer> actions) {
            this.events = events;
            this.actions = actions;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cancellation is checked only before the loop; once writing has begun it runs to the
            // end.
            if (!isCancelled()) {
                int size = events.size();
                for (int i = 0; i < size; i++) {
                    EventModel model = events.get(i);
                    switch (actions.get(i)) {
                        case 0:
                            dataSource.updateEvent(model);
                            break;
                        case 1:
                            dataSource.addEvent(model);
                            break;
                        default:
                            break;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after all writes, then closes the view.
            onSaveComplete(aVoid);
        }

        protected void onSaveComplete(Void result) {
            view.close();
        }
    }

    /**
     * Class for loading events asynchronously.
     */
    private final class LoadTask extends AsyncTask<Void, Void, List<EventModel>> {
        private final String questionnaireId;

        @Override
        protected List<EventModel> doInBackground(Void... voids) {
            return loadEvents(voids);
        }

        @Override
        protected void onPostExecute(List<EventModel> eventModels) {
            // Runs on the main thread, so onEventsReceived may touch the view.
            onEventsLoaded(eventModels);
        }

        private LoadTask(String qId) {
            questionnaireId = qId;
        }

        /**
         * Calls the proper method for loading events based on the current mode.
         */
        protected List<EventModel> loadEvents(Void... params) {
            switch (mode) {
                case 0:
                    return dataSource.loadQuestionnaireEvents(questionnaireId);
                case 1:
                case 2:
                    return dataSource.loadOmronEvents(mode);
            }
            // Any other mode yields null.
            return null;
        }

        protected void onEventsLoaded(List<EventModel> loadedEvents) {
            onEventsReceived(loadedEvents);
        }
    }
}
