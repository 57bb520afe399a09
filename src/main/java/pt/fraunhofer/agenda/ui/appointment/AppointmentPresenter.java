/*
 * Presenter that turns an EventModelAppointment into calls on an AppointmentView and runs the edit
 * and delete flows. refresh sends every field to the view. Edit and delete act directly when the
 * appointment has a non-empty mUri; otherwise a LoadAppointmentTask first asks the
 * AppointmentStore for the matching stored appointment. A DeleteTask removes one instance or all
 * instances off the main thread, then closes the view.
 */
package pt.fraunhofer.agenda.ui.appointment;

import android.os.AsyncTask;
import android.os.Build;

import java.util.List;

import pt.fraunhofer.agenda.domain.AppointmentStore;
import pt.fraunhofer.agenda.domain.event.EventModel;
import pt.fraunhofer.agenda.domain.event.EventModelAppointment;

public class AppointmentPresenter
{
	private final AppointmentView view;
	private final AppointmentStore repository;
	/**
	 * Replaced by updateAppointment, by a loaded match before editing, and by a matched
	 * appointment before deleting.
	 */
	private EventModelAppointment appointment;
	/**
	 * At most one load and one delete task are tracked; a running one is cancelled before a new
	 * one replaces it.
	 */
	private LoadAppointmentTask loadTask;
	private DeleteTask deleteTask;

	public AppointmentPresenter(final AppointmentView view, final AppointmentStore repository, final EventModelAppointment appointment)
	{
		this.view = view;
		this.repository = repository;
		this.appointment = appointment;

		// Fills the view at once, so the view's widgets must already be bound when this
		// constructor runs.
		refresh();
	}

