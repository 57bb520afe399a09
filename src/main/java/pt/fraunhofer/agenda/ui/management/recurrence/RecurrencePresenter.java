/*
 * Holds the choices of recurrence, reminder and attendees for one appointment, while description,
 * times and location stay fixed from construction. The constructor loads these from the existing
 * appointment, or uses defaults when creating one, then fills the labels through the view. Each
 * choice is stored by index into the preset tables. onDoneClicked compares the choices with the
 * stored appointment to decide whether to ask about saving. onNextClicked either creates the
 * appointment, asks which instances to change, or updates the series. Each write copies the
 * choices into the appointment, then runs an AppointmentStore call on an AsyncTask, and only the
 * latest task is kept.
 */
package pt.fraunhofer.agenda.ui.management.recurrence;

import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.agenda.domain.AppointmentStore;
import pt.fraunhofer.agenda.domain.event.EventModel;
import pt.fraunhofer.agenda.domain.event.EventModelAppointment;
import pt.fraunhofer.agenda.domain.event.EventRecurrence;
import pt.fraunhofer.agenda.domain.event.RecurrenceModel;
import pt.fraunhofer.agenda.domain.pojo.Contact;
import pt.fraunhofer.agenda.domain.utils.EventProjections;

public class RecurrencePresenter {

	/**
	 * The order sets each recurrence index: index 0 means no repetition, and initDayOfMonth fills
	 * the last three entries.
	 */
	private static final RecurrenceModel[] recurrencePresets = new RecurrenceModel[]{EventProjections.NEVER, EventProjections.DAILY, EventProjections.WEEKLY, EventProjections.MONTHLY_NUMBER, EventProjections.YEARLY_DATE, EventProjections.WEEKDAYS, EventProjections.MONTHLY_DAY, EventProjections.YEARLY_NUMBER};
	/**
	 * Reminder minutes, with -1 meaning no reminder. The array must stay sorted for the binary
	 * search in getReminderIndex, and it lines up with the view's reminder labels.
	 */
	private static final int[] reminderMinutes = new int[]{-1, 0, 10, 30, 60};

	/**
	 * Operation codes chosen in doInBackground; each only has to differ from the others.
	 */
	private static final int TASK_UPDATE_SERIES = 117;
	private static final int TASK_UPDATE_THIS_INSTANCE = 236;
	private static final int TASK_CREATE = 833;
	private static final int TASK_UPDATE_FOLLOWING = 834;

	private final ManageRecurrenceView view;

	private final AppointmentStore repository;

	/**
	 * Null while a new appointment is being created, until createAppointment sets it.
	 */
	private EventModelAppointment appointment;

	private final String description;
	private final long startTime;
	private final long endTime;
	private final String location;

	/**
	 * Only the array is copied. The RecurrenceModel objects are the shared presets, so
	 * initDayOfMonth writes into them.
	 */
	private final RecurrenceModel[] recurrenceModels;
	private final List<String> reminderLabels;

	/**
	 * Starts as its own model filled from any stored rule. After a selection, it points to one of
	 * the preset objects.
	 */
	private RecurrenceModel recurrence;
	private int reminder;

	private List<Contact> attendees;

	private final List<String> recurrenceLabels;

	/**
	 * The two indexes differ only after the user picks another recurrence, which is how a
	 * recurrence change is detected.
	 */
	private int selectedRecurrenceIndex;
	private int savedRecurrenceIndex;

	private AppointmentTask currentTask;

	/**
	 * The order matters: the models are copied before initDayOfMonth, and both label lists exist
	 * before updateViews reads them. With saveChanges, onNextClicked runs before updateViews, so
	 * both recurrence indexes are still 0 at that point.
	 */
	public RecurrencePresenter(ManageRecurrenceView view, AppointmentStore repository, EventModelAppointment appointment,
							   String description, long startTime, long endTime, String location, boolean saveChanges) {
		this.view = view;
		this.repository = repository;
		this.appointment = appointment;
		this.description = description;
		this.startTime = startTime;
		this.endTime = endTime;
		this.location = location;

		recurrence = new RecurrenceModel(0);

		if (this.appointment != null) {
			loadAppointment();
		} else {
			reminder = -1;
			attendees = new ArrayList<Contact>();
		}

		recurrenceModels = new RecurrenceModel[recurrencePresets.length];
		System.arraycopy(recurrencePresets, 0, recurrenceModels, 0, recurrencePresets.length);

		reminderLabels = view.getReminderOptions();
		initDayOfMonth();
		recurrenceLabels = view.buildRecurrenceLabels(this.startTime, recurrenceModels);

		if (saveChanges) {
			onNextClicked();
		}
		updateViews();
	}

