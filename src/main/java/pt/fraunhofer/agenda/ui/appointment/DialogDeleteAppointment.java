/*
 * Confirmation dialog for deleting an appointment. The repeat-type extra chooses a single yes/no
 * layout or a repeating layout that shows the instance's date. Each button's number is turned into
 * an activity result before the dialog closes.
 */
package pt.fraunhofer.agenda.ui.appointment;

import android.app.Activity;
import android.os.Bundle;

import java.text.DateFormat;

import pt.fraunhofer.agenda.R;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;

public class DialogDeleteAppointment extends DialogActivity
{

	/**
	 * The caller, AppointmentActivity, sets these keys: 0 or 1 for the repeat type, and the event
	 * time in milliseconds.
	 */
	public static final String EXTRA_REPEAT_TYPE = DialogDeleteAppointment.class.getName() + ".EVENT_REPEAT_TYPE_EXTRA";
	public static final String EXTRA_EVENT_DAY = DialogDeleteAppointment.class.getName() + ".EVENT_DAY_EXTRA";

	private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	private long eventDay;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A missing or unknown repeat type falls back to the single-delete layout.
		final int repetitionType = getIntent().getIntExtra(EXTRA_REPEAT_TYPE, 0);
		eventDay = getIntent().getLongExtra(EXTRA_EVENT_DAY, 0L);

		switch (repetitionType) {
			case 0:
				setupSingleDelete();
				break;
			case 1:
				setupRepeatingDelete();
				break;
			default:
				setupSingleDelete();
		}

	}

	@Override
	protected int getDefaultType()
	{
		return 1;
	}

	/**
	 * Specific case for non-repeatable appointments
	 */
	private void setupSingleDelete()
	{
		setMessage(getString(R.string.text_delete_appointment_dialog));

		// YES - Delete
		addButtonRes(0, R.string.yes, R.drawable.ic_check);

		// NO - Cancel
		addButtonRes(1, R.string.no, R.drawable.ic_cross);
	}

	/**
	 * Case for repeating appointments
	 */
	private void setupRepeatingDelete()
	{
		// Puts the instance's date, in short locale format, into the localized message.
		setMessage(String.format(getString(R.string.text_delete_appointment_dialog_rec), dateFormat.format(eventDay)));

		// YES - Delete this instance
		addButtonRes(0, R.string.delete_instances_dialog_one, R.drawable.ic_daily);

		// NEUTRAL - Delete all instances
		addButtonRes(0, R.string.delete_instances_dialog_all, R.drawable.ic_weekly);

		// Cancel
		addButtonRes(0, android.R.string.cancel, R.drawable.ic_cross);

	}


	@Override
	protected void onButtonClicked(final int buttonResult)
	{
		// Button 0 gives RESULT_OK, button 1 gives result code 1, and anything else gives
		// RESULT_CANCELED; the caller reads these as primary, secondary or no choice.
		switch (buttonResult) {
			case 0:
				setResult(Activity.RESULT_OK);
				break;
			case 1:
				setResult(1);
				break;
			default:
				setResult(Activity.RESULT_CANCELED);
		}
		finish();

	}
}
