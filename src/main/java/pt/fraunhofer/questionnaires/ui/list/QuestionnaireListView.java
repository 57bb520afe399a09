package pt.fraunhofer.questionnaires.ui.list;

import java.util.List;

import pt.fraunhofer.questionnaires.domain.IQuestionnaire;
import pt.fraunhofer.questionnaires.domain.IQuestionnaireResult;

/**
 * Implemented by QuestionnaireListActivity. The presenter calls these methods from onPostExecute,
 * so on the UI thread. For one load, showQuestionnaires comes before updateResults.
 */
public interface QuestionnaireListView {
    /**
     * Show questionnaires and its results
     * @param questionnaires questionnaires to show
     * @param results related results if any, if not results are not present for an questionnaire
     */
    void showQuestionnaires(List<? extends IQuestionnaire> questionnaires, List<IQuestionnaireResult> results);

    /**
     * Open a new questionnaire to make it. Result is not present.
     * @param questionnaire to make
     */
    void openQuestionnaire(IQuestionnaire questionnaire);

    /**
     * Open a existing questionnaire result
     * @param questionnaire to make
     * @param result related result
     */
    void openResult(IQuestionnaire questionnaire, IQuestionnaireResult result);

    /**
     * Update loaded questionnaires results
     * @param result loaded questionnaire results
     * @param completedResult current number of finished questionnaire result
     */
    void updateResults(List<IQuestionnaireResult> result, int completedResult);

    /**
     * Show loading questionnaire message
     */
    void showLoading();
}
