package pt.fraunhofer.questionnaires.domain;

import android.os.Parcelable;

/**
 * Allows to get information about a questionnaire result.
 * @see QuestionnaireDataSource#getResult(IQuestionnaire)
 */
public interface IQuestionnaireResult extends Parcelable{

    /**
     * Return the status of the result.
     * @return status of the result
     */
    int getStatus();

    /**
     * Quit this result.
     */
    void quit();

    /**
     * Postpone this result.
     */
    void postpone();

    /**
     * Reject this result.
     */
    void reject();

    /**
     * Mark result as finished.
     */
    void finish();

    /**
     * Return the questionnaire final score.
     *
     * @return questionnaire score
     */
    float getScore();

    /**
     * Returns the local score of this result.
     * @return local score value
     */
    float getLocalScore();

    int[] getAnswers();

    /**
     * Records an answer for the question at index.
     */
    void answerQuestion(int index, int postIndex);

    int getAnswer(int index);

    /**
     * Identifies the result itself. getQuestionnaireId names the questionnaire it answers.
     */
    String getId();

    String getQuestionnaireId();

}
