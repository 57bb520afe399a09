/*
 * Callbacks a ReminderPresenter uses to drive its screen: raising the alert, showing the title,
 * icon and three buttons, navigating, scheduling a later reminder, and closing.
 */
package pt.fraunhofer.questionnaires.ui.reminder;

import pt.fraunhofer.questionnaires.domain.IQuestionnaire;

public interface ReminderView
{
	void startAlert();

	void showTitle(String title);

	void loadQuestionnaireIcon(IQuestionnaire questionnaire);

	void openStatusScreen();

	void openQuestionnaire(String id);

	void remindLater(long notificationId, final String questionnaireId, final long date);

	void finishView();

	void showConfirmButton();

	void showPostponeButton();

	void showDismissButton();
}
