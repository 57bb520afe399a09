package pt.fraunhofer.questionnaires.domain;

import android.content.Context;

import java.util.List;

/**
 * Allows access  to Questionnaire data and persist data.
 */
public interface QuestionnaireDataSource {

    /**
     * Return all questionnaires managed by the system.
     * @return list of all questionnaires
     */
    List<IQuestionnaire> getQuestionnaires();

    /**
     * Get questionnaire by its identifier.
     */
    IQuestionnaire getQuestionnaire(String questionnaireId);

    /**
     * Result for a questionnaire. The list and controller code instead look results up with
     * getResultBySubtype, and treat a null return as no result.
     */
    IQuestionnaireResult getResult(IQuestionnaire quest);

    /**
     * Load questionnaires.
     * @param context used to load the questionnaires
     * @param subtypes list of subtypes to load
     */
    void loadQuestionnaires(Context context, List<String> subtypes);

    /**
     * Reset the questionnaire identified by the subtype.
     */
    void resetQuestionnaire(String subtype);

    /**
     * Return the score of the questionnaire identified by the subtype.
     */
    float getScore(String subType);

    /**
     * Return the last result for the subtype.
     */
    IQuestionnaireResult getLastResult(String subType);

    /**
     * Return the result for the questionnaire of the given subtype.
     */
    IQuestionnaireResult getResultBySubtype(String subType);
}
