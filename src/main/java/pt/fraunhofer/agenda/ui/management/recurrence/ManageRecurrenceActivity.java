/*
 * Runs the screen where the recurrence, reminder and attendees of a new or existing appointment
 * are chosen, acting as the ManageRecurrenceView that RecurrencePresenter drives. onCreate reads
 * the values put in by createIntent and builds the presenter from them, or finishes if a required
 * value is absent. Clicks go straight to the presenter, which calls back through the view methods
 * to set labels or open dialogs with startActivityForResult. onActivityResult sends each dialog's
 * answer back to the presenter, chosen by request code and result code. A running save task is
 * cancelled when the screen pauses.
 */
package pt.fraunhofer.agenda.ui.management.recurrence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.R;
import pt.fraunhofer.agenda.domain.event.EventModelAppointment;
import pt.fraunhofer.agenda.domain.event.EventRepetitionFormatter;
import pt.fraunhofer.agenda.domain.event.RecurrenceModel;
import pt.fraunhofer.agenda.domain.pojo.Contact;
import pt.fraunhofer.agenda.ui.appointment.AppointmentActivity;
import pt.fraunhofer.agenda.ui.dialogs.DialogEditAppointmentRepetition;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;
import pt.fraunhofer.smartcompanion.lib.views.OptionDialog;

public class ManageRecurrenceActivity extends FragmentActivity implements ManageRecurrenceView {

	private static final String EXTRA_APPOINTMENT = "appointmentExtra";
	private static final String EXTRA_DESCRIPTION = "descriptionExtra";
	private static final String EXTRA_START_DATE = "startDateExtra";
	private static final String EXTRA_END_DATE = "endDateExtra";
	private static final String EXTRA_LOCATION = "locationExtra";
	/**
	 * When true, the presenter calls onNextClicked from its constructor, so saving starts as soon
	 * as the screen opens.
	 */
	private static final String EXTRA_SAVE_CHANGES = "saveChanges";
	/**
	 * Key that onActivityResult reads from the recurrence and reminder results to get the index of
	 * the chosen option.
	 */
	private static final String EXTRA_OPTION_CHECKED = "optionChecked";

	/**
	 * Request codes tell onActivityResult which dialog returned; each only has to differ from the
	 * others.
	 */
	private static final int REQUEST_RECURRENCE = 507;
	private static final int REQUEST_REMINDER = 688;
	private static final int REQUEST_CONTACTS = 78;
	private static final int REQUEST_EDIT = 360;
	private static final int REQUEST_DISCARD = 290;
	private static final int REQUEST_SAVE_CHANGES = 831;

	/**
	 * A result code apart from RESULT_OK and RESULT_CANCELED; for REQUEST_SAVE_CHANGES it means
	 * the user declined to save.
	 */
	private static final int RESULT_SAVE_TO_DRAFT = 10;

	private ActivityHeader header;
	private FlatOptionListElement recurrenceOption;
	private FlatOptionListElement remindBeforeOption;
	private FlatOptionListElement attendeesOption;
	private View nextButton;
	private View cancelButton;

