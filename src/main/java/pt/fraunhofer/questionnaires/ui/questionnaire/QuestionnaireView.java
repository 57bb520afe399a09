/*
 * UI operations that QuestionnairePresenter calls; QuestionnaireActivity implements them, so the
 * presenter never touches Android views directly. Indicator methods take zero-based question
 * indexes, and in the activity an answer value of -1 clears the tint.
 */
package pt.fraunhofer.questionnaires.ui.questionnaire;

import android.support.v4.view.PagerAdapter;

import pt.fraunhofer.questionnaires.domain.IQuestionnaire;

/**
 * View part of the MVP pattern in the questionnaires
 */
public interface QuestionnaireView {

    void finish();

    void showTitle(String title);

    void showPage(int position);

    void hideReminderButton();

    void showReminderButton();

    void goBack();

    void setAdapter(PagerAdapter adapter);

    void createIndicators(int numQuestions);

    void showIndicators();

    void hideIndicators();

    void resetIndicator(int i);

    void showQuestionnaireNotFound();

    void setIndicatorState(int page, int answerValue);

    void showExitDialog();

    void loadQuestionnaire(IQuestionnaire questionnaire);

    void notifyFinished();

    void openReminderSettings(String id);
}
