/*
 * Relays questionnaire result changes from storage to a single callback, filtered to one
 * questionnaire id fixed at construction; QuestionnaireFacade creates it and adds it to the result
 * registry.
 */
package pt.fraunhofer.questionnaires;

import pt.fraunhofer.homesmartcompanion.couch.questionnaires.CouchQuestionnaireResult;
import pt.fraunhofer.homesmartcompanion.storage.DataListener;
import pt.fraunhofer.questionnaires.domain.QuestionnaireResultCallback;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Listens for changes in the questionnaire results and notifies the interested callback.
 */
 public class QuestionnaireResultListener
        implements DataListener<CouchQuestionnaireResult> {


    private static final String LOG_TAG = "f";

    private final QuestionnaireResultCallback callback;
    private final String questionnaireId;

    public QuestionnaireResultListener(String questionnaireId, QuestionnaireResultCallback callack) {
        this.questionnaireId = questionnaireId;
        this.callback = callack;
    }

    @Override
    public void onDataChanged(boolean isGlobal, boolean merged,
            CouchQuestionnaireResult updatedModel, String modelId) {
        AppLog.logDebugWithTag(LOG_TAG, "update() called with: " +
                "local = [" + isGlobal + "], " +
                "deleted = [" + merged + "], " +
                "updatedModel = [" + updatedModel + "], " +
                "modelId = [" + modelId + "]");

        // Changes for other ids, and changes with no model, are dropped; only a non-null model
        // whose id equals the watched questionnaire id reaches the callback.
        if (modelId.equals(questionnaireId) && updatedModel != null) {
            callback.onResultChanged(updatedModel);
        }
    }

    /**
     * Both state queries always return false.
     */
    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isSyncing() {
        return false;
    }
}