	public void cancelTasks()
	{
		// Only tasks in the RUNNING state are cancelled; cancel(true) also interrupts the
		// background thread.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
			deleteTask.cancel(true);
		}
	}

	/**
	 * Updates the displayed appointment
	 *
	 * @param appointment Appointment to use as new information
	 */
	public void updateAppointment(final EventModelAppointment appointment)
	{
		this.appointment = appointment;
		refresh();
	}

	private void refresh()
	{
		showTimes();
		showDescription();
		showLocation();
		showAttendees();
		showRepetition();
		showReminder();
	}

	public void requestDelete()
	{
		// The dialog needs to know whether the appointment repeats, plus its event time to show
		// the date of the chosen instance.
		view.openDeleteDialog(appointment.hasRepetition(), appointment.getEventTime());
	}

	public void onEditClicked()
	{
		// An appointment with a non-empty mUri can go to the editor directly; otherwise the
		// matching stored appointment is loaded first, and the sync dialog is shown if none is
		// found.
		if (appointment.mUri != null && !appointment.mUri.isEmpty()) {
			view.openEditor(appointment);
			return;
		}
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}

		loadTask = new LoadAppointmentTask(appointment);
		// From Honeycomb on, plain execute() runs tasks one after another, so the thread pool is
		// named to run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loadTask.execute();
		}
	}

	private void onAppointmentLoaded(final EventModelAppointment appointment)
	{
		this.appointment = appointment;
		view.openEditor(this.appointment);
	}

	/**
	 * Primary dialog button. For a repeating appointment it deletes only this instance, and only
	 * when mSyncId is set. For a single appointment it removes it with all its instances.
	 */
	public void onPrimaryChoice()
	{
		if (appointment.hasRepetition()) {
			if (appointment.mSyncId != null) { // Synced appointment that might have changed
				deleteAppointment(false);
			} else { // Synced appointment that does not have server ID
				view.showSyncDialog(false);
			}
		} else {
			deleteAppointment(true);
		}
	}

	/**
	 * Secondary button: deletes every instance of a repeating appointment; for a single
	 * appointment it does nothing.
	 */
	public void onSecondaryChoice()
	{
		if (appointment.hasRepetition()) {
			deleteAppointment(true);
		}
	}

	/**
	 * Adopts the stored match as the current appointment so the retried deletion works on it.
	 */
	private void deleteMatch(EventModelAppointment appointment, boolean remove)
	{
		this.appointment = appointment;
		deleteAppointment(remove);
	}

	/**
	 * When remove is true, all instances are deleted through deleteAllInstances; otherwise only
	 * deleteAppointment is called. Without a usable mUri, the match is loaded first with the same
	 * flag.
	 */
	private void deleteAppointment(boolean remove)
	{
		if (appointment.mUri != null && !appointment.mUri.isEmpty()) {
			if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
				deleteTask.cancel(true);
			}

			deleteTask = new DeleteTask(appointment, remove);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				deleteTask.execute();
			}
			return;
		}
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}

		loadTask = new LoadAppointmentTask(appointment, remove);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loadTask.execute();
		}
	}

	private void showTimes()
	{
		final long startTime = appointment.getEventTime();

		// All-day events end at the start of the next day; subtract one so the shown end stays on the last day
		final long endTime = appointment.getEventEndTime() - (appointment.mAllDay ? 1 : 0);

		view.showTimes(startTime, endTime);
	}

	private void showDescription()
	{
		String s = appointment.getAppointmentDescription();
		if (s.isEmpty()) {
			view.showNoName();
		} else {
			view.showName(s);
		}
	}

	private void showLocation()
	{
		String s = appointment.getAppointmentLocation();
		if (s.isEmpty()) {
			view.hideLocation();
		} else {
			// A leading space is added before the text is shown, and the same is done for
			// attendees.
			view.showLocation(" " + s);
		}
	}

	private void showAttendees()
	{
		String s = formatAttendees();
		if (s.isEmpty()) {
			view.hideAttendees();
		} else {
			view.showAttendees(" " + s);
		}
	}

	private void showRepetition()
	{
		view.showRepetition(appointment);
	}

	private void showReminder()
	{
		// -1 means never and 0 means on time; any other value is shown as minutes, e.g. 30 becomes
		// "30".
		long reminder = appointment.getAppointmentReminder();
		if (reminder == -1) {
			view.showRemindNever();
		} else if (reminder == 0) {
			view.showRemindOnTime();
		} else {
			view.showRemindMinutes(String.valueOf(reminder));
		}
	}

	/**
	 * Joins attendee names with ", ", e.g. names A and B give "A, B". A null or empty list gives
	 * "", which hides the attendees row.
	 */
	private String formatAttendees()
	{
		List<EventModel.Attendee> list = appointment.getAppointmentAttendees();

		String s = "";

		if (list != null && !list.isEmpty()) {

			for (EventModel.Attendee attendee : list) {
				if (!s.isEmpty()) {
					s += ", ";
				}
				s += attendee.mName;
			}

			return s;
		} else {
			return s;
		}
	}

	/**
	 * Looks up the stored appointment that matches the given one, then either opens it in the
	 * editor or hands it to deleteMatch, depending on which constructor built it.
	 */
	private class LoadAppointmentTask extends AsyncTask<Void, Void, EventModelAppointment>
	{
		private final EventModelAppointment appointment;
		private final boolean openForEdit, deleteRecurring;

		/**
		 * A task which loads the event matching a given appointment and opens it for edit if possible. If there is no server equivalent, it shows
		 * a message.
		 *
		 * @param appointment Appointment of which this task will check the existence and load
		 */
		public LoadAppointmentTask(final EventModelAppointment appointment)
		{
			this.appointment = appointment;
			openForEdit = true;
			deleteRecurring = false;
		}

		/**
		 * A task which loads the event matching a given appointment. If there is a server equivalent, it applies a given deletion.
		 *
		 * @param appointment Appointment of which this task will check the existence and load
		 */
		public LoadAppointmentTask(final EventModelAppointment appointment, final boolean deleteRecurring)
		{
			this.appointment = appointment;
			openForEdit = false;
			this.deleteRecurring = deleteRecurring;
		}

		@Override protected EventModelAppointment doInBackground(final Void... params)
		{
			return loadInBackground(params);
		}

		protected EventModelAppointment loadInBackground(final Void... params)
		{
			// Skips the store query if the task was cancelled before it started.
			if (!isCancelled()) {
				return repository.findMatchingAppointment(appointment);
			} else {
				return null;
			}
		}

		@Override protected void onPostExecute(final EventModelAppointment result)
		{
			deliverResult(result);
		}

		protected void deliverResult(final EventModelAppointment result)
		{
			// A cancelled load reports nothing. When no match is found, the sync dialog gets
			// openForEdit so its message fits editing or deleting.
			if (!isCancelled()) {
				if (result == null) {
					view.showSyncDialog(openForEdit);
				} else if (openForEdit) {
					onAppointmentLoaded(result);
				} else {
					deleteMatch(result, deleteRecurring);
				}
			}
		}
	}

	/**
	 * Deletes in the background, then closes the view when done.
	 */
	private class DeleteTask extends AsyncTask<Void, Void, Void>
	{
		private final EventModelAppointment appointment;
		private final boolean removeInstances;

		public DeleteTask(final EventModelAppointment appointment, final boolean removeInstances)
		{
			this.appointment = appointment;
			this.removeInstances = removeInstances;
		}

		@Override protected Void doInBackground(final Void... params)
		{
			return runInBackground(params);
		}

		protected Void runInBackground(final Void... params)
		{
			if (!isCancelled()) {
				if (removeInstances) {
					repository.deleteAllInstances(appointment);
				} else {
					repository.deleteAppointment(appointment);
				}
			}

			return null;
		}

		@Override protected void onPostExecute(final Void result)
		{
			onDeleted(result);
		}

		protected void onDeleted(final Void result)
		{
			// AsyncTask skips onPostExecute after a cancel, so a cancelled deletion leaves the
			// screen open.
			view.finish();
		}
	}

}