	/**
	 * The title is set only when editing. fromEventRecurrence fills recurrence in place from the
	 * parsed rule.
	 */
	private void loadAppointment() {
		view.showTitle();
		if (appointment.hasRepetition()) {
			EventRecurrence eventRecurrence = new EventRecurrence();
			eventRecurrence.parse(appointment.mRrule);
			RecurrenceModel.fromEventRecurrence(eventRecurrence, recurrence);
		}
		reminder = appointment.getAppointmentReminder();
		loadAttendees();
	}

	private void updateViews() {
		selectedRecurrenceIndex = findRecurrenceIndex();
		//used to check if recurrence has changed
		savedRecurrenceIndex = selectedRecurrenceIndex;
		view.setRecurrenceSubLabel(recurrenceLabels.get(selectedRecurrenceIndex));
		// A reminder value missing from reminderMinutes shows the first label.
		view.setReminderSubLabel(reminderLabels.get(getReminderIndex()));
		view.showInvitedCount(attendees.size());
	}

	/**
	 * Only a running task is cancelled; one that is pending or finished is left alone.
	 */
	public void cancelTask() {
		if (currentTask != null && currentTask.getStatus() == AsyncTask.Status.RUNNING) {
			currentTask.cancel(true);
		}
	}

	/**
	 * A null or empty stored list gives an empty, non-null attendee list.
	 */
	private void loadAttendees() {
		attendees = new ArrayList<Contact>();
		List<EventModel.Attendee> appointmentAttendeeList = appointment.getAppointmentAttendees();
		if (appointmentAttendeeList != null && appointmentAttendeeList.size() > 0) {
			for (EventModel.Attendee appointmentAttendee : appointmentAttendeeList) {
				attendees.add(new Contact(appointmentAttendee.mName, appointmentAttendee.mEmail));
			}
		}
	}

