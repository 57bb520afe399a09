package pt.fraunhofer.questionnaires.domain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * This service works as an intermediary between the questionnaire package and the host
 * application.
 */
public interface QuestionnaireService {

    /**
     * Build an Intent for the status screen.
     */
    Intent createStatusIntent(Context context);

    /**
     * Build an Intent to the recurrence settings of the given questionnaire.
     */
    Intent createRecurrenceSettingsIntent(Context context, String questionnaireId);

    /**
     * The facade implementation only applies the standard status bar.
     */
    void applyStatusBar(Activity activity);

    /**
     * Started when the questionnaire list layout is set up.
     */
    void startAlert(Context context);

    void stopAlert();

    /**
     * The facade keeps one listener; registering again replaces the previous one.
     */
    void registerResultListener(String questionnaireId, QuestionnaireResultCallback callback);

    void unregisterResultListener();

    boolean isQuestionnaireEnabled();

    int getIconResource();
}
