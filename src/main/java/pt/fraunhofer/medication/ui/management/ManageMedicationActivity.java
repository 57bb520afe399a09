/*
 * Runs the screen for creating, viewing and editing a medication reminder, acting as the View half
 * of a presenter that onCreate builds either for a start date or for an existing medication.
 * Button clicks and ScheduleAdapter callbacks are forwarded to the presenter. The presenter
 * answers through the show methods, which either update the adapter or launch picker and dialog
 * activities. onActivityResult routes each result back to a presenter setter by its request code.
 * The dialogOpen flag, the adapter and the mode methods (saved, details, schedules, loading) are
 * the state those calls share.
 */
package pt.fraunhofer.medication.ui.management;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.agenda.domain.event.EventRepetitionFormatter;
import pt.fraunhofer.agenda.domain.event.RecurrenceModel;
import pt.fraunhofer.agenda.domain.recurrence.schedules.Schedule;
import pt.fraunhofer.medication.MedicationRegistry;
import pt.fraunhofer.medication.R;
import pt.fraunhofer.medication.domain.MedicationHost;
import pt.fraunhofer.medication.domain.image.ImageHolder;
import pt.fraunhofer.medication.ui.management.schedule.DividerFilter;
import pt.fraunhofer.medication.ui.management.schedule.ScheduleAdapter;
import pt.fraunhofer.smartcompanion.lib.executor.BackgroundExecutor;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadExecutor;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.DateDialog;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.HourDialog;
import pt.fraunhofer.smartcompanion.lib.views.OptionDialog;

