/*
 * Operations the presenter uses to show each appointment field, open the delete dialog or editor,
 * warn about sync, and close the screen.
 */
package pt.fraunhofer.agenda.ui.appointment;

import pt.fraunhofer.agenda.domain.event.EventModel;
import pt.fraunhofer.agenda.domain.event.EventModelAppointment;

public interface AppointmentView
{

	void showNoName();

	void showName(String name);

	void showTimes(final long start, final long end);

	void showLocation(String location);

	void hideLocation();

	void showAttendees(String attendees);

	void hideAttendees();

	void showRepetition(final EventModel event);

	void showRemindNever();

	void showRemindOnTime();

	void showRemindMinutes(String time);

	void openDeleteDialog(final boolean repetition, final long eventDay);

	void openEditor(final EventModelAppointment appointment);

	void showSyncDialog(boolean edit);

	/**
	 * Matches Activity.finish(), so AppointmentActivity fulfils it without its own override; the
	 * presenter calls it after a deletion.
	 */
	void finish();

}
