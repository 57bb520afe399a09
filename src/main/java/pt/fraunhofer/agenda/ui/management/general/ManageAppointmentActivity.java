/*
 * Android screen that shows the fields of an appointment and passes every user action to an
 * AppointmentPresenter. Clicks go to presenter methods. The presenter calls back through the
 * ManageAppointmentView methods, which start text, date, time and question activities for a
 * result. onActivityResult then uses the request code to route each answer to the matching
 * presenter setter, so a start or end change arrives as a date result followed by a time result.
 * Saving hands the collected values to the recurrence screen.
 */
package pt.fraunhofer.agenda.ui.management.general;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.R;
import pt.fraunhofer.agenda.domain.event.EventModelAppointment;
import pt.fraunhofer.agenda.ui.management.recurrence.ManageRecurrenceActivity;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.DateDialog;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;
import pt.fraunhofer.smartcompanion.lib.views.HourDialog;

public class ManageAppointmentActivity extends FragmentActivity implements ManageAppointmentView {
    /**
     * Intent extra carrying the appointment to edit; it is read only when EXTRA_START_DATE is
     * absent.
     */
    public static final String EXTRA_APPOINTMENT = "appointmentExtra";
    /**
     * Intent extra carrying the new appointment's day in epoch milliseconds, checked first by
     * onCreate.
     */
    public static final String EXTRA_START_DATE = "startDateExtra";
    /**
     * Request codes tell the results apart in onActivityResult, so each must differ from every
     * other code in this class.
     */
    private static final int REQUEST_DESCRIPTION = 878;
    private static final int REQUEST_LOCATION = 116;
    private static final int REQUEST_CALENDAR_START = 790;
    private static final int REQUEST_CALENDAR_END = 615;
    private ActivityHeader header;
    private TextView descriptionView;
    private FlatOptionListElement locationElement;
    private FlatOptionListElement startDateElement;
    private FlatOptionListElement endDateElement;
    private View nextButton;
    private View cancelButton;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private AppointmentPresenter presenter;
    /**
     * Request codes of the discard and save questions.
     */
    public static final int REQUEST_EXIT_DIALOG = 482;
    public static final int REQUEST_SAVE_DIALOG = 821;
    private static final int REQUEST_TIME_START = 282;
    private static final int REQUEST_TIME_END = 953;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_manage_appointment);
        findViews();
        setListeners();

        // Used by showStartDate and showEndDate. They must be set before a presenter is built,
        // because both presenter constructors show dates at once, just as findViews must run first
        // for the views they fill.
        dateFormat = (SimpleDateFormat) android.text.format.DateFormat.getDateFormat(this);
        timeFormat = (SimpleDateFormat) android.text.format.DateFormat.getTimeFormat(this);


        // A start date wins over an appointment if both extras are present; with neither, the
        // screen closes and no presenter is created.
        if (getIntent().hasExtra(EXTRA_START_DATE)) {
            long time = getIntent().getLongExtra(EXTRA_START_DATE, 0);
            presenter = new AppointmentPresenter(this, time);
        } else if (getIntent().hasExtra(EXTRA_APPOINTMENT)) {
            EventModelAppointment appointment =
                    (EventModelAppointment) getIntent().getSerializableExtra(EXTRA_APPOINTMENT);
            presenter = new AppointmentPresenter(this, appointment);
        } else {
            finish();
        }
    }

    private void findViews() {
        header = (ActivityHeader) findViewById(R.id.activity_header);
        descriptionView = (TextView) findViewById(R.id.description);
        locationElement = (FlatOptionListElement) findViewById(R.id.location);
        startDateElement = (FlatOptionListElement) findViewById(R.id.start_date);
        endDateElement = (FlatOptionListElement) findViewById(R.id.end_date);
        nextButton = findViewById(R.id.next);
        cancelButton = findViewById(R.id.cancel);
    }

    private void setListeners() {
        descriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDescriptionClick();
            }
        });

        locationElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onLocationClick();
            }
        });

        startDateElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onStartDateClick();
            }
        });

        endDateElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onEndDateClick();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.save();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancel();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Each branch also checks for the extras it reads, so a result without them is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_DESCRIPTION && data.hasExtra(ScWriteTextActivity.USER_INPUT_KEY)) {
                presenter.setDescription(data.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY));
            } else if (requestCode == REQUEST_LOCATION && data.hasExtra(ScWriteTextActivity.USER_INPUT_KEY)) {
                presenter.setLocation(data.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY));
            } else if (requestCode == REQUEST_CALENDAR_START &&
                    data.hasExtra("CALENDAR_TIME_YEAR") &&
                    data.hasExtra("CALENDAR_TIME_MONTH") &&
                    data.hasExtra("CALENDAR_TIME_DAY")) {
                presenter.setStartDate(data.getIntExtra("CALENDAR_TIME_YEAR", 0),
                        data.getIntExtra("CALENDAR_TIME_MONTH", 0), data.getIntExtra("CALENDAR_TIME_DAY", 0));
            } else if (requestCode == REQUEST_CALENDAR_END && data.hasExtra("CALENDAR_TIME_YEAR") &&
                    data.hasExtra("CALENDAR_TIME_MONTH") && data.hasExtra("CALENDAR_TIME_DAY")) {
                presenter.setEndDate(data.getIntExtra("CALENDAR_TIME_YEAR", 0),
                        data.getIntExtra("CALENDAR_TIME_MONTH", 0), data.getIntExtra("CALENDAR_TIME_DAY", 0));
            } else if (requestCode == REQUEST_TIME_START && data.hasExtra("hourDay") &&
                    data.hasExtra("minuteDay")) {
                presenter.setStartTime(data.getIntExtra("hourDay", 0), data.getIntExtra("minuteDay", 0));
            } else if (requestCode == REQUEST_TIME_END && data.hasExtra("hourDay") && data.hasExtra("minuteDay")) {
                presenter.setEndTime(data.getIntExtra("hourDay", 0), data.getIntExtra("minuteDay", 0));
            } else if (requestCode == REQUEST_EXIT_DIALOG) {
                finish();
            } else if (requestCode == REQUEST_SAVE_DIALOG) {
                presenter.onSaveConfirmed();
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == REQUEST_DESCRIPTION) {
            presenter.setDescription("");
        } else if (resultCode == 10 && requestCode == REQUEST_SAVE_DIALOG) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        presenter.cancel();
    }

    /**
     * Takes the same path as the back key.
     */
    public void onBackButtonClick(View view) {
        presenter.cancel();
    }

    @Override
    public void showTitle() {
        header.setTitle(getString(R.string.edit_appointment));
    }

    @Override
    public void showDescription(String description) {
        descriptionView.setText(description);
    }

    @Override
    public void showLocation(String location) {
        locationElement.setSubLabel(location);
    }

    @Override
    public void showStartDate(Date date) {
        // Shown as the locale's date and time joined by a dash.
        startDateElement.setSubLabel(dateFormat.format(date) + " - " + timeFormat.format(date));
    }

    @Override
    public void showEndDate(Date date) {
        endDateElement.setSubLabel(dateFormat.format(date) + " - " + timeFormat.format(date));
    }

    @Override
    public void editDescription(String currentDescription) {
        startWriteText(currentDescription, getString(R.string.enter_description_title),
                5, REQUEST_DESCRIPTION);
    }

    @Override
    public void editLocation(String currentLocation) {
        startWriteText(currentLocation, getString(R.string.enter_location_title),
                1, REQUEST_LOCATION);
    }

    @Override
    public void pickStartDate(int year, int month, int day) {
        // The month comes from Calendar.MONTH, and the presenter sets the returned month back into
        // Calendar.MONTH.
        startActivityForResult(DateDialog.createIntent(this, year, month, day), REQUEST_CALENDAR_START);
    }

    @Override
    public void pickEndDate(int year, int month, int day) {
        startActivityForResult(DateDialog.createIntent(this, year, month, day), REQUEST_CALENDAR_END);
    }

    @Override
    public void pickStartTime(int hour, int minute) {
        // The answer comes back as hourDay and minuteDay under REQUEST_TIME_START and completes
        // the start change begun by the date result.
        startActivityForResult(HourDialog.createIntent(this, hour, minute), REQUEST_TIME_START);
    }

    @Override
    public void pickEndTime(int hour, int minute) {
        startActivityForResult(HourDialog.createIntent(this, hour, minute), REQUEST_TIME_END);
    }

    @Override
    public void showStartEndDateError() {
        // Opens an information dialog without waiting for a result; start and end stay as they
        // were.
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_DIALOG_TYPE, 1);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.start_end_date_appointment_dialog_text));
        startActivity(intent);
    }

    @Override
    public void openRecurrence(EventModelAppointment appointment, String description, long start, long end, String location,
                               boolean no_rec_edit) {
        // Started without waiting for a result, and this activity is not finished here.
        startActivity(ManageRecurrenceActivity.createIntent(this, appointment, description, start, end, location, no_rec_edit));
    }

    @Override
    public void confirmDiscard() {
        // The answer arrives under REQUEST_EXIT_DIALOG, where RESULT_OK closes the screen.
        Intent intent = new Intent(this, QuestionDialogActivity.class);
        intent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, getString(R.string.discard_appointment_dialog));
        startActivityForResult(intent, REQUEST_EXIT_DIALOG);
    }

    @Override
    public void confirmSave() {
        Intent intent = new Intent(this, QuestionDialogActivity.class);
        intent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, getString(R.string.dialog_save_changes));
        startActivityForResult(intent, REQUEST_SAVE_DIALOG);
    }

    /**
     * Opens the shared text editor filled with initialValue and uses the title as the hint too;
     * validationRef goes under the library's validation key. The editor runs full screen when the
     * agenda facade reports that it cannot run in this context.
     */
    private void startWriteText(String initialValue, String title, int validationRef, int requestCode) {
        Intent intent = new Intent(this, ScWriteTextActivity.class);
        intent.putExtra(ScWriteTextActivity.TITLE_KEY, title);
        intent.putExtra(ScWriteTextActivity.HINT_RESOURCE_KEY, title);
        intent.putExtra(ScWriteTextActivity.INPUT_TYPE_KEY, InputType.TYPE_CLASS_TEXT);
        intent.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", validationRef);

        intent.putExtra(ScWriteTextActivity.FULL_SCREEN_KEY,
                !AgendaDependencies.getInstance().getAgendaFacade().canRunIn(this));
        intent.putExtra(ScWriteTextActivity.EDIT_TEXT_TEXT_KEY, initialValue);

        startActivityForResult(intent, requestCode);
    }

    /**
     * Builds an intent that creates an appointment on the day given in epoch milliseconds.
     */
    public static Intent createStartIntent(Context context, long startDate) {
        Intent intent = new Intent(context, ManageAppointmentActivity.class);
        intent.putExtra(EXTRA_START_DATE, startDate);
        return intent;
    }

    /**
     * Builds an intent that edits the given appointment, sent as a serializable extra.
     */
    public static Intent createEditIntent(Context context, EventModelAppointment appointment) {
        Intent intent = new Intent(context, ManageAppointmentActivity.class);
        intent.putExtra(EXTRA_APPOINTMENT, appointment);
        return intent;
    }
}