public class ManageMedicationActivity extends FragmentActivity implements
        ManageMedicationContract.View, ScheduleAdapter.ScheduleAdapterListener {

    /**
     * Intent extra keys are prefixed with the class name; createIntentForDate and
     * createIntentForMedication write them and onCreate reads them.
     */
    private static final String CLASS_NAME = "ManageMedicationActivity";
    private static final String DATE_EXTRA = CLASS_NAME + ".dateExtra";
    private static final String MEDICATION_EXTRA = CLASS_NAME +".medicationExtra";

    private RecyclerView scheduleList;
    private ScheduleAdapter adapter;
    private SimpleDateFormat dateFormat;
    private ActivityHeader activityHeader;
    private FlatButton nextButton;
    private FlatButton cancelButton;
    private FlatButton deleteButton;
    private View loadingSpinner;
    /**
     * Assigned only in onCreate, and only when one of the two extras is present.
     */
    private ManageMedicationContract.Presenter presenter;
    private MedicationHost host;

    /**
     * Stops a second picker or dialog from launching while one is already showing. The guarded
     * show methods set it before starting the activity, and onActivityResult clears it for every
     * result. showDosageInput, showNoSyncDialog, showRepeatedScheduleDialog, showNameExistsDialog
     * and showPastDateDialog neither check nor set it.
     */
    private boolean dialogOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and listeners are set up before the presenter exists, so no click can reach the
        // presenter until onCreate returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medication_manage_general);

        // The boolean returned by checkPermission is not used here; showNameInput calls it again
        // to pick full screen.
        MedicationRegistry.getInstance().getHost().checkPermission(this);
        initViews();
        initListeners();

        // DateFormat.getDateFormat follows the device locale and returns a java.text.DateFormat,
        // which is cast here so showDate and showMedication can format with it.
        dateFormat = (SimpleDateFormat)DateFormat.getDateFormat(this);
        host = MedicationRegistry.getInstance().getHost();

        // The date extra is checked first, so an intent carrying both extras opens as a new
        // medication for that date.
        if (getIntent().hasExtra(DATE_EXTRA)) {
            // The 0L default is never used, because hasExtra has already confirmed the extra.
            presenter = new ManageMedicationPresenter(
                    BackgroundExecutor.getInstance(), MainThreadExecutor.getInstance(),
                    this, MedicationRegistry.getInstance().getRepository(), MedicationRegistry.getInstance().getHost(),getIntent().getLongExtra(DATE_EXTRA, 0L));

        } else if (getIntent().hasExtra(MEDICATION_EXTRA)) {
            presenter = new ManageMedicationPresenter(
                    BackgroundExecutor.getInstance(), MainThreadExecutor.getInstance(),
                    this, MedicationRegistry.getInstance().getRepository(),MedicationRegistry.getInstance().getHost(), (EventModelMedication) getIntent().getSerializableExtra(MEDICATION_EXTRA));
        } else {
            // With neither extra the screen closes without a presenter.
            finish();
        }
    }

    private void initViews() {
        activityHeader = (ActivityHeader) findViewById(R.id.activity_header);

        scheduleList = (RecyclerView) findViewById(R.id.schedule_list);
        // DividerFilter draws the list_divider drawable between rows.
        scheduleList.addItemDecoration(new DividerFilter(R.drawable.list_divider));
        adapter = new ScheduleAdapter(this);
        scheduleList.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size tells the RecyclerView that adapter changes do not alter its own dimensions.
        scheduleList.setHasFixedSize(true);
        scheduleList.setAdapter(adapter);


        nextButton = (FlatButton) findViewById(R.id.next);
        cancelButton = (FlatButton) findViewById(R.id.cancel);
        deleteButton = (FlatButton) findViewById(R.id.delete);
        loadingSpinner = findViewById(R.id.loadingSpinner);
    }

    private void initListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onNextClicked();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCancelClicked();
            }
        });

        // Delete forwards the same presenter call as cancel; showSavedMode and showDetailsMode
        // keep only one of these two buttons visible at a time.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCancelClicked();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();

        presenter.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent contents) {
        super.onActivityResult(requestCode, resultCode, contents);
        // Cleared before routing for every request and result code, so a presenter call made below
        // can open the next guarded dialog straight away.
        dialogOpen = false;

        // Results are routed by request code. A branch that needs extras falls through to later
        // branches when they are missing.
        if(resultCode == RESULT_OK) {

            // For example, a name typed in the text input returns RESULT_OK with USER_INPUT_KEY
            // under 661 and becomes presenter.setName(text).
            if(requestCode == 661 &&
                    contents.hasExtra(ScWriteTextActivity.USER_INPUT_KEY)) {
                presenter.setName(contents.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY));
            } else if (requestCode == 297 &&
                    contents.hasExtra("CALENDAR_TIME_YEAR") &&
                    contents.hasExtra("CALENDAR_TIME_MONTH") &&
                    contents.hasExtra("CALENDAR_TIME_DAY")) {
                // The year, month and day are passed on as the date dialog delivers them; the 0
                // defaults cannot apply because each extra was checked.
                presenter.setDate(contents.getIntExtra("CALENDAR_TIME_YEAR", 0),
                        contents.getIntExtra("CALENDAR_TIME_MONTH", 0),
                        contents.getIntExtra("CALENDAR_TIME_DAY", 0));
            } else if (requestCode == 189 &&
                    contents.hasExtra("optionChecked")) {
                presenter.selectRepetition(contents.getIntExtra("optionChecked", 0));
            } else if (requestCode == 26 &&
                    contents.getData() != null) {
                // 26 is used when the host's photo intent has an action, and the picked image
                // comes back as the result's data URI.
                presenter.setPhotoUri(contents.getData().toString());
            } else if (requestCode == 25 &&
                    contents.hasExtra(host.getResultImageKey())) {
                // 25 is used when the photo intent has no action, and the image path comes back
                // under the key the host names.
                presenter.setPhotoPath(contents.getStringExtra(host.getResultImageKey()));
            } else if (requestCode == 895 &&
                    contents.hasExtra("hourDay") &&
                    contents.hasExtra("minuteDay")) {
                presenter.setTimeOfDay(contents.getIntExtra("hourDay", 0),
                        contents.getIntExtra("minuteDay", 0));
            } else if (requestCode == 975 &&
                    contents.hasExtra(ScWriteTextActivity.USER_INPUT_KEY)) {
                presenter.setDosage(contents.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY));
            } else if (requestCode == 850) {
                // For the question dialogs (850, 647, 27, 94), RESULT_OK is the confirming answer.
                presenter.onDeleteConfirmed();
            } else if (requestCode == 647) {
                presenter.onSaveChangesAnswer(true);
            } else if (requestCode == 27) {
                presenter.onDiscardConfirmed();
            } else if (requestCode == 94) {
                presenter.onOpenExistingConfirmed();
            }
        } else if (resultCode == RESULT_CANCELED) {

            if (requestCode == 661) {
                // Cancelling the name input hands the presenter an empty name instead of leaving
                // the old one.
                presenter.setName("");

            } else if (requestCode == 94) {
                // Cancelling the name-exists question closes the screen, while its negative answer
                // (code 10) goes to onOpenExistingDeclined.
                finish();
            }
        } else if (resultCode == 10) {
            // negative answer of a question dialog
            if(requestCode == 647) {
                presenter.onSaveChangesAnswer(false);
            } else if (requestCode == 94) {
                presenter.onOpenExistingDeclined();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the screen by itself; the presenter chooses
        // whether to finish.
        presenter.onBackPressed();
    }

    /**
     * Has the signature of an XML onClick handler and behaves like the system back key.
     */
    public void onBackButtonClick(View view) {
        presenter.onBackPressed();
    }

    @Override
    public void showName(String name) {
        adapter.setTitle(name);
    }

    @Override
    public void showDate(Date date) {
        // Formatted with the locale date format prepared in onCreate.
        adapter.setStartDayText(dateFormat.format(date));
    }

    @Override
    public void showRepetition(String repetition) {
        adapter.setRepetitionText(repetition);
    }


    @Override
    public void showPhoto(ImageHolder photo) {
        // A null holder or a holder without a bitmap clears the image.
        if(photo != null && photo.getBitmap() != null) {
            adapter.setImage(new BitmapDrawable(getResources(), photo.getBitmap()));
        } else {
            adapter.setImage((Drawable)null);
        }
    }

    /**
     * Only one guarded dialog may be open at a time; a call made while another is open is dropped,
     * not queued.
     */
    @Override
    public void showNameInput(String keyboardText) {
        if(!dialogOpen) {
            Intent i = new Intent(this, ScWriteTextActivity.class);
            i.putExtra(ScWriteTextActivity.TITLE_KEY, getString(R.string.enter_medication_name_hint));
            i.putExtra(ScWriteTextActivity.HINT_RESOURCE_KEY, getString(R.string.enter_medication_name_hint));
            i.putExtra(ScWriteTextActivity.INPUT_TYPE_KEY, InputType.TYPE_CLASS_TEXT);
            i.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", 5);
            // Prefills the input with the text the presenter passes in, so an edit starts from the
            // current name.
            i.putExtra(ScWriteTextActivity.EDIT_TEXT_TEXT_KEY, keyboardText);
            // Full screen is the opposite of what the host's checkPermission returns.
            i.putExtra(ScWriteTextActivity.FULL_SCREEN_KEY, !MedicationRegistry.getInstance().getHost().checkPermission(this));
            dialogOpen = true;

            startActivityForResult(i, 661);
        }
    }

    @Override
    public void showDatePicker(int year, int month, int day) {
        if(!dialogOpen) {
            Intent dateIntent = DateDialog.createIntent(this, year, month, day);
            dialogOpen = true;
            startActivityForResult(dateIntent, 297);
        }
    }

    @Override
    public void showRepetitionPicker(ArrayList<String> repetitions, int checkedPos) {
        if(!dialogOpen) {
            dialogOpen = true;
            Intent optionIntent = OptionDialog.createIntent(this, repetitions,
                    getString(R.string.choose_repetition_text), checkedPos);
            startActivityForResult(optionIntent, 189);
        }
    }

    @Override
    public void showPhotoPicker() {
        if(!dialogOpen) {
            dialogOpen = true;
            // dialogOpen is set before the intent is built, and the host decides what kind of
            // intent it is.
            Intent cameraIntent = MedicationRegistry.getInstance().getHost().createPhotoIntent(this);
            // A non-empty action selects request code 26 (result read as a data URI), and an empty
            // one selects 25 (result read as a host path extra).
            if (!TextUtils.isEmpty(cameraIntent.getAction())) {
                startActivityForResult(cameraIntent, 26);
            } else {
                startActivityForResult(cameraIntent, 25);
            }
        }
    }

    @Override
    public void showTimePicker() {
        if(!dialogOpen) {
            Calendar mcurrentTime = Calendar.getInstance();
            // The picker opens at the current time plus one minute; at 14:30 it shows 14:31.
            Intent timeIntent = HourDialog.createIntent(this, mcurrentTime.get(Calendar.HOUR_OF_DAY),
                    mcurrentTime.get(Calendar.MINUTE) + 1);
            dialogOpen = true;
            startActivityForResult(timeIntent, 895);
        }
    }

    @Override
    public void showDosageInput() {
        // The result arrives under 975 and is passed to setDosage.
        Intent dosageInput = new Intent(this, ScWriteTextActivity.class);
        dosageInput.putExtra(ScWriteTextActivity.TITLE_KEY, getString(R.string.enter_dosage_hint));
        dosageInput.putExtra(ScWriteTextActivity.HINT_RESOURCE_KEY, getString(R.string.enter_dosage_hint));
        // Full screen here depends on the agenda facade's canRunIn, not on the host check used for
        // the name input.
        dosageInput.putExtra(ScWriteTextActivity.FULL_SCREEN_KEY, !AgendaDependencies.getInstance().getAgendaFacade().canRunIn(this));
        dosageInput.putExtra(ScWriteTextActivity.INPUT_TYPE_KEY, InputType.TYPE_CLASS_TEXT);
        // Request code 975 is not guarded by dialogOpen, so repeated calls can start more than one
        // input.
        dosageInput.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", 9);

        startActivityForResult(dosageInput, 975);
    }

    @Override
    public void addSchedule(final Schedule schedule, final String scheduleText, final int scheduleId) {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one.
        Handler handler = new Handler();
        // The insert runs 200 ms later; a removeSchedule call made within that window reaches the
        // adapter before this add.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.addSchedule(schedule, scheduleText, scheduleId);
            }
        }, 200L);
    }

    @Override
    public void removeSchedule(int repetitionId) {
        // Removal is applied at once, unlike addSchedule.
        adapter.removeSchedule(repetitionId);
    }
    @Override
    public List<String> getRepetitionLabels(long startTime,RecurrenceModel[] events) {
        // The only View method that returns a value; the labels come from the agenda formatter
        // using this activity as context.
        return EventRepetitionFormatter.getRecurrenceLabels(this, startTime, events);
    }

    @Override
    public void showSavedMode() {
        // Every mode method hides the spinner and shows the list, undoing showLoading.
        loadingSpinner.setVisibility(View.GONE);
        scheduleList.setVisibility(View.VISIBLE);

        // The saved medication shows as a summary; creating edits name, start day and repetition
        adapter.showSummary();
        nextButton.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_edit));
        nextButton.setText(R.string.edit_medication_title);
        cancelButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        activityHeader.setTitle(getString(R.string.medication_title));
    }

    @Override
    public void showDetailsMode() {
        loadingSpinner.setVisibility(View.GONE);
        scheduleList.setVisibility(View.VISIBLE);

        adapter.showDetails();
        // Next becomes a forward step, and cancel replaces delete, reversing showSavedMode.
        nextButton.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_next));
        nextButton.setText(R.string.next);
        cancelButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        activityHeader.setTitle(getString(R.string.edit_medication_title));
    }

    @Override
    public void showMedication(List<Pair<Schedule, String>> schedules, ImageHolder photo, String medName, String repetition, long startDay) {

        if(photo != null && photo.getBitmap() != null) {
            // Format.format takes the boxed Long as epoch milliseconds; the third argument is null
            // in both branches.
            adapter.setData(schedules, new BitmapDrawable(getResources(), photo.getBitmap()), null ,medName, repetition, dateFormat.format(Long.valueOf(startDay)));
        } else {
            adapter.setData(schedules, null, null, medName, repetition, dateFormat.format(Long.valueOf(startDay)));
        }
    }

    @Override
    public void showSchedulesMode() {
        // Only the adapter content and the next button change; cancel, delete and the header keep
        // whatever the previous mode set.
        adapter.showSchedules();
        nextButton.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_save));
        nextButton.setText(R.string.save_button_label);
    }

    @Override
    public void showLoading() {
        loadingSpinner.setVisibility(View.VISIBLE);
        scheduleList.setVisibility(View.GONE);
        // Clears the adapter so no stale rows show while the spinner is visible.
        adapter.showEmpty();
    }

    @Override
    public void showNoSyncDialog(boolean modify) {
        Intent infoIntent = new Intent(this, InformDialogActivity.class);
        // modify chooses the modify message; otherwise the delete message is shown.
        infoIntent.putExtra(InformDialogActivity.EXTRA_MESSAGE,
                modify ? getString(R.string.modify_medication_no_sync) : getString(R.string.delete_medication_no_sync));
        // Started without a result, so the dialog leaves dialogOpen and onActivityResult
        // untouched.
        infoIntent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivity(infoIntent);
    }

    @Override
    public void showDeleteDialog() {
        if(!dialogOpen) {
            Intent deleteIntent = new Intent(this, QuestionDialogActivity.class);
            deleteIntent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE,
                    getString(R.string.text_delete_reminder_dialog));
            dialogOpen = true;
            startActivityForResult(deleteIntent, 850);
        }
    }

    @Override
    public void showSaveChangesDialog() {
        if(!dialogOpen) {
            Intent discardIntent = new Intent(this, QuestionDialogActivity.class);
            discardIntent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE,
                    getString(R.string.dialog_save_changes));
            dialogOpen = true;
            startActivityForResult(discardIntent, 647);
        }
    }

    @Override
    public void showDiscardDialog() {
        if(!dialogOpen) {
            Intent discardIntent = new Intent(this, QuestionDialogActivity.class);
            discardIntent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE,
                    getString(R.string.discard_medication_dialog));
            dialogOpen = true;
            startActivityForResult(discardIntent, 27);
        }
    }

    @Override
    public void showNoSchedulesDialog() {
        if(!dialogOpen) {
            Intent noSchedulesIntent = new Intent(this, InformDialogActivity.class);
            noSchedulesIntent.putExtra(InformDialogActivity.EXTRA_MESSAGE,
                    getString(R.string.medication_no_schedules));
            dialogOpen = true;
            // The result under 380 matches no branch in onActivityResult, so closing this dialog
            // only clears dialogOpen.
            startActivityForResult(noSchedulesIntent, 380);
        }
    }

    @Override
    public void showRepeatedScheduleDialog() {
        Intent repeatedScheduleIntent = new Intent(this, InformDialogActivity.class);
        repeatedScheduleIntent.putExtra(InformDialogActivity.EXTRA_MESSAGE,
                getString(R.string.reminder_repeated_schedule));
        startActivity(repeatedScheduleIntent);
    }

    @Override
    public void showNameExistsDialog() {
        Intent nameExistsIntent = new Intent(this, QuestionDialogActivity.class);
        nameExistsIntent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE,
                getString(R.string.medication_name_already_exists));
        // Its answers return under 94: OK opens the existing medication, RESULT_CANCELED finishes,
        // and result code 10 declines.
        startActivityForResult(nameExistsIntent, 94);
    }

    @Override
    public void finishWithMedication(EventModelMedication med) {
        // Reopens this screen with the medication extra, so the new instance takes the
        // existing-medication path in onCreate, then closes the current one.
        startActivity(createIntentForMedication(this, med));
        finish();
    }

    @Override
    public void showPastDateDialog() {
        Intent reminderDateInPastIntent = new Intent(this, InformDialogActivity.class);
        reminderDateInPastIntent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE,
                getString(R.string.no_reminder_date_in_past));
        startActivity(reminderDateInPastIntent);
    }

    @Override
    public void onAddScheduleClick() {
        presenter.onAddScheduleClicked();
    }

    @Override
    public void onNameClick() {
        presenter.onNameClicked();
    }

    @Override
    public void onPhotoClick() {
        presenter.onPhotoClicked();
    }

    @Override
    public void onAction1(Pair<Schedule, String> repetition) {
        presenter.removeSchedule(repetition);
    }

    @Override
    public void onStartDayClick() {
        presenter.onStartDayClicked();
    }

    @Override
    public void onRepetitionClick() {
        presenter.onRepetitionClicked();
    }

    /**
     * Opens the screen for a new medication starting at this date in epoch milliseconds.
     */
    public static Intent createIntentForDate(Context context, long date) {
        Intent intent = new Intent(context, ManageMedicationActivity.class);
        intent.putExtra(DATE_EXTRA, date);
        return intent;
    }

    /**
     * Opens the screen for an existing medication; the event is carried as a Serializable extra.
     */
    public static Intent createIntentForMedication(Context context, EventModelMedication event) {
        Intent intent = new Intent(context, ManageMedicationActivity.class);
        intent.putExtra(MEDICATION_EXTRA, event);
        return intent;
    }
}
