/*
 * Shows one stored appointment, or passes a new-appointment date on to the management screen.
 * onResume reads the launch intent. With an appointment it binds the widgets and builds an
 * AppointmentPresenter, which fills each field back through the AppointmentView methods below.
 * With only a date it starts ManageAppointmentActivity once and finishes on the next resume. The
 * edit and delete buttons call the presenter, which opens the editor or the delete dialog through
 * this class; their results return in onActivityResult under request codes 982 and 0, and onPause
 * cancels the presenter's running background tasks.
 */
package pt.fraunhofer.agenda.ui.appointment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.R;
import pt.fraunhofer.agenda.domain.event.EventModel;
import pt.fraunhofer.agenda.domain.event.EventModelAppointment;
import pt.fraunhofer.agenda.domain.event.EventRepetitionFormatter;
import pt.fraunhofer.agenda.ui.management.general.ManageAppointmentActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class AppointmentActivity extends FragmentActivity implements AppointmentView
{

	private static final String TAG = AppointmentActivity.class.getSimpleName();

	// Extras
	private static final String EXTRA_APPOINTMENT = "extraAppointment";
	private static final String EXTRA_NEW_APPOINTMENT_DATE = "extraNewAppointmentDate";

	private TextView nameText, startText, endText, repetitionText, attendeesText, locationText, remindText;
	private View attendeesLayout, locationLayout;
	private SimpleDateFormat dateFormat, timeFormat;

	private AppointmentPresenter presenter;

	/**
	 * Lets the new-appointment path start the manager only once. The first resume launches it and
	 * clears the flag. When the user comes back, the next resume falls through to finish().
	 */
	private boolean newAppointmentPending = true;

	/**
	 * A null appointment leaves the intent without extras, so onResume closes the screen at once.
	 */
	public static Intent createIntent(Context context, final EventModelAppointment appointment)
	{
		Intent intent = new Intent(context, AppointmentActivity.class);
		if (appointment != null) {
			intent.putExtra(EXTRA_APPOINTMENT, appointment);
		}
		return intent;
	}

	/**
	 * Creates an intent to create a new appointment
	 *
	 * @param date Date of the appointment
	 */
	public static Intent createNewIntent(Context context, final long date)
	{
		Intent intent = new Intent(context, AppointmentActivity.class);
		intent.putExtra(EXTRA_NEW_APPOINTMENT_DATE, date);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agenda_fragment_appointment);

		// Date and time formats that follow the device's locale and 12/24-hour setting; showTimes
		// uses both.
		dateFormat = (SimpleDateFormat) android.text.format.DateFormat.getDateFormat(this);
		timeFormat = (SimpleDateFormat) android.text.format.DateFormat.getTimeFormat(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Checked on every resume, not only in onCreate, so the presenter is rebuilt from whatever
		// appointment the intent currently holds.
		if (getIntent().getExtras() != null) {
			if (getIntent().hasExtra(EXTRA_APPOINTMENT)) {
				// Must run before the presenter is built, because its constructor calls refresh,
				// which writes straight into these widgets.
				bindViews();
				EventModelAppointment appointment = (EventModelAppointment) getIntent().getSerializableExtra(EXTRA_APPOINTMENT);
				presenter = new AppointmentPresenter(this, AgendaDependencies.getInstance().getAppointmentStore(), appointment);
			} else if (getIntent().hasExtra(EXTRA_NEW_APPOINTMENT_DATE) && newAppointmentPending) {
				// The fallback of 0 is never used here, since hasExtra has already confirmed the
				// date is present.
				startActivity(ManageAppointmentActivity.createStartIntent(this, getIntent().getLongExtra(EXTRA_NEW_APPOINTMENT_DATE, 0)));
				newAppointmentPending = false;
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The presenter stays null on the new-appointment path, where no appointment is shown.
		if (presenter != null) {
			presenter.cancelTasks();
		}
	}

	private void bindViews()
	{
		nameText = (TextView) findViewById(R.id.appointment_name_text);
		locationLayout = findViewById(R.id.location_layout);
		locationText = (TextView) findViewById(R.id.location_text);
		attendeesLayout = findViewById(R.id.attendees_layout);
		attendeesText = (TextView) findViewById(R.id.attendees_text);
		repetitionText = (TextView) findViewById(R.id.appointment_repetition_text);
		remindText = (TextView) findViewById(R.id.appointment_remind_text);
		startText = (TextView) findViewById(R.id.appointment_start);
		endText = (TextView) findViewById(R.id.appointment_end);
	}

	@Override
	public void showName(String name)
	{
		nameText.setText(name);

	}

	@Override
	public void showNoName()
	{
		nameText.setText(getString(R.string.appointment_no_name));
	}

	@Override
	public void showLocation(String location)
	{
		locationLayout.setVisibility(View.VISIBLE);
		locationText.setText(location);
	}

	@Override
	public void hideLocation()
	{
		locationLayout.setVisibility(View.GONE);
	}

	@Override
	public void showTimes(final long start, final long end)
	{
		Date startDate = new Date(start);
		Date endDate = new Date(end);

		// Builds the date, then the localized at-time word in bold tags, then the time;
		// Html.fromHtml turns the tags into bold styled text.
		String startString = dateFormat.format(start) + "<b> " + getResources().getText(R.string.appointment_at_time) + "</b> " +
		                     timeFormat.format(startDate);
		String endString = dateFormat.format(end) + "<b> " + getResources().getText(R.string.appointment_at_time) + "</b> " +
		                   timeFormat.format(endDate);

		startText.setText(Html.fromHtml(startString));
		endText.setText(Html.fromHtml(endString));
	}

	@Override
	public void showAttendees(String attendees)
	{
		attendeesLayout.setVisibility(View.VISIBLE);
		attendeesText.setText(attendees);
	}

	@Override
	public void hideAttendees()
	{
		attendeesLayout.setVisibility(View.GONE);
	}

	@Override
	public void showRepetition(final EventModel event)
	{
		String repetitionString = EventRepetitionFormatter.format(getApplicationContext(), event);
		repetitionText.setText(repetitionString);
	}

	@Override
	public void showRemindNever()
	{
		remindText.setText(getString(R.string.remind_before_never));
	}

	@Override
	public void showRemindOnTime()
	{
		remindText.setText(getString(R.string.remind_before_on_time));
	}

	@Override
	public void showRemindMinutes(String time)
	{
		// The presenter passes the reminder as digits, so 15 shows as "15 min".
		remindText.setText(time + " min");
	}

	@Override
	public void openDeleteDialog(final boolean repetition, final long eventDay)
	{
		Intent intent = new Intent(this, DialogDeleteAppointment.class);
		// Type 1 plus the event day makes the dialog show the repeating layout with that date in
		// its message; type 0 gives the single-delete layout.
		if (repetition) {
			intent.putExtra(DialogDeleteAppointment.EXTRA_REPEAT_TYPE, 1);
			intent.putExtra(DialogDeleteAppointment.EXTRA_EVENT_DAY, eventDay);
		} else {
			intent.putExtra(DialogDeleteAppointment.EXTRA_REPEAT_TYPE, 0);
		}
		intent.putExtra(DialogDeleteAppointment.EXTRA_ICON, R.drawable.ic_delete_large);
		// Request code 0 marks this as the delete dialog when its result reaches onActivityResult.
		startActivityForResult(intent, 0);
	}


	/**
	 * Invoked when an appointment model is obtained
	 *
	 * @param appointment Model of the appointment being edited
	 */
	@Override
	public void openEditor(final EventModelAppointment appointment)
	{
		// Request code 982 marks the editor's result in onActivityResult.
		startActivityForResult(ManageAppointmentActivity.createEditIntent(this, appointment), 982);
	}

	@Override
	public void showSyncDialog(final boolean edit)
	{
		Intent i = new Intent(this, InformDialogActivity.class);
		if (edit) {
			i.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.modify_instances_no_sync));
		} else {
			i.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.delete_instances_no_sync));
		}
		i.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
		startActivity(i);
	}

	@SuppressWarnings("unused")
	public void onActionButtonClick(final View view)
	{
		// Sends the edit and delete buttons, told apart by view id, to the presenter.
		int id = view.getId();
		if (id == R.id.appointment_edit) {
			presenter.onEditClicked();
		} else if (id == R.id.appointment_delete) {
			presenter.requestDelete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// For the delete dialog, RESULT_OK maps to the presenter's primary choice and result code
		// 1 to the secondary one; any other result does nothing.
		switch (requestCode) {
			case 0:
				if (resultCode == Activity.RESULT_OK) {
					presenter.onPrimaryChoice();
				} else if (resultCode == 1) {
					presenter.onSecondaryChoice();
				}

				break;
			case 982:
				if (resultCode == Activity.RESULT_OK) {
					// The editor returns the changed appointment under this key; without it the
					// screen keeps its current data.
					if (data.hasExtra("appointmentExtra")) {
						AppLog.logDebugWithTag(TAG, "onActivityResult: Entered appointment edited");
						EventModelAppointment edited = (EventModelAppointment) data.getSerializableExtra("appointmentExtra");
						// onActivityResult runs before onResume. Storing the edited appointment in
						// the intent makes the presenter that onResume rebuilds show the edited
						// version, not the old one.
						getIntent().putExtra(EXTRA_APPOINTMENT, edited);
						presenter.updateAppointment(edited);
					}
				}
				break;
		}

	}
}