	/**
	 * Null when onCreate finished early because a required extra was missing.
	 */
	private RecurrencePresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agenda_manage_recurrence);
		// Views must be found before the presenter is built, because its constructor already sets
		// sub labels and may set the title.
		initViews();
		bindListeners();
		// Only description, start and end are required. Without EXTRA_APPOINTMENT,
		// getSerializableExtra gives null and the presenter treats the screen as creating a new
		// appointment.
		if (getIntent().hasExtra(EXTRA_DESCRIPTION) && getIntent().hasExtra(EXTRA_START_DATE) && getIntent().hasExtra(EXTRA_END_DATE)) {
			presenter = new RecurrencePresenter(this, AgendaDependencies.getInstance().getAppointmentStore(), (EventModelAppointment) getIntent().getSerializableExtra(EXTRA_APPOINTMENT),
					getIntent().getStringExtra(EXTRA_DESCRIPTION), getIntent().getLongExtra(EXTRA_START_DATE, 0), getIntent().getLongExtra(EXTRA_END_DATE, 0), getIntent().getStringExtra(EXTRA_LOCATION),
					getIntent().getBooleanExtra(EXTRA_SAVE_CHANGES, false));
		} else {
			// The presenter is not created on this path.
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled AsyncTask does not run onPostExecute, so an interrupted save will not open
		// the appointment screen later.
		presenter.cancelTask();
	}

	private void initViews() {
		header = (ActivityHeader) findViewById(R.id.activity_header);
		recurrenceOption = (FlatOptionListElement) findViewById(R.id.recurrence);
		remindBeforeOption = (FlatOptionListElement) findViewById(R.id.remind_before);
		attendeesOption = (FlatOptionListElement) findViewById(R.id.attendees);
		nextButton = findViewById(R.id.next);
		cancelButton = findViewById(R.id.cancel);
	}

	private void bindListeners() {
		recurrenceOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onRecurrenceClicked();
			}
		});
		remindBeforeOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onReminderClicked();
			}
		});
		attendeesOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				presenter.onAttendeesClicked();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onNextClicked();
			}
		});
		// The cancel button goes to onDoneClicked. That either asks to discard, asks to save, or
		// reopens the unchanged appointment.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onDoneClicked();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Most answers arrive with RESULT_OK. For REQUEST_EDIT, RESULT_CANCELED is also an answer,
		// and RESULT_SAVE_TO_DRAFT is an answer for REQUEST_SAVE_CHANGES.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_RECURRENCE && data.hasExtra(EXTRA_OPTION_CHECKED)) {
				presenter.onRecurrenceSelected(data.getIntExtra(EXTRA_OPTION_CHECKED, 0));
			} else
				if (requestCode == REQUEST_REMINDER && data.hasExtra(EXTRA_OPTION_CHECKED)) {
					presenter.onReminderSelected(data.getIntExtra(EXTRA_OPTION_CHECKED, 0));
				} else
					if (requestCode == REQUEST_CONTACTS && data.hasExtra(AgendaDependencies.getInstance().getAgendaFacade().getContactsResultKey())) {
						// The result key comes from the agenda facade, the same one that built the
						// picker intent in pickContacts.
						Parcelable[] parcelables = data.getParcelableArrayExtra(AgendaDependencies.getInstance().getAgendaFacade().getContactsResultKey());
						List<Contact> contactList = new ArrayList<Contact>();
						for (Parcelable parcelable : parcelables) {
							// Only Contact entries with both a name and an email are kept. For
							// example, three returned contacts with one empty email give two
							// attendees.
							if (parcelable != null && parcelable instanceof Contact) {
								Contact contact = (Contact) parcelable;
								if (!contact.getEmail().isEmpty() && !contact.getName().isEmpty()) {
									contactList.add(contact);
								}
							}
						}
						// Replaces the whole attendee list rather than merging it with the old
						// one.
						presenter.setAttendees(contactList);
					} else
						if (requestCode == REQUEST_EDIT) {
							// OK from the repetition dialog runs onThisInstanceChosen. CANCELED from
							// it runs onFollowingInstancesChosen below.
							presenter.onThisInstanceChosen();
						} else
							if (requestCode == REQUEST_DISCARD) {
								// Discard was confirmed, so the appointment screen opens with no
								// appointment.
								openAppointment(null);
							} else
								if (requestCode == REQUEST_SAVE_CHANGES) {
									// Saving was confirmed, so the same path as the next button
									// runs: create, ask which instances to change, or update the
									// series.
									presenter.onNextClicked();
								}
		} else
			if (resultCode == RESULT_CANCELED) {
				// A cancel from any other dialog is ignored and the current choices stay.
				if (requestCode == REQUEST_EDIT) {
					presenter.onFollowingInstancesChosen();
				}
			} else
				if (resultCode == RESULT_SAVE_TO_DRAFT) {
					if (requestCode == REQUEST_SAVE_CHANGES) {
						presenter.onSaveDeclined();
					}
				}
	}

	@Override
	public void showTitle() {
		header.setTitle(getString(R.string.edit_appointment));
	}

	@Override
	public void setRecurrenceSubLabel(String text) {
		recurrenceOption.setSubLabel(text);
	}

	@Override
	public void setReminderSubLabel(String text) {
		remindBeforeOption.setSubLabel(text);
	}

	@Override
	@NonNull
	public List<String> buildRecurrenceLabels(long startDate, @NonNull RecurrenceModel[] recurrenceModels) {
		return EventRepetitionFormatter.getRecurrenceLabels(this, startDate, recurrenceModels);
	}

	@Override
	@NonNull
	public List<String> getReminderOptions() {
		List<String> reminderLabels = new ArrayList<String>();
		reminderLabels.add(getString(R.string.remind_before_never));
		reminderLabels.add(getString(R.string.remind_before_on_time));
		reminderLabels.add(getString(R.string.remind_before_10_minutes));
		reminderLabels.add(getString(R.string.remind_before_30_minutes));
		reminderLabels.add(getString(R.string.remind_before_1_hour));
		return reminderLabels;
	}

	@Override
	public void showInvitedCount(int count) {
		// The count fills the number slot of the localized format string.
		attendeesOption.setSubLabel(String.format(getString(R.string.number_invited_contacts), count));
	}

	@Override
	public void showRecurrenceOptions(@NonNull ArrayList<String> recurrenceLabels, int checkedIndex) {
		// checkedIndex marks the current choice in the dialog; the chosen index returns under
		// EXTRA_OPTION_CHECKED.
		startActivityForResult(OptionDialog.createIntent(this, recurrenceLabels, getString(R.string.choose_repetition_text), checkedIndex), REQUEST_RECURRENCE);
	}

	@Override
	public void showReminderOptions(@NonNull ArrayList<String> reminderLabels, int checkedIndex) {
		startActivityForResult(OptionDialog.createIntent(this, reminderLabels, getString(R.string.reminder_text), checkedIndex), REQUEST_REMINDER);
	}

	@Override
	public void pickContacts(@NonNull String[] multiples, @NonNull String[] singles) {
		// multiples holds the emails of the current attendees. The filtered result comes back in
		// onActivityResult under REQUEST_CONTACTS.
		startActivityForResult(AgendaDependencies.getInstance().getAgendaFacade().createContactsIntent(this, multiples, singles), REQUEST_CONTACTS);
	}

	@Override
	public void openRepetitionDialog(long time) {
		// The answer comes back under REQUEST_EDIT and is told apart by result code.
		Intent intent = new Intent(this, DialogEditAppointmentRepetition.class);
		intent.putExtra(DialogEditAppointmentRepetition.EXTRA_EVENT_TIME, time);
		startActivityForResult(intent, REQUEST_EDIT);
	}

	@Override
	public void openAppointment(EventModelAppointment appointment) {
		Intent intent = AppointmentActivity.createIntent(this, appointment);
		// With CLEAR_TOP, if an AppointmentActivity is already in the task, the activities above
		// it, this one among them, are finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void confirmDiscard() {
		// A RESULT_OK answer opens the appointment screen with a null appointment.
		Intent intent = new Intent(this, QuestionDialogActivity.class);
		intent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, getString(R.string.discard_appointment_dialog));
		startActivityForResult(intent, REQUEST_DISCARD);
	}

	@Override
	public void confirmSaveChanges() {
		// RESULT_OK saves through onNextClicked, while RESULT_SAVE_TO_DRAFT leaves without saving
		// through onSaveDeclined.
		Intent intent = new Intent(this, QuestionDialogActivity.class);
		intent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, getString(R.string.dialog_save_changes));
		startActivityForResult(intent, REQUEST_SAVE_CHANGES);
	}

	/**
	 * Builds the only intent form onCreate accepts. A null appointment is left out, which marks
	 * the screen as creating. Start and end are millisecond times.
	 */
	public static Intent createIntent(Context context, @Nullable EventModelAppointment appointment, String description, long startTime, long endTime, String location, boolean saveChanges) {
		Intent intent = new Intent(context, ManageRecurrenceActivity.class);
		if (appointment != null) {
			intent.putExtra(EXTRA_APPOINTMENT, appointment);
		}
		intent.putExtra(EXTRA_DESCRIPTION, description);
		intent.putExtra(EXTRA_START_DATE, startTime);
		intent.putExtra(EXTRA_END_DATE, endTime);
		intent.putExtra(EXTRA_LOCATION, location);
		intent.putExtra(EXTRA_SAVE_CHANGES, saveChanges);
		return intent;
	}
}
