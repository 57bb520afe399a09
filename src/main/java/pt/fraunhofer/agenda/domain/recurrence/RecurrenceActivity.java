/*
 * Android screen that edits the reminder series of a questionnaire or of an Omron measurement and
 * acts as the RecurrencePresenter's view. onCreate reads the mode and questionnaire id from the
 * intent, binds the views and forwards each click to the presenter. The presenter calls back
 * through RecurrenceView to update labels, the toggle and the reminder container. Dialogs are
 * started with request codes 1 to 4, and onActivityResult sends their answers back to the
 * presenter. onDestroy cancels the presenter's background tasks.
 */
package pt.fraunhofer.agenda.domain.recurrence;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Locale;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.R;
import pt.fraunhofer.agenda.domain.event.EventModel;
import pt.fraunhofer.agenda.domain.event.EventRepetitionFormatter;
import pt.fraunhofer.agenda.domain.recurrence.schedules.RecurrenceScheduleActivity;
import pt.fraunhofer.agenda.domain.recurrence.schedules.Schedule;
import pt.fraunhofer.agenda.domain.utils.GeneralUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.DateDialog;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;
import pt.fraunhofer.smartcompanion.lib.views.OptionDialog;
import pt.fraunhofer.smartcompanion.lib.views.spinners.LoadingSpinner;

public class RecurrenceActivity extends FragmentActivity implements RecurrenceView {
    private static final String TAG = RecurrenceActivity.class.getSimpleName();
    /**
     * These views are found in onCreate. The presenter reaches them only through the
     * RecurrenceView methods below.
     */
    private FlatOptionListElement repetitionType;
    private FlatOptionListElement repetitionTime;
    private FlatOptionListElement repetitionStartDate;
    private LinearLayout contentContainer;
    private LinearLayout reminderContainer;
    private LinearLayout buttonContainer;
    private FlatOptionListElement toggle;
    private LoadingSpinner loadingSpinner;

    /**
     * This field is assigned at the end of onCreate. Its constructor starts loading events at
     * once, and onDestroy cancels that work.
     */
    private RecurrencePresenter presenter;

