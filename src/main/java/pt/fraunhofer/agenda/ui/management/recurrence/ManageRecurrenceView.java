/*
 * Holds the calls RecurrencePresenter makes on its screen: setting labels, supplying label lists
 * and opening dialogs. Dialog answers come back through the presenter's public callback methods.
 */
package pt.fraunhofer.agenda.ui.management.recurrence;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelAppointment;
import pt.fraunhofer.agenda.domain.event.RecurrenceModel;

public interface ManageRecurrenceView {

	void showTitle();

	void setRecurrenceSubLabel(String text);

	void setReminderSubLabel(String text);

	@NonNull
	List<String> buildRecurrenceLabels(long startDate, @NonNull RecurrenceModel[] recurrenceModels);

	@NonNull
    List<String> getReminderOptions();

	void showInvitedCount(int count);

	void showRecurrenceOptions(@NonNull ArrayList<String> recurrenceLabels, int checkedIndex);

	void showReminderOptions(@NonNull ArrayList<String> reminderLabels, int checkedIndex);

	void pickContacts(@NonNull String[] multiples, @NonNull String[] singles);

	void openRepetitionDialog(long time);

	void openAppointment(EventModelAppointment appointment);

	void confirmDiscard();

	void confirmSaveChanges();
}
