package pt.fraunhofer.questionnaires.domain;

/**
 * Notified when a questionnaire result is updated in storage.
 */
public interface QuestionnaireResultCallback {

    /**
     * Called only for a non-null result whose model id matches the registered questionnaire id.
     */
    void onResultChanged(IQuestionnaireResult result);
}