    /**
     * This activity edits the reminders of a questionnaire or of Omron measurements.
     * <p/>
     * Received parameters are:
     *
     * <ul>
     * <li>RECURRENCE_ID: 1 loads blood pressure reminders, 2 loads weight reminders.</li>
     * <li>If RECURRENCE_ID is 0, QUESTIONNAIRE_ID selects the questionnaire whose reminders are loaded.</li>
     * </ul>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recurrence_activity);

        repetitionType = (FlatOptionListElement) findViewById(R.id.repetitionType);
        repetitionTime = (FlatOptionListElement) findViewById(R.id.repetitionTime);
        repetitionStartDate = (FlatOptionListElement) findViewById(R.id.repetitionStartDate);
        contentContainer = (LinearLayout) findViewById(R.id.content_container);
        reminderContainer = (LinearLayout) findViewById(R.id.reminder_container);
        buttonContainer = (LinearLayout) findViewById(R.id.button_container);
        loadingSpinner = (LoadingSpinner) findViewById(R.id.loadingSpinner);
        toggle = (FlatOptionListElement) findViewById(R.id.toggle);

        // A missing extra gives mode 0. Only mode 0 reads the questionnaire id, and a null id
        // becomes "" so the isEmpty check in setupListeners cannot throw.
        int mode = getIntent().getIntExtra("RECURRENCE_ID", 0);
        String id = "";
        if (mode == 0) {
            id = getIntent().getStringExtra("QUESTIONNAIRE_ID");
            if (id == null) {
                id = "";
            }
        }
        // The listeners are attached before presenter is assigned; they read the field only when
        // clicked, after onCreate has finished.
        setupListeners(mode, id);
        presenter = new RecurrencePresenter(this, mode, id, new CalendarEventDataSource(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, including each return from the dialogs opened below.
        AgendaDependencies.getInstance().getAgendaFacade().canRunIn(this);
    }

    /**
     * Setups listeners for this view.
     */
    private void setupListeners(int mode, String id) {
        repetitionTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openScheduleEditor();
            }
        });
        repetitionType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showRepetitionOptions();
            }
        });
        repetitionStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showDatePicker();
            }
        });
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.toggleReminder();
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.save();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.close();
            }
        });

        // Mode 0 needs a non-empty questionnaire id, otherwise the screen is finished.
        if (mode == 0 && id.isEmpty()) {
            //or else either QUESTIONNAIREID or RECURRENCEID has to be set;
            AppLog.logErrorWithTag(TAG, "No id of EventModel was sent");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is the schedule editor, 2 the repetition option dialog, 3 the date
        // picker, and 4 the save question. Only OK results carry data that is read here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // If the extra is missing the index defaults to 0, the first option.
                    int index = data.getIntExtra("optionChecked", 0);
                    presenter.selectRepetition(index);
                    break;
                case 3:
                    // Any missing date extra defaults to 0 before it reaches the presenter.
                    presenter.setStartDate(
                            data.getIntExtra("CALENDAR_TIME_YEAR", 0),
                            data.getIntExtra("CALENDAR_TIME_MONTH", 0),
                            data.getIntExtra("CALENDAR_TIME_DAY", 0));
                    break;
                case 1:
                    // The presenter marks the screen changed only if this list differs from the
                    // current one.
                    ArrayList<Schedule> newSchedules = data.getParcelableArrayListExtra("DateList");
                    presenter.setSchedules(newSchedules);
                    break;
                case 4:
                    // A confirmed save still goes through validation, which may show a warning
                    // instead of closing.
                    presenter.save();
                    break;
            }
        } else {
            // Any non-OK answer to the save question closes without saving. Non-OK results for
            // codes 1 to 3 are ignored, leaving the current state.
            if (requestCode == 4) {
                close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the presenter, so unsaved changes bring up the save question instead
        // of closing at once.
        presenter.close();
    }

    @Override
    protected void onDestroy() {
        // Cancelled AsyncTasks report to onCancelled, not onPostExecute, so the presenter does not
        // call into this destroyed view.
        presenter.cancelTasks();
        super.onDestroy();
    }

    @Override
    public void setRepetitionLabel(String string) {
        repetitionType.setSubLabel(string);
    }

    @Override
    public void setSchedulesCount(int count) {
        // The count is formatted into a string resource, so the label follows the device language.
        repetitionTime.setSubLabel(getString(R.string.schedules_number, count));
    }

    @Override
    public void setStartDateLabel(String string) {
        repetitionStartDate.setSubLabel(string);
    }

    /**
     * Hides the schedule reminder container.
     *
     * @param animate whether to animate the transition
     */
    private void fadeReminder(boolean animate) {
        // With animation the facade builds a fade for the container; without it the container is
        // set to GONE at once and takes no layout space.
        if (animate) {
            Animation fade = AgendaDependencies.getInstance().getAgendaFacade().createAnimation(reminderContainer, 300, 1);
            reminderContainer.startAnimation(fade);
        } else {
            reminderContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the schedule reminder container.
     *
     * @param animate whether to animate the transition
     */
    private void slideReminder(boolean animate) {
        if (animate) {
            // The start height is 3.5 times the toggle height, cut to an int: a 40 px toggle gives
            // 140, and a 33 px toggle gives 115 (from 115.5).
            Animation slide = AgendaDependencies.getInstance().getAgendaFacade().createAnimationWithStartHeight(reminderContainer, 300, View.VISIBLE, (int) (toggle.getHeight() * 3.5));
            reminderContainer.startAnimation(slide);
        } else {
            reminderContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setToggleState(boolean isChecked, boolean animate) {
        // toggleCheck inverts the box, so it is called only when the state differs; asking for the
        // current state never flips it.
        if (toggle.getCheckBox().isChecked() != isChecked) {
            toggle.toggleCheck();
        }
        if (isChecked) {
            slideReminder(animate);
        } else {
            fadeReminder(animate);
        }
    }

    @Override
    public void showContent() {
        // The presenter calls this after loading, so the spinner shows until the events arrive.
        loadingSpinner.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        buttonContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public String formatEvent(EventModel event) {
        // The presenter finds this text among the repetition options with indexOf, so it must
        // match one of them exactly.
        return EventRepetitionFormatter.format(this, event);
    }

    @Override
    public void showOptionDialog(ArrayList<String> options, int selectedIndex) {
        Intent optionDialog = OptionDialog.createIntent(
                this, options, getString(R.string.choose_repetition_text),
                selectedIndex);
        // Request code 2 sends the chosen index back through onActivityResult.
        startActivityForResult(optionDialog, 2);
    }

    @Override
    public void openScheduleEditor(ArrayList<Schedule> schedules) {
        Intent datesIntent = RecurrenceScheduleActivity.createIntent(this, schedules);
        // Request code 1 returns the edited list under "DateList".
        startActivityForResult(datesIntent, 1);
    }

    @Override
    public void showDatePicker(int year, int month, int day) {
        // Request code 3 returns the chosen year, month and day.
        startActivityForResult(DateDialog.createIntent(this, year, month, day), 3);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showPastScheduleWarning() {
        // The three warnings use startActivity without a result, so the screen stays open with its
        // current state.
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.no_reminder_schedule_in_past));
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivity(intent);
    }

    @Override
    public void showNoSchedulesWarning() {
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.reminder_no_schedules));
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivity(intent);
    }

    @Override
    public void showPastDateWarning() {
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.no_reminder_date_in_past));
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivity(intent);
    }

    @Override
    public void confirmSaveChanges() {
        Intent question = new Intent(this, QuestionDialogActivity.class);
        question.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, getString(R.string.dialog_save_changes));
        // Request code 4 sends the answer back: OK saves, anything else closes.
        startActivityForResult(question, 4);
    }

    @Override
    public ArrayList<String> buildRepetitionOptions(int day) {
        // There are seven entries, in the same order as the presenter's RECURRENCE_MODELS, so an
        // option's index picks its recurrence model.
        AppLog.logDebugWithTag(TAG, "createOptionList with day: " + day);
        ArrayList<String> options = new ArrayList<>();
        options.add(getString(R.string.repeat_never));
        options.add(getString(R.string.repeat_daily));
        options.add(getString(R.string.repeat_weekly));
        options.add(getString(R.string.repeat_bi_weekly));
        options.add(getString(R.string.repeat_tri_weekly));
        // "%2d" pads to two characters, so day 5 gives " 5" and day 21 gives "21", each followed
        // by its ordinal suffix.
        options.add(getString(R.string.repeat_monthly_day, String.format(
                Locale.getDefault(), "%2d", day) + GeneralUtils.getOrdinalSuffix(this, day)));
        options.add(getString(R.string.repeat_quarter_day, String.format(
                Locale.getDefault(), "%2d", day) + GeneralUtils.getOrdinalSuffix(this, day)));
        return options;
    }
}