	/**
	 * Uses the start date in the default time zone. A start on the 15th, for example, sets
	 * dayOfMonth to 15 on the last three presets.
	 */
	private void initDayOfMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTime);
		int size = recurrenceModels.length;
		recurrenceModels[size - 3].dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		recurrenceModels[size - 2].dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		recurrenceModels[size - 1].dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	}

	private int getReminderIndex() {
		// A value that is not found gives a negative result. For example, 30 maps to index 3,
		// while 15 gives -4 and therefore index 0.
		int index = Arrays.binarySearch(reminderMinutes, reminder);
		return index < 0 ? 0 : index;
	}

	/**
	 * Matches with equals, and the first match wins. A stored rule that matches no preset gives 0.
	 */
	private int findRecurrenceIndex() {
		int i = 0;
		for (RecurrenceModel presetModel : recurrenceModels) {
			if (presetModel.equals(recurrence)) {
				return i;
			}
			i++;
		}
		return 0;
	}

	public void onRecurrenceClicked() {
		view.showRecurrenceOptions((ArrayList<String>) recurrenceLabels, selectedRecurrenceIndex);
	}

	public void onReminderClicked() {
		view.showReminderOptions((ArrayList<String>) reminderLabels, getReminderIndex());
	}

	public void onAttendeesClicked() {
		view.pickContacts(toContactArray(attendees), new String[0]);
	}

	public void onRecurrenceSelected(int index) {
		selectedRecurrenceIndex = index;
		// recurrence now points to the preset object itself, which applyChangesToAppointment
		// relies on when index 0 is picked.
		recurrence = recurrenceModels[selectedRecurrenceIndex];
		view.setRecurrenceSubLabel(recurrenceLabels.get(selectedRecurrenceIndex));
	}

	public void onReminderSelected(int index) {
		// The index comes from the option dialog. Index 2, for example, stores 10 minutes and
		// shows the label at index 2 again.
		reminder = reminderMinutes[index];
		view.setReminderSubLabel(reminderLabels.get(getReminderIndex()));
	}

	public void setAttendees(List<Contact> attendees) {
		this.attendees = attendees;
		view.showInvitedCount(attendees.size());
	}

	/**
	 * A new appointment can only be discarded. An existing one counts attendees as changed if a
	 * null stored list now has entries, the sizes differ, or a stored attendee is missing by
	 * Contact equality. Any difference in attendees or the other fields asks to save; otherwise
	 * the appointment reopens as it was.
	 */
	public void onDoneClicked() {
		if (appointment == null) {
			view.confirmDiscard();
		} else {
			boolean hasAttendeesChanged;
			List<EventModel.Attendee> appointmentAttendees = appointment.getAppointmentAttendees();
			if (appointmentAttendees == null) {
				hasAttendeesChanged = !attendees.isEmpty();
			} else if (attendees.size() != appointmentAttendees.size()) {
				hasAttendeesChanged = true;
			} else {
				hasAttendeesChanged = false;

				for (EventModel.Attendee attendee : appointment.getAppointmentAttendees()) {
					if (!attendees.contains(new Contact(attendee.mName, attendee.mEmail))) {
						hasAttendeesChanged = true;
					}
				}
			}
			if (hasAttendeesChanged || !appointment.getAppointmentDescription().equals(description) ||
					!appointment.getAppointmentLocation().equals(location) || appointment.getEventTime() != startTime ||
					appointment.getEventEndTime() != endTime || savedRecurrenceIndex != selectedRecurrenceIndex || appointment.getAppointmentReminder() != reminder) {
				view.confirmSaveChanges();
			} else {
				view.openAppointment(appointment);
			}
		}
	}

	/**
	 * A repeating appointment whose recurrence did not change asks whether to change this instance
	 * or the following ones. A changed recurrence, or an appointment with no repetition, updates
	 * the whole series.
	 */
	public void onNextClicked() {
		if (appointment == null) {
			createAppointment();
		} else if (appointment.hasRepetition() && selectedRecurrenceIndex == savedRecurrenceIndex) {
			view.openRepetitionDialog(startTime);
		} else {
			runTask(TASK_UPDATE_SERIES);
		}
	}

	public void onThisInstanceChosen() {
		runTask(TASK_UPDATE_THIS_INSTANCE);
	}

	public void onFollowingInstancesChosen() {
		runTask(TASK_UPDATE_FOLLOWING);
	}

	public void onSaveDeclined() {
		view.openAppointment(appointment);
	}

	/**
	 * The changes are applied first, because the task saves the same appointment object.
	 */
	private void runTask(int task) {
		applyChangesToAppointment();
		startTask(task);
	}

	private void createAppointment() {
		appointment = new EventModelAppointment();
		applyChangesToAppointment();
		startTask(TASK_CREATE);
	}

	/**
	 * From HONEYCOMB on, the thread pool executor is set explicitly; older versions use plain
	 * execute.
	 */
	private void startTask(int task) {
		if (currentTask != null && currentTask.getStatus() == AsyncTask.Status.RUNNING) {
			currentTask.cancel(true);
		}
		currentTask = new AppointmentTask(appointment, task);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			currentTask.execute();
		}
	}

	/**
	 * Changes the appointment in place with the current choices, before a task saves it.
	 */
	private void applyChangesToAppointment() {
		appointment.setWasChanged(true);
		appointment.setAppointmentDescription(description);
		appointment.setAppointmentLocation(location);
		appointment.setStart(startTime);
		appointment.setEnd(endTime);

		// Index 0 (never) stores an empty rule string, unless a stored rule matching no preset is kept.
		if (selectedRecurrenceIndex > 0) {
			EventRecurrence eventRecurrence = new EventRecurrence();
			RecurrenceModel.toEventRecurrence(recurrence, eventRecurrence);
			appointment.setAppointmentRecurrence(eventRecurrence.toString());
		} else if (recurrence == recurrenceModels[0] || !appointment.hasRepetition()) {
			appointment.setAppointmentRecurrence("");
		}

		appointment.setAppointmentReminder(reminder);
		appointment.setAppointmentInvitedContacts(attendees);
		// mHasAttendeeData is only ever set true here, never back to false.
		if (attendees.size() > 0) {
			appointment.mHasAttendeeData = true;
		}
	}

	/**
	 * Gives the attendees' emails in list order, for preselection in the contact picker.
	 */
	private String[] toContactArray(List<Contact> contactList) {
		String[] contactsArray = new String[contactList.size()];
		List<String> emailList = new ArrayList<String>(contactList.size());
		for (Contact appointmentInvitedContact : contactList) {
			emailList.add(appointmentInvitedContact.getEmail());
		}
		return emailList.toArray(contactsArray);
	}

	/**
	 * Runs one AppointmentStore call off the main thread, then opens the appointment screen
	 * whatever the store returned.
	 */
	private class AppointmentTask extends AsyncTask<Void, Void, Boolean> {

		private final EventModelAppointment appointment;
		private final EventModelAppointment pendingAppointment;
		private final int operation;

		public AppointmentTask(EventModelAppointment appointment, int operation) {
			this.appointment = appointment;
			this.pendingAppointment = null;
			this.operation = operation;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			// If the task was cancelled before it started, it skips the store call. onPostExecute
			// does not run for a cancelled task.
			if (isCancelled()) {
				return null;
			}
			switch (operation) {
				case TASK_CREATE:
					return repository.createAppointment(appointment);
				case TASK_UPDATE_SERIES:
					return repository.updateSeries(appointment);
				case TASK_UPDATE_THIS_INSTANCE:
					return repository.updateSingleInstance(appointment);
				case TASK_UPDATE_FOLLOWING:
					return repository.updateFollowingInstances(appointment);
			}
			// An operation code that matches no case gives false.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onResult(result);
		}

		protected void onResult(Boolean result) {
			view.openAppointment(appointment);
		}
	}
}
